/*
 * Wraps a Google Play BillingClient for a single in-app product with SKU "devotional".
 * initConnection connects, looks up that SKU and launches the purchase flow from a
 * ProductsActivity. Results come back through onPurchasesUpdated, which grants access by saving
 * the devotional status in GlobalVariables, acknowledges new purchases and closes the activity.
 * initAndQueryPurchases instead connects and checks existing purchases, saving true or false for
 * the same status. Each init method builds a fresh client into billingClient, so query and
 * purchase calls need one of them to have run and setup to have finished first.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the purchases-updated listener on every client it builds, so results from
 * launchBillingFlow land in onPurchasesUpdated.
 */
public class AppBilling implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    /**
     * Used as the billing context and the Toast context, and cast to ProductsActivity in the
     * purchase paths.
     */
    private Context mActivity;
    /**
     * Set by the queryProducts callback to the last SkuDetails in the response list.
     */
    SkuDetails prodDetails;
    /**
     * Localized price string of the "devotional" SKU, filled in by the queryProducts callback.
     */
    public String devotionalPrice;

    static String devotional_price;
    static String journal_price;

    public AppBilling(Context c) {
        mActivity = c;
    }

    /**
     * The purchase starts only when setup reports OK; a disconnect is ignored here, unlike in
     * initAndQueryPurchases.
     */
    public void initConnection() {
        billingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready; look up the product and start the purchase.
                    getSKUandPurchase();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    /**
     * Asks Play for details of the "devotional" in-app SKU; the answer arrives later in the
     * callback, which records the details and price in the fields.
     */
    public SkuDetails queryProducts() {
        List<String> skuList = new ArrayList<>();
        skuList.add("devotional");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                prodDetails = skuDetails;

                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                // Only the "devotional" SKU sets devotionalPrice; with a one-item
                                // query list, that is the one result expected.
                                if ("devotional".equals(sku)) {
                                    devotionalPrice = price;
                                }
                            }
                        }
                    }
                });

        return prodDetails;
    }


    /**
     * Same lookup as queryProducts, but every SKU returned goes straight to startPurchase, which
     * launches the purchase flow.
     */
    public SkuDetails getSKUandPurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add("devotional");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);


        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                startPurchase(skuDetails);
                            }
                        }
                    }
                });

        return prodDetails;
    }

    public void startPurchase(SkuDetails details) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        // The context must be a ProductsActivity, because launchBillingFlow needs an Activity; any
        // other context makes this cast throw.
        ProductsActivity act = (ProductsActivity) mActivity;
        BillingResult billingResult = billingClient.launchBillingFlow(act, flowParams);
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        // OK with a purchase list handles each purchase; a cancel does nothing; an already-owned
        // item restores access and closes the activity; any other code shows an error toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            GlobalVariables.saveDevotionalStatus(mActivity, true);
            // If the context is not a ProductsActivity, the failed cast is swallowed and the
            // screen stays open, though access has already been saved.
            try{
                //this means the user has purchased before and we can give them back their devotional
                ProductsActivity act = (ProductsActivity) mActivity;
                act.finish();
            }catch (Exception ex){

            }
        } else {
            Toast.makeText(mActivity, "An error occured with the purchase!", Toast.LENGTH_LONG).show();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Access is saved as soon as the state is PURCHASED, before acknowledgment, and a purchase
        // that is already acknowledged is granted with no toast or finish. Any other state,
        // pending included, grants nothing and shows the error toast.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //this means the user has purchased the item
            //we have to now give them access to the item and also let them know the purchase was successful
            GlobalVariables.saveDevotionalStatus(mActivity, true);

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Acknowledgment runs asynchronously; only an OK result shows the success toast
                // and closes the ProductsActivity.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            try{
                                Toast.makeText(mActivity, "Devotional Purchase successful!", Toast.LENGTH_LONG).show();

                                ProductsActivity act = (ProductsActivity) mActivity;
                                act.finish();
                            }catch (Exception ex){

                            }

                        }else{
                            //this purchase was not successful, do not give them access to the item
                            Toast.makeText(mActivity, "An error occured with the purchase!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
        else{
            //the purchase was not successful and the user should try again
            Toast.makeText(mActivity, "An error occured with the purchase!", Toast.LENGTH_LONG).show();
        }


    }



    /**
     * Same client setup as initConnection, but on success it checks owned purchases instead of
     * buying, and a disconnect builds a new client and starts over.
     */
    public void initAndQueryPurchases(){
        billingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect and query again
                initAndQueryPurchases();
            }
        });
    }


    public boolean queryPurchases(){
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        final boolean[] hasDevotional = {false};
        // Asynchronous query of owned in-app purchases; the callback decides the status that gets
        // saved.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        try{
                            // Scans each purchase's SKU list; break leaves only the inner loop,
                            // and the flag stays true once set.
                            for (Purchase purchase : list){
                                for (String purchasessku:purchase.getSkus()) {
                                    if (purchasessku.equals("devotional")) {
                                        hasDevotional[0] = true;
                                        break;
                                    }
                                }
                            }
                        }catch(Exception ex){

                        }
                        // The status is written whatever the outcome: with no matching SKU, or
                        // when a null list makes the loop throw into the catch, false is saved and
                        // any earlier grant is cleared.
                        GlobalVariables.saveDevotionalStatus(mActivity, hasDevotional[0]);
                    }
                }
        );
        return hasDevotional[0];
    }
}
