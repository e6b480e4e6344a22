package com.lorlalix.pregnancyprayer2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.lorlalix.pregnancyprayer2.data.UserModel;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in for each test and drives the app the way its users do. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The due date that makes today pregnancy day 141, a day the sample content holds. */
    static final String DUE_DAY_141 = LocalDate.now().plusDays(140).toString();

    ServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = ServerStandIn.start(new File("stubs/server/sample-content.json"));
        GlobalVariables.serverHost = server.baseUrl();
        GlobalVariables.imageDownloadPath = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; server replies arrive from other threads. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the app from its splash; returns the screen the splash opens, the day content loaded. */
    <T extends Activity> T startApp(Class<T> type) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> count(new DBHelper(RuntimeEnvironment.getApplication()), "tblmain") > 0);
        idleFor(2000);
        return open(nextStarted(), type);
    }

    /** Creates an account on the server, as another install's registration would. */
    UserModel registerOnServer(String email, String password, String dueDate) throws Exception {
        Map<String, String> user = new HashMap<>();
        user.put("firstName", "Ann");
        user.put("surname", "Lee");
        user.put("email", email);
        user.put("phone", "0123");
        user.put("currentPregnancyDay", "");
        user.put("dateOfConception", LocalDate.parse(dueDate).minusWeeks(40).toString());
        user.put("expectedBirthDate", dueDate);
        user.put("password", Encryption.hashPassword(password).toUpperCase());
        assertTrue(http("POST", "User/RegisterAccount", new Gson().toJson(user)).contains("\"code\":1"));
        return new Gson().fromJson(http("GET", "User/GetUserAccount?email=" + email, null), UserModel.class);
    }

    /** A user signed in on this device: the profile and status LoginActivity stores. Returns the home screen. */
    HomeActivity signedIn(String dueDate) throws Exception {
        return signedIn(registerOnServer("ann@mail.example", "secret1", dueDate));
    }

    HomeActivity signedIn(UserModel user) {
        new GlobalVariables(RuntimeEnvironment.getApplication()).saveMyRegistrationDetails(user);
        GlobalVariables.saveRegistationStatus(RuntimeEnvironment.getApplication(), "registered");
        return startApp(HomeActivity.class);
    }

    /** The reply body of a request to the server stand-in. */
    String http(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Volley's network threads alive in this run; the app's one request queue has four. */
    static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    static int count(SQLiteOpenHelper helper, String table) {
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT * FROM " + table, null)) {
            return c.getCount();
        } finally {
            db.close();
        }
    }

    static Fragment fragment(Activity activity, String tag) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The text of the error box shown over the screen, or null. */
    static String errorBox(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment box = fragment(activity, "Error");
        return box == null || box.getView() == null ? null : text(box.getView(), R.id.lblDescription);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of a table, each as column → value. */
    static List<ContentValues> rows(SQLiteOpenHelper helper, String table) {
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT * FROM " + table, null)) {
            List<ContentValues> rows = new ArrayList<>();
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                rows.add(row);
            }
            return rows;
        } finally {
            db.close();
        }
    }

    /** Where the app keeps its pictures; external storage is a new folder for each test. */
    static File images() {
        return new File(Environment.getExternalStorageDirectory(), "PregnancyPrayer/Images");
    }
}
