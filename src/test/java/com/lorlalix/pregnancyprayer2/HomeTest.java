/*
 * Checks the home screen of a signed-in user against the server's sample content. It covers the
 * day number, the daily texts and baby picture, stepping between days, the paid devotional,
 * bookmarks, the weekly lightbox, sharing and feedback. Most tests call signedIn, which stores a
 * profile with a due date relative to today and starts the app at HomeActivity; DUE_DAY_141 makes
 * today day 141. Pages are found by type among the activity's fragments, and dialog boxes by their
 * fragment tags. Server effects are read from the server's recorded bookmarks and feedback, and
 * device effects from the Bookmarks table and tbl_values.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.lorlalix.pregnancyprayer2.data.UserModel;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 6-12, 14, 17 and 18: the home page, its devotional, bookmarks, share and feedback. */
public class HomeTest extends AppTestBase {

    /**
     * Day 141's prayer in the sample content, checked on screen, in uploads, in bookmark cards and
     * in shares.
     */
    static final String PRAYER_141 = "Lord, refresh my body and spirit, and let me rest in your care. Amen.";

    @Test
    public void homeShowsTodayAndStepsBackAndForwardUpToToday() throws Exception {
        HomeActivity activity = signedIn(DUE_DAY_141);
        View home = homeView(activity);

        assertEquals("141", text(home, R.id.lblDay));
        assertEquals("Day 141 (sample): Rest is not wasted time. Give yourself permission to slow down.",
                text(home, R.id.lblDailyDevelopment));
        assertEquals(PRAYER_141, text(home, R.id.lblDailyPrayer));
        assertBaby(home, R.drawable.month_6); // week 21
        // Today is the latest day the screen can reach, so the forward button is hidden until the
        // user steps back.
        assertFalse(home.findViewById(R.id.cmdNavForward).isShown());

        // One step back changes the day label, both texts and the baby picture together.
        click(home, R.id.cmdNavBack);
        assertEquals("140", text(home, R.id.lblDay));
        assertEquals("Day 140 (sample): Your baby can hear you now. Speak a blessing aloud today.",
                text(home, R.id.lblDailyDevelopment));
        assertEquals("Father, may the first words my child knows be words of love and of you. Amen.",
                text(home, R.id.lblDailyPrayer));
        assertBaby(home, R.drawable.month_5); // week 20
        assertTrue(home.findViewById(R.id.cmdNavForward).isShown());

        click(home, R.id.cmdNavForward);
        assertEquals("141", text(home, R.id.lblDay));
        assertEquals(PRAYER_141, text(home, R.id.lblDailyPrayer));
        assertFalse(home.findViewById(R.id.cmdNavForward).isShown());

        // job 18: the ads stand-in's banner is there; job 17: no store answers, so still unpaid
        View ad = activity.findViewById(R.id.adView);
        // The banner must be an AdView and actually displayed, not merely present in the layout.
        assertTrue(ad instanceof AdView && ad.isShown());
        // No purchase is recorded, so the stored devotional flag stays false.
        assertFalse(GlobalVariables.getDevotionalStatus(activity));
    }

    @Test
    public void unpaidDevotionalIsLockedAndBuyingLeavesItUnpaid() throws Exception {
        HomeActivity activity = signedIn(DUE_DAY_141);
        View home = homeView(activity);
        // Unpaid users see the locked panel in place of the devotional content.
        assertTrue(home.findViewById(R.id.relNoDevotional).isShown());
        assertFalse(home.findViewById(R.id.relDevotionalContent).isShown());

        click(home, R.id.cmdGetDevotional);
        ProductsActivity products = open(nextStarted(), ProductsActivity.class);
        View root = products.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.cardDevotional).isShown());

        click(root, R.id.cmdGetDevotional); // AppBilling.initConnection; no store answers here
        // Advances the main looper's clock one second, so delayed callbacks from the billing
        // attempt run before the flag is read.
        idleFor(1000);
        assertFalse(GlobalVariables.getDevotionalStatus(products));
        assertFalse(products.isFinishing());
    }

    @Test
    public void paidDevotionalShowsTheScriptureAndTextOfTheDayOnScreen() throws Exception {
        // paidUser sets hasDevotional in the stored profile, which unlocks the content panel.
        HomeActivity activity = paidUser();
        View home = homeView(activity);
        assertTrue(home.findViewById(R.id.relDevotionalContent).isShown());
        assertFalse(home.findViewById(R.id.relNoDevotional).isShown());
        assertEquals("Matthew 11:28", text(home, R.id.lblDevotionalScripture));
        assertEquals("Sample: Rest is offered freely to the weary.", text(home, R.id.lblDevotional));

        // Scripture and devotional text follow day navigation just as the prayer does.
        click(home, R.id.cmdNavBack);
        assertEquals("Numbers 6:24-26", text(home, R.id.lblDevotionalScripture));
        assertEquals("Sample: A spoken blessing is a gift your child can already hear.", text(home, R.id.lblDevotional));
    }

    @Test
    public void prayerIsBookmarkedOncePerDayAndUploaded() throws Exception {
        HomeActivity activity = signedIn(DUE_DAY_141);
        View home = homeView(activity);

        click(home, R.id.cmdSavePrayer);
        // The first save of the day shows a confirmation box tagged Saved.
        assertTrue(showing(activity, "Saved"));
        View box = fragment(activity, "Saved").getView();
        assertEquals("The prayer has been saved to your bookmarks.", text(box, R.id.lblMessage));
        click(box, R.id.cmdOK);
        assertFalse(showing(activity, "Saved"));

        click(home, R.id.cmdSavePrayer); // the same day again: refused, no box
        assertFalse(showing(activity, "Saved"));
        // One row in the table confirms the second save wrote nothing.
        assertEquals(1, count(new DBHelperNew(activity), "Bookmarks"));

        // The upload is asynchronous, so the test waits until the server has recorded it.
        waitFor(() -> server.bookmarks().size() == 1);
        JsonObject up = server.bookmarks().get(0);
        // Bookmarks are keyed by the string "Day N", not by a number.
        assertEquals("Day 141", up.get("day").getAsString());
        assertEquals(PRAYER_141, up.get("prayer").getAsString());
        assertEquals("prayer", up.get("source").getAsString());
        int userId = new GlobalVariables(activity).getMyRegistrationDetails().id;
        // userID is sent as a string, so it is compared with the stored profile id in text form.
        assertEquals(String.valueOf(userId), up.get("userID").getAsString());
    }

    @Test
    public void bookmarksListNewestFirstAndDeleteAsksToConfirm() throws Exception {
        HomeActivity activity = paidUser();
        View home = homeView(activity);
        click(home, R.id.cmdSavePrayer);
        waitFor(() -> server.bookmarks().size() == 1); // so the devotional is saved a moment later
        click(home, R.id.cmdSaveDevotional);
        assertEquals(2, count(new DBHelperNew(activity), "Bookmarks"));

        // The bottom navigation's bookmarks item switches the home pager to page index 1.
        click(activity.getWindow().getDecorView(), R.id.navigation_bookmarks);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.homeviewpager)).getCurrentItem());
        RecyclerView list = bookmarksList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 holds the devotional, which was saved last, showing the list is ordered
        // newest first.
        View newest = card(list, 0);
        assertEquals("Day 141", text(newest, R.id.lblDay));
        assertEquals("Matthew 11:28", text(newest, R.id.lblDevotionalScripture));
        assertEquals("Sample: Rest is offered freely to the weary.", text(newest, R.id.lblContent));
        assertEquals(PRAYER_141, text(card(list, 1), R.id.lblContent));
        // Prayer cards hide the scripture label that devotional cards fill.
        assertFalse(card(list, 1).findViewById(R.id.lblDevotionalScripture).isShown());

        click(newest, R.id.cmdDelete);
        // Answering No closes the box and keeps both bookmarks.
        click(fragment(activity, "Conf").getView(), R.id.cmdNo);
        assertFalse(showing(activity, "Conf"));
        assertEquals(2, bookmarksList(activity).getAdapter().getItemCount());

        // The list and card are fetched again because the earlier views may have been rebuilt.
        click(card(bookmarksList(activity), 0), R.id.cmdDelete);
        click(fragment(activity, "Conf").getView(), R.id.cmdYes);
        assertFalse(showing(activity, "Conf"));
        list = bookmarksList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(PRAYER_141, text(card(list, 0), R.id.lblContent));
        // Yes removes the bookmark from the database as well as from the list.
        assertEquals(1, count(new DBHelperNew(activity), "Bookmarks"));
    }

    @Test
    public void babyPictureOpensTheWeeksDevelopment() throws Exception {
        HomeActivity activity = signedIn(DUE_DAY_141);
        click(homeView(activity), R.id.imgBaby);
        // Tapping the baby picture opens a lightbox tagged Weekly for the current week.
        View weekly = fragment(activity, "Weekly").getView();
        assertEquals("Week 21", text(weekly, R.id.lblWeekNo));
        assertEquals("Week 21 (sample): Joy and tiredness walk side by side. This week, let joy lead.",
                text(weekly, R.id.lblWeekDetails));
    }

    @Test
    public void shareOffersTheDaysPrayerToSendApps() throws Exception {
        HomeActivity activity = signedIn(DUE_DAY_141);
        click(homeView(activity), R.id.cmdShare);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser whose EXTRA_INTENT carries the ACTION_SEND intent with the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text must begin with the prayer and a newline; what follows is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(PRAYER_141 + "\n"));
    }

    @Test
    public void feedbackIsPostedThenThanksAndTheBoxCloses() throws Exception {
        HomeActivity activity = signedIn(DUE_DAY_141);
        View form = openFeedback(activity);
        click(form, R.id.cmdOK); // nothing typed: nothing sent
        // With nothing sent, the send button is never disabled.
        assertTrue(form.findViewById(R.id.cmdOK).isEnabled());

        type(form, R.id.txtCompose, "Lovely prayers");
        click(form, R.id.cmdOK);
        // On success the box closes itself and a toast thanks the user.
        waitFor(() -> !showing(activity, "SendFeedback"));
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.feedback().size());
        JsonObject sent = server.feedback().get(0);
        assertEquals("Lovely prayers", sent.get("message").getAsString());
        // Here the user id is sent as a number, unlike the bookmark upload's string userID.
        assertEquals(new GlobalVariables(activity).getMyRegistrationDetails().id, sent.get("userId").getAsInt());
    }

    @Test
    public void feedbackFailureShowsErrorAndEnablesSendAgain() throws Exception {
        HomeActivity activity = signedIn(DUE_DAY_141);
        View form = openFeedback(activity);
        // With the server stopped, the post fails to connect and the app takes its failure path.
        server.stop();
        type(form, R.id.txtCompose, "Lovely prayers");
        click(form, R.id.cmdOK);
        waitFor(() -> errorBox(activity) != null);
        assertEquals("An error occured posting your feedback. Please try again.", errorBox(activity));
        // The failure re-enables send and keeps the box open, so the user can retry without
        // retyping.
        assertTrue(form.findViewById(R.id.cmdOK).isEnabled());
        assertTrue(showing(activity, "SendFeedback"));
    }

    /** Day = 280 minus the days left (the bookmark key "Day N"), never past 279: from the eve of the due date on. */
    @Test
    public void dayStopsAt279() throws Exception {
        // A due date tomorrow gives day 279. getCurrentDay returns the same number as the "Day N"
        // bookmark key.
        HomeActivity activity = signedIn(LocalDate.now().plusDays(1).toString());
        assertEquals("279", text(homeView(activity), R.id.lblDay));
        assertEquals("Day 279", GlobalVariables.getCurrentDay(activity));
    }

    /** A due date more than 280 days away starts at day 1; the weekly lightbox shows week 1. */
    @Test
    public void farDueDateStartsAtDay1() throws Exception {
        // A due date 300 days off shows day 1 and week 1 in the lightbox.
        HomeActivity activity = signedIn(LocalDate.now().plusDays(300).toString());
        click(homeView(activity), R.id.imgBaby);
        assertEquals("Week 1", text(fragment(activity, "Weekly").getView(), R.id.lblWeekNo));
        assertEquals("1", text(homeView(activity), R.id.lblDay));
    }

    /** In conception mode the day counts up from the stored conception date (epoch millis). */
    @Test
    public void conceptionModeCountsFromTheStoredDate() throws Exception {
        signedIn(DUE_DAY_141);
        // Writes straight into the settings table: conception_date as epoch millis of the start of
        // the day 140 days ago, and mode as do_conception.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("UPDATE tbl_values SET value = ? WHERE setting = 'conception_date'",
                new Object[]{LocalDate.now().minusDays(140).toDateTimeAtStartOfDay().getMillis()});
        db.execSQL("UPDATE tbl_values SET value = 'do_conception' WHERE setting = 'mode'");
        db.close();
        // Built directly rather than through the splash, so the new activity reads the changed
        // settings.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(homeView(activity), R.id.imgBaby);
        // In conception mode, 140 days after conception shows day 140 and week 20.
        assertEquals("Week 20", text(fragment(activity, "Weekly").getView(), R.id.lblWeekNo));
        assertEquals("140", text(homeView(activity), R.id.lblDay));
        assertEquals("Day 140", GlobalVariables.getCurrentDay(activity));
    }

    /** After the screen is re-created (a rotation), coming back to it still refreshes the home page. */
    @Test
    public void homeRefreshesOnResumeAfterRecreation() throws Exception {
        signedIn(DUE_DAY_141);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Destroys and rebuilds the activity as a rotation would; idling lets the rebuilt
        // fragments settle.
        controller.recreate();
        idleFor(100);
        GlobalVariables settings = new GlobalVariables(controller.get());
        UserModel user = settings.getMyRegistrationDetails();
        user.expectedBirthDate = LocalDate.parse(DUE_DAY_141).plusDays(1).toString(); // as the profile's date edit stores it
        settings.saveMyRegistrationDetails(user);
        // Pause and resume must re-read the profile: a due date one day later moves the label from
        // 141 to 140.
        controller.pause().resume();
        assertEquals("140", text(homeView(controller.get()), R.id.lblDay));
    }

    // ---- helpers ----

    /** A user whose stored profile says the devotional was bought, as a server that knew would send. */
    HomeActivity paidUser() throws Exception {
        // Registers on the server first so the profile carries a real id, then marks it paid
        // before storing.
        UserModel user = registerOnServer("ann@mail.example", "secret1", DUE_DAY_141);
        user.hasDevotional = true;
        return signedIn(user);
    }

    /**
     * Searches by type among the fragments the manager holds, and throws AssertionError so the
     * test fails plainly if none is a HomeFragment.
     */
    static Fragment homePage(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return f;
        }
        throw new AssertionError("no home page");
    }

    static View homeView(HomeActivity activity) {
        return homePage(activity).getView();
    }

    static RecyclerView bookmarksList(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookmarksFragment) {
                idleFor(100); // lets the list lay out its cards
                return f.getView().findViewById(R.id.recycler);
            }
        }
        throw new AssertionError("no bookmarks page");
    }

    static View card(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives no holder for an item that is not laid out, which
        // is why bookmarksList idles first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The box is on screen; a closed box stays known to the manager while its back stack entry lasts. */
    static boolean showing(HomeActivity activity, String tag) {
        Fragment box = fragment(activity, tag);
        // isAdded tells a box on screen apart from a closed one still found by its tag.
        return box != null && box.isAdded();
    }

    static View openFeedback(HomeActivity activity) {
        // The feedback button sits in the action bar's custom view, not in the content view.
        click(activity.getSupportActionBar().getCustomView(), R.id.cmdFeedback);
        return fragment(activity, "SendFeedback").getView();
    }

    static void assertBaby(View home, int month) {
        // The picture is wrapped in a RoundedDrawable, so its source bitmap is compared pixel by
        // pixel with the decoded drawable resource.
        Bitmap shown = ((RoundedDrawable) ((ImageView) home.findViewById(R.id.imgBaby)).getDrawable()).getSourceBitmap();
        Bitmap expected = ((BitmapDrawable) home.getResources().getDrawable(month, null)).getBitmap();
        assertTrue("baby picture", shown.sameAs(expected));
    }
}
