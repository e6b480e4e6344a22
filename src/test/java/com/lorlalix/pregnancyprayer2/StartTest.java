/*
 * Covers the first launch and the intro. The intro activity fills tblmain and Devotional with
 * seven rows each, and a later start lands on LoginActivity. A signed-in user reaches home. Two
 * taps on Next hide Next, and Done opens login and finishes the intro. Skip also opens login.
 */
package com.lorlalix.pregnancyprayer2;

import android.preference.PreferenceManager;

import com.lorlalix.pregnancyprayer2.Intro.AppIntroduction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1, start, and job 2, the intro. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsIntroThenLoginAfterwards() {
        AppIntroduction intro = startApp(AppIntroduction.class);
        // the day content came down into tblmain and the devotionals into Devotional
        assertEquals(7, count(new DBHelper(intro), "tblmain"));
        assertEquals(7, count(new DBHelperNew(intro), "Devotional"));

        startApp(LoginActivity.class);
    }

    @Test
    public void registeredUserGoesStraightHome() throws Exception {
        signedIn(DUE_DAY_141);
    }

    @Test
    public void introPagesThroughToLogin() {
        AppIntroduction intro = startApp(AppIntroduction.class);
        android.view.View root = intro.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.cmdNext).isShown());
        click(root, R.id.cmdNext);
        click(root, R.id.cmdNext);
        // After two Next taps, Next is gone and Done is used instead.
        assertEquals(android.view.View.GONE, root.findViewById(R.id.cmdNext).getVisibility());
        click(root, R.id.cmdDone);
        open(nextStarted(), LoginActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introSkipOpensLogin() {
        AppIntroduction intro = startApp(AppIntroduction.class);
        click(intro.getWindow().getDecorView(), R.id.cmdSkip);
        open(nextStarted(), LoginActivity.class);
    }
}
