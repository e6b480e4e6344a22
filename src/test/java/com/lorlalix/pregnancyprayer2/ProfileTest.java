/*
 * Walks the profile screen opened from the action bar's account button. It checks the shown name,
 * due date, email and phone. In the EditDate fragment it picks yesterday, which is refused with
 * AccountTest.BAD_DUE_DATE, then a date seven days after DUE_DAY_141, which updates the screen,
 * the stored registration details and the server account. With the server stopped, saving again
 * must show the connection error. Logging out sets the registration status to "unregistered" and
 * finishes the activity.
 */
package com.lorlalix.pregnancyprayer2;

import android.view.View;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15, the profile. */
public class ProfileTest extends AppTestBase {

    @Test
    public void profileShowsDetailsEditsDueDateAndLogsOut() throws Exception {
        HomeActivity home = signedIn(DUE_DAY_141);
        click(home.getSupportActionBar().getCustomView(), R.id.cmdAccount);
        ProfileActivity profile = open(nextStarted(), ProfileActivity.class);
        View root = profile.getWindow().getDecorView();
        assertEquals("Ann Lee", text(root, R.id.lblNameSurname));
        assertEquals(DUE_DAY_141, text(root, R.id.lblDueDate));
        assertEquals("ann@mail.example", text(root, R.id.lblEmail));
        assertEquals("0123", text(root, R.id.lblPhone));

        click(root, R.id.cmdEditDate);
        View edit = fragment(profile, "EditDate").getView();
        AccountTest.pickDate(edit, LocalDate.now().minusDays(1));
        click(edit, R.id.cmdSave);
        assertEquals(AccountTest.BAD_DUE_DATE, errorBox(profile));

        // The new due date is DUE_DAY_141 plus seven days, kept as the ISO string that the screen,
        // the stored details and the server body are compared against.
        String newDue = LocalDate.parse(DUE_DAY_141).plusDays(7).toString();
        AccountTest.pickDate(edit, LocalDate.parse(newDue));
        click(edit, R.id.cmdSave);
        assertEquals(newDue, text(root, R.id.lblDueDate));
        assertEquals(newDue, new GlobalVariables(profile).getMyRegistrationDetails().expectedBirthDate);
        waitFor(() -> {
            try {
                // The condition cannot throw checked exceptions, so a failed request is wrapped in
                // a RuntimeException.
                return http("GET", "User/GetUserAccount?email=ann@mail.example", null).contains(newDue);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // a re-send that fails shows the error box here too
        click(root, R.id.cmdEditDate);
        // The server stays stopped for the rest of the test, so the Save below must fail, and
        // logout must work without the server.
        server.stop();
        click(fragment(profile, "EditDate").getView(), R.id.cmdSave);
        waitFor(() -> "Registration failed! Please check your connection and try again".equals(errorBox(profile)));

        click(root, R.id.cmdLogout);
        assertEquals("unregistered", GlobalVariables.getRegistrationStatus(RuntimeEnvironment.getApplication()));
        assertTrue(profile.isFinishing());
    }
}
