/*
 * Drives the journal page of HomeActivity under Robolectric from start to finish. The first test
 * writes an entry through the NewJournal form and checks its list card, its JournalEntries row and
 * the server's copy, then views, edits and deletes it. The second test sends raw touch events at
 * the Save button's centre, which it first shows lies over the bottom navigation, and expects an
 * entry to be saved. The third test registers a camera activity and runs the capture-and-crop
 * round trip twice, once with no picture file and once with one, then checks the attachment, the
 * stored file URL and the saved image size. The Before method registers Picasso's provider ahead
 * of every test, and the static helpers open the page, read rows and fetch the single card.
 */
package com.lorlalix.pregnancyprayer2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalix.pregnancyprayer2.CropFunctions.CropImage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13, the journal. */
public class JournalTest extends AppTestBase {

    /** Opens the journal page from the bottom navigation; returns its view. */
    static View journalPage(HomeActivity home) {
        // The journal tab shows page index 2 of the pager. The assert fails early if the tap did
        // not move the pager, before the page's view is read from the adapter.
        click(home.findViewById(R.id.navigation), R.id.navigation_journal);
        assertEquals(2, home.pager.getCurrentItem());
        return home.pageAdapter.getItem(2).getView();
    }

    /** Robolectric does not create the manifest's content providers as a device does; Picasso.get() needs its own. */
    @Before
    public void installPicassoProvider() {
        // Runs before each test, so every test has the provider in place before HomeActivity's
        // pages load images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lorlalix.pregnancyprayer2.com.squareup.picasso");
    }

    static List<ContentValues> entries() {
        // Opens a fresh helper and reads the whole table on each call, so lambdas given to waitFor
        // see the current rows rather than an earlier snapshot.
        return rows(new DBHelperNew(RuntimeEnvironment.getApplication()), "JournalEntries");
    }

    static View card(View page) {
        RecyclerView list = page.findViewById(R.id.recycler);
        // Waits for exactly one child, so it keeps waiting while the list is empty or while it
        // holds more than one card. Each test that calls this expects a single entry.
        waitFor(() -> list.getChildCount() == 1);
        return list.getChildAt(0);
    }

    @Test
    public void entryIsWrittenUploadedViewedEditedAndDeleted() throws Exception {
        HomeActivity home = signedIn(DUE_DAY_141);
        View page = journalPage(home);
        // Before any entry exists, the relNoData placeholder is shown instead of the list.
        assertEquals(View.VISIBLE, page.findViewById(R.id.relNoData).getVisibility());

        click(page, R.id.cmdNew);
        View form = fragment(home, "NewJournal").getView();
        // Saving an empty form must raise the error box and must not add a row.
        click(form, R.id.cmdSave);
        assertEquals("Please enter your content before proceeding.", errorBox(home));
        type(form, R.id.txtTitle, "First kick");
        type(form, R.id.txtCompose, "She moved today");
        click(form, R.id.cmdSave);

        assertEquals(View.GONE, page.findViewById(R.id.relNoData).getVisibility());
        View card = card(page);
        assertEquals("First kick", text(card, R.id.lblTitle));
        assertEquals("She moved today", text(card, R.id.lblDetail));
        // Keeps the row's uniqueID so the test can show that the edit keeps it and that the server
        // stores the entry under the same ID.
        String id = entries().get(0).getAsString("uniqueID");
        // With no photo attached, the download URL column holds "-".
        assertEquals("-", entries().get(0).getAsString("firebaseDownloadUrl"));
        // The upload runs in the background, so the test waits until the server lists one journal
        // and the local row is marked synced = 1.
        waitFor(() -> server.journals().size() == 1 && entries().get(0).getAsInteger("synced") == 1);
        assertEquals(id, server.journals().get(0).get("uniqueID").getAsString());

        card.performClick();
        idleFor(0);
        ViewJournalFragment view = (ViewJournalFragment) fragment(home, "ViewJournal");
        assertEquals("First kick", text(view.getView(), R.id.lblTopic));
        assertEquals("She moved today", text(view.getView(), R.id.lblNotes));

        click(view.getView(), R.id.cmdEdit);
        // The edit form is looked up under the same "ViewJournal" tag, cast to
        // EditJournalFragment, so the edit screen takes the view screen's place under that tag.
        View edit = ((EditJournalFragment) fragment(home, "ViewJournal")).getView();
        assertEquals("She moved today", text(edit, R.id.txtCompose));
        type(edit, R.id.txtCompose, "She kicked twice");
        edit.findViewById(R.id.cmdSave).performClick();
        // An edit updates the existing row in place: there is still one row with the same
        // uniqueID, and synced drops back to 0 until the new text is uploaded.
        List<ContentValues> edited = entries();
        assertEquals(1, edited.size());
        assertEquals("She kicked twice", edited.get(0).getAsString("notes"));
        assertEquals(id, edited.get(0).getAsString("uniqueID"));
        assertEquals(0, (int) edited.get(0).getAsInteger("synced"));
        waitFor(() -> entries().get(0).getAsInteger("synced") == 1);
        // After the re-upload the server still lists one journal, so the edit replaced the entry
        // rather than adding a second one.
        assertEquals(1, server.journals().size());
        assertEquals("She kicked twice", server.journals().get(0).get("notes").getAsString());
        // The list card is refreshed with the edited text.
        assertEquals("She kicked twice", text(card(page), R.id.lblDetail));

        // Deletes from the view fragment's buttons. The row is gone and the placeholder returns;
        // the server copy is not checked here.
        click(view.getView(), R.id.cmdDelete);
        assertEquals(0, entries().size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.relNoData).getVisibility());
    }

    /** The entry box lies over the bottom navigation: a tap where Save shows, over the navigation, saves. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
    public void entryBoxTakesTapsOverTheNavigation() throws Exception {
        HomeActivity home = signedIn(DUE_DAY_141);
        click(journalPage(home), R.id.cmdNew);
        View form = fragment(home, "NewJournal").getView();
        type(form, R.id.txtCompose, "Tapped");
        idleFor(0);
        int[] save = new int[2], navigation = new int[2];
        View button = form.findViewById(R.id.cmdSave), bar = home.findViewById(R.id.navigation);
        button.getLocationInWindow(save);
        bar.getLocationInWindow(navigation);
        // Centre of Save in window coordinates. For example, a 200×100 button at (0, 1800) gives
        // (100, 1850).
        float x = save[0] + button.getWidth() / 2f, y = save[1] + button.getHeight() / 2f;
        // The test only proves something if that centre falls inside the navigation bar's vertical
        // span, so this is asserted before tapping.
        assertTrue(y > navigation[1] && y < navigation[1] + bar.getHeight());

        // The events go to the window's root view, so ordinary touch dispatch decides which view
        // gets the tap, as on a device. Calling performClick on the button would skip that choice.
        View root = home.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP at the same point 50 ms after the DOWN, both with downTime t, forms a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(0);
        // One saved row shows that Save, not the navigation bar, took the tap.
        assertEquals(1, entries().size());
    }

    /** Takes a photo with the camera app and runs the crop screen the entry form starts; returns the crop screen. */
    static CropImage takePhoto(HomeActivity home, View form) {
        click(form, R.id.imgAtt);
        // Tapping the attachment icon must have started ACTION_IMAGE_CAPTURE for a result.
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera answers RESULT_OK with an empty Intent carrying no image data, so any picture
        // the app uses must come from a file.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idleFor(0);
        Intent cropping = shadowOf(home).getNextStartedActivityForResult().intent;
        // Robolectric does not launch activities started for a result, so the test builds
        // CropImage itself from the intent the app sent and runs it through setup.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropping).setup().get();
        // Hands the crop screen's result code and data back to home, as if the crop screen had
        // finished.
        shadowOf(home).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idleFor(0);
        return crop;
    }

    @Test
    public void entryWithPhotoIsCroppedUploadedAndSaved() throws Exception {
        // Adds a camera activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category, so a
        // capture intent resolves to an activity in the package manager.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);

        // as on a device, a file that holds no picture decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        HomeActivity home = signedIn(DUE_DAY_141);
        View page = journalPage(home);
        click(page, R.id.cmdNew);
        View form = fragment(home, "NewJournal").getView();

        // the camera wrote nothing: the crop screen cannot read the picture and cancels
        assertEquals(Activity.RESULT_CANCELED, shadowOf(takePhoto(home, form)).getResultCode());

        // Writes a 40×30 PNG named img_raw.png into the images folder. With that file present, the
        // second round trip returns RESULT_OK, where the first one cancelled.
        images().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images(), "img_raw.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(takePhoto(home, form)).getResultCode());

        type(form, R.id.txtCompose, "Scan day");
        click(form, R.id.cmdSave);
        waitFor(() -> server.journals().size() == 1);
        ContentValues entry = entries().get(0);
        String id = entry.getAsString("uniqueID");
        // The attachment name is the entry's uniqueID plus ".png".
        assertEquals(id + ".png", entry.getAsString("attachments"));
        Uri download = Uri.parse(entry.getAsString("firebaseDownloadUrl"));
        // The stored download URL is a file: Uri pointing to an existing file, and the server
        // received the same string.
        assertEquals("file", download.getScheme());
        assertTrue(new File(download.getPath()).exists());
        assertEquals(download.toString(), server.journals().get(0).get("firebaseDownloadUrl").getAsString());
        assertEquals("Scan day", text(card(page), R.id.lblDetail));

        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the dimensions, without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(images(), id + ".png").getPath(), size);
        // The 40×30 source was saved as a 30×30 square.
        assertEquals(30, size.outWidth);
        assertEquals(30, size.outHeight);
        // The taken-image table records the entry's uniqueID, without the extension, as fileName.
        assertEquals(id, rows(new DBHelperNew(home), "tblTakenImages").get(0).getAsString("fileName"));
    }
}
