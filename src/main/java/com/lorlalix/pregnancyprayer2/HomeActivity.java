/*
 * Hosts the app's main screen: a three-page pager for home, bookmarks and journal, kept in step
 * with a bottom navigation bar, and a custom action bar whose buttons open the profile screen or a
 * feedback lightbox. onCreate wires the views, runs DownSync and then UpSync, loads a banner ad,
 * builds the pages and starts the purchase query, in that order. Overlays such as feedback and
 * journal views are added over the pager into relFragChild and put on the back stack, which
 * onBackPressed pops before leaving. Fragments call the public methods here to reload page data,
 * finish an image upload or drive the feedback form.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements each fragment's interaction listener interface so those fragments can use this
 * activity as their listener. The only callback, onFragmentInteraction, does nothing.
 */
public class HomeActivity extends AppCompatActivity implements
HomeFragment.OnFragmentInteractionListener
        , JournalFragment.OnFragmentInteractionListener
        , BookmarksFragment.OnFragmentInteractionListener
        , WeeklyDevFragment.OnFragmentInteractionListener
        , NewJournalFragment.OnFragmentInteractionListener
        , ViewJournalFragment.OnFragmentInteractionListener
        , BookmarkSaveSuccessfulFragment.OnFragmentInteractionListener
        , ConfirmDeleteFragment.OnFragmentInteractionListener
        , EditJournalFragment.OnFragmentInteractionListener
        , FeedbackFragment.OnFragmentInteractionListener
        , ErrorBoxFragment.OnFragmentInteractionListener {

    ViewPager pager;
    MyPageAdapter pageAdapter;
    /**
     * Set to this in onCreate. The click listener and the methods below cast it back to
     * HomeActivity to reach the support fragment manager.
     */
    Context mActivity;

    ImageButton cmdAccount,cmdFeedback;

    private AdManagerAdView mPublisherAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The activity's theme must supply an action bar, because getSupportActionBar returns null
        // otherwise and the next line throws.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //inflate custom layout top_action.xml
        View mCustomView = mInflater.inflate(R.layout.top_action, null);
        // Passing only DISPLAY_SHOW_CUSTOM replaces every other display option, so the title is
        // hidden and only the inflated top_action view is shown.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        //set custom view
        mActionBar.setCustomView(mCustomView);

        cmdAccount = mCustomView.findViewById(R.id.cmdAccount);
        cmdFeedback = mCustomView.findViewById(R.id.cmdFeedback);

        mActivity = this;

        cmdAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        cmdFeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The fragment is added rather than replaced into relFragChild, so the pager stays
                // underneath. The back-stack entry lets Back remove it, and the tag SendFeedback
                // is how closeFeedbackForm and enableSendButtononFeedbackFragment find it again.
                FragmentTransaction ft = ((HomeActivity) mActivity).getSupportFragmentManager().beginTransaction();
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                ft.setCustomAnimations(R.anim.lightbox_fade_in, R.anim.lightbox_fade_out);
                ft.add(R.id.relFragChild, feedbackFragment, "SendFeedback");
                ft.addToBackStack("SendFeedback");
                ft.commit();


            }
        });

        pager=(ViewPager)findViewById(R.id.homeviewpager);

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // The listener must be set before the next line, because selecting an item is what runs
        // it.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setSelectedItemId(R.id.navigation_home);


        DownSync d = new DownSync(mActivity);

        d.SyncAll();

        //Upload
        UpSync u = new UpSync(mActivity);
        u.SyncAll();

//init the AdMob SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
});
// load the ad
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        DisplayPages();

        //check purchase status
        AppBilling appBilling = new AppBilling(mActivity);
        appBilling.initAndQueryPurchases();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including straight after onCreate.
        reloadHomeScreen();
    }

    /**
     * Returns true only when the SEND_SMS permission has been granted to the app.
     */
    private boolean checkPermission(){
        int checkCallPhonePermission = ContextCompat.checkSelfPermission(mActivity,android.Manifest.permission.SEND_SMS);
        return checkCallPhonePermission == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Keeps the bottom navigation in step with swipes. Page positions 0, 1 and 2 map to the home,
     * bookmarks and journal items.
     */
    public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private int currentPage;

        public void onPageSelected(int position) {
            currentPage = position;
            navigation.setSelectedItemId(getCurrentPage());
            // Selecting an item runs the navigation listener, which calls setCurrentItem with the
            // page already shown, so the pager does not move again. Positions outside 0 to 2 match
            // no case.
            switch (currentPage)
            {
                case 0:
                    navigation.setSelectedItemId(R.id.navigation_home);
                    break;
                case 1:
                    navigation.setSelectedItemId(R.id.navigation_bookmarks);
                    break;
                case 2:
                    navigation.setSelectedItemId(R.id.navigation_journal);
                    break;
            }

        }
        public final int getCurrentPage() {
            return currentPage;
        }



    }

    /**
     * Each call builds new fragment instances and a new adapter, attaches a page listener and
     * resets the pager to the home page.
     */
    public void DisplayPages() {
        //Setup data sources
        List<Fragment> fragments = getFragments();

        pageAdapter = null;

        pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
        pager.destroyDrawingCache();
        pager.forceLayout();
        pager.setAdapter(pageAdapter);
        pageAdapter.notifyDataSetChanged();

        DetailOnPageChangeListener listener = new DetailOnPageChangeListener();
        pager.addOnPageChangeListener(listener);


        pager.setCurrentItem(0);
    }

    private List<Fragment> getFragments() {

        List<Fragment> fragments = new ArrayList<Fragment>();

        fragments.add(new HomeFragment());
        fragments.add(new BookmarksFragment());
        fragments.add(new JournalFragment());
        return fragments;
    }

    class MyPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Position is the list index: 0 is HomeFragment, 1 is BookmarksFragment and 2 is
            // JournalFragment, as built by getFragments. The bottom navigation and the page
            // listener use the same numbering.
            return this.fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is re-created the pager shows the restored page, not the one from
            // getFragments; keeping the shown one in the list lets the reload methods reach it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            this.fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        /**
         * POSITION_NONE marks every page as changed, so on notifyDataSetChanged the pager destroys
         * and re-instantiates each shown page instead of keeping it.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onBackPressed() {

        // With nothing on the back stack, Back leaves the activity as usual. Otherwise it only
        // pops the newest overlay, for example the feedback lightbox opened from the action bar.
        if (((HomeActivity) mActivity).getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            ((HomeActivity) mActivity).getSupportFragmentManager().popBackStack();
        }
    }
    /**
     * Opens ViewJournalFragment over the pager under the tag ViewJournal, with the same fade
     * animations and back-stack handling as the feedback form.
     */
    public void showJournalEntries(){


        FragmentTransaction ft = ((HomeActivity) mActivity).getSupportFragmentManager().beginTransaction();
        ViewJournalFragment journalsFragment = new ViewJournalFragment();
        ft.setCustomAnimations(R.anim.lightbox_fade_in, R.anim.lightbox_fade_out);
        ft.add(R.id.relFragChild, journalsFragment, "ViewJournal");
        ft.addToBackStack("ViewJournal");
        ft.commit();
    }

    public void reloadJournalEntries() {

        try {
            // The cast is checked at run time; if page 2 is not this type, the exception is caught
            // and nothing reloads.
            JournalFragment journalFragment = (JournalFragment) pageAdapter.getItem(2);

            journalFragment.ShowJournal();
        } catch (Exception ex) {
            //Do Nothing intentionally
        }

    }

    /**
     * Follows the same pattern as reloadJournalEntries, but for page 1: a wrong type or a failure
     * inside ShowBookmarks is swallowed.
     */
    public void reloadBookmarkEntries() {

        try {
            BookmarksFragment bookmarksFragment = (BookmarksFragment) pageAdapter.getItem(1);

            bookmarksFragment.ShowBookmarks();
        } catch (Exception ex) {
            //Do Nothing intentionally
        }

    }

    /**
     * Bookmarks reload before the journal. Each method catches its own exceptions, so a failure in
     * one does not stop the other.
     */
    public void ReloadFragmentData()
    {
        reloadBookmarkEntries();
        reloadJournalEntries();
    }

    public void reloadHomeScreen() {

        try {
            // getItem returns the page the pager shows. Any exception here, such as a
            // bad cast or a fragment whose views are not yet created, is swallowed so that
            // onResume never crashes.
            HomeFragment homeFragment = (HomeFragment) pageAdapter.getItem(0);

            homeFragment.getCurrentDetails();
            homeFragment.displayDevotional();

        } catch (Exception ex) {
            //Do Nothing intentionally
        }

    }

    /**
     * Assigned in onCreate and shared by the navigation listener and DetailOnPageChangeListener,
     * which drive each other.
     */
    BottomNavigationView navigation;

    /**
     * Maps each navigation item to a pager page. Returning true marks the item selected, while an
     * unknown id returns false and leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    pager.setCurrentItem(0);
                    return true;
                case R.id.navigation_bookmarks:
                    pager.setCurrentItem(1);
                    return true;
                case R.id.navigation_journal:
                    pager.setCurrentItem(2);
                    return true;
            }
            return false;
        }
    };


    /**
     * Only the uploadType journal is handled, and uploadType must not be null. The fragment tagged
     * NewJournal must be attached at this point, because findFragmentByTag returns null otherwise
     * and the call throws. The result string is handed to saveJournalEntry unchanged.
     */
    public void processUploadImageComplete(String uploadType, String result){

        if (uploadType.equals("journal")) {

            NewJournalFragment jf = (NewJournalFragment) getSupportFragmentManager().findFragmentByTag("NewJournal");
            jf.saveJournalEntry(result);

        }

    }



    /**
     * Requires the feedback overlay that cmdFeedback added under the tag SendFeedback to still be
     * attached. Once Back has popped it, the lookup can return null and the call throws.
     */
    public void closeFeedbackForm(){
        FeedbackFragment jf = (FeedbackFragment) getSupportFragmentManager().findFragmentByTag("SendFeedback");
        jf.closeLightbox();

    }

    /**
     * Uses the same SendFeedback lookup, with the same precondition, as closeFeedbackForm.
     */
    public void enableSendButtononFeedbackFragment(){
        FeedbackFragment jf = (FeedbackFragment) getSupportFragmentManager().findFragmentByTag("SendFeedback");
        jf.EnableSendButton();
    }

}
