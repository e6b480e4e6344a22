/*
 * Tests the sync that runs when HomeActivity starts, in both directions. The first test puts a
 * journal entry, a bookmark and a picture on the server as another install would, then signs in
 * and waits until the local tables and the images folder hold them. The second test writes an
 * unsent picture row, its file and an unsynced bookmark straight into the database. It first
 * points picture uploads at a path that answers 404, checks that the picture stays pending, then
 * restores the path, starts HomeActivity again and waits until all are sent.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorlalix.pregnancyprayer2.data.BookmarkModel;
import com.lorlalix.pregnancyprayer2.data.JournalModel;
import com.lorlalix.pregnancyprayer2.data.UserModel;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 16, sync at HomeActivity's start. */
public class SyncTest extends AppTestBase {

    /**
     * Only byte-for-byte equality and length are checked, so these bytes need not form a full
     * image.
     */
    static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    static DBHelperNew db() {
        // Opens a new helper on each call, so lambdas given to waitFor read current data.
        return new DBHelperNew(RuntimeEnvironment.getApplication());
    }

    /** Uploads a picture as another install does: multipart, part "picture". */
    void uploadPicture(String fileName, byte[] bytes) throws Exception {
        // A form-data body with a single part named "picture", whose file name is the name the
        // journal entry's attachments field refers to.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("picture", fileName, RequestBody.create(MediaType.parse("image/png"), bytes))
                .build();
        try (Response r = new OkHttpClient().newCall(
                new Request.Builder().url(server.baseUrl() + "Images/UploadFile").post(body).build()).execute()) {
            // A plain substring check on the JSON reply, not a parse.
            assertTrue(r.body().string().contains("\"code\":1"));
        }
    }

    @Test
    public void freshInstallGetsBackJournalBookmarksAndPictures() throws Exception {
        UserModel user = registerOnServer("ann@mail.example", "secret1", DUE_DAY_141);
        // Serves as the entry's uniqueID, the picture's base name and the tail of its download
        // URL.
        String id = "otherdevice_1700000000000";
        String now = new DateTime().toString();
        http("POST", "Journal", new Gson().toJson(new JournalModel(0, user.id, now, "141", "Scan",
                "Saw the heartbeat", id + ".png", 0, now, "mobile", "file:///elsewhere/" + id, id)));
        http("POST", "BookMark", new Gson().toJson(new BookmarkModel(0, "140", "A prayer", now, "prayer",
                String.valueOf(user.id), "")));
        uploadPicture(id + ".png", PICTURE);

        signedIn(DUE_DAY_141);
        File picture = new File(images(), id + ".png");
        // The length check waits until the downloaded file holds every byte, not merely until it
        // exists.
        waitFor(() -> count(db(), "JournalEntries") == 1 && count(db(), "Bookmarks") == 1
                && picture.length() == PICTURE.length);

        ContentValues entry = rows(db(), "JournalEntries").get(0);
        assertEquals(id, entry.getAsString("uniqueID"));
        assertEquals("Saw the heartbeat", entry.getAsString("notes"));
        // Rows that come down from the server are stored already marked synced.
        assertEquals(1, (int) entry.getAsInteger("synced"));
        ContentValues bookmark = rows(db(), "Bookmarks").get(0);
        assertEquals("140", bookmark.getAsString("day"));
        assertEquals(1, (int) bookmark.getAsInteger("synced"));
        assertArrayEquals(PICTURE, Files.readAllBytes(picture.toPath()));
    }

    @Test
    public void pendingBookmarksAndPicturesAreSentAtStart() throws Exception {
        DBHelperNew helper = db();
        // Sets up the database before rows are written straight into it, outside the app's own
        // code.
        helper.createDataBase(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues picture = new ContentValues();
        // The file name is stored without its extension, and uploaded = 0 marks the picture as not
        // yet sent.
        picture.put("fileName", "pic1");
        picture.put("filePath", "/PregnancyPrayer/Images");
        picture.put("uploaded", 0);
        database.insert("tblTakenImages", null, picture);
        ContentValues bookmark = new ContentValues();
        bookmark.put("day", "141");
        bookmark.put("prayer", "A prayer");
        bookmark.put("content", "");
        bookmark.put("timeStamp", new DateTime().toString());
        bookmark.put("source", "prayer");
        bookmark.put("synced", 0);
        database.insert("Bookmarks", null, bookmark);
        database.close();
        images().mkdirs();
        Files.write(new File(images(), "pic1.png").toPath(), PICTURE);

        // a picture server that answers 404 leaves the picture pending
        GlobalVariables.imageDownloadPath = server.baseUrl() + "missing/";
        signedIn(DUE_DAY_141);
        // The test waits for the upload request to reach the 404 path. The sleep then gives the
        // app time to handle the reply before the flag is read; without it, the assert could pass
        // before the app has acted.
        waitFor(() -> server.accessLog().contains("POST /api/missing/Images/UploadFile"));
        Thread.sleep(1000);
        assertEquals(0, (int) rows(db(), "tblTakenImages").get(0).getAsInteger("uploaded"));

        // Restores the working picture path, then starts HomeActivity a second time so the pending
        // items are retried.
        GlobalVariables.imageDownloadPath = server.baseUrl();
        startApp(HomeActivity.class);
        // Waits until the server holds pic1.png and one bookmark and the local flag has turned to
        // 1.
        waitFor(() -> server.hasImage("pic1.png") && server.bookmarks().size() == 1
                && rows(db(), "tblTakenImages").get(0).getAsInteger("uploaded") == 1);
        assertEquals("141", server.bookmarks().get(0).get("day").getAsString());
        assertEquals(4, requestThreads());
    }
}
