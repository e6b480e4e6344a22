/*
 * Drives the registration, login and forgot-password screens through their widgets against the
 * local test server, then checks what each screen stored on the device and on the server. Every
 * test reaches LoginActivity through loginScreen, which runs the splash twice; registrationScreen
 * adds the click that swaps login for RegistrationActivity. The helpers type into fields, click
 * buttons, and read back three things: the saved profile, the registration status string, and the
 * server's copy of an account. Success shows as the screen finishing and the next started intent
 * naming the expected activity.
 */
package com.lorlalix.pregnancyprayer2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lorlalix.pregnancyprayer2.Intro.AppIntroduction;
import com.lorlalix.pregnancyprayer2.data.UserModel;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 3 register, job 4 log in, job 5 forgot password. */
public class AccountTest extends AppTestBase {
    /**
     * The screens must show these error texts word for word; they are compared with the error
     * box's description label.
     */
    static final String FAIL_LOGIN = "Login failed! Please check your email and password.";
    static final String BAD_DUE_DATE = "You have entered an invalid due date. Please check and re-enter it.";

    /** The login screen as a later start shows it, after the first start's intro. */
    LoginActivity loginScreen() {
        // The first start passes through the intro, so only the second splash start is expected to
        // open LoginActivity. startApp asserts the class of each started intent.
        startApp(AppIntroduction.class);
        return startApp(LoginActivity.class);
    }

    RegistrationActivity registrationScreen() {
        LoginActivity login = loginScreen();
        click(root(login), R.id.cmdRegister);
        // Register closes the login screen instead of stacking on it, and its started intent is
        // then built as a new activity.
        assertTrue(login.isFinishing());
        return open(nextStarted(), RegistrationActivity.class);
    }

    static View root(Activity activity) {
        // The decor view is the window's top view, so findViewById from it reaches every widget,
        // including those on the ViewPager's pages.
        return activity.getWindow().getDecorView();
    }

    /**
     * Password 1 is always "secret1", so passing any other password2 makes the two passwords
     * differ.
     */
    static void fillPage1(View root, String email, String password2) {
        type(root, R.id.txtFirstName, "Bea");
        type(root, R.id.txtSurname, "Moss");
        type(root, R.id.txtEmailAddress, email);
        type(root, R.id.txtPhone, "0456");
        type(root, R.id.txtPassword1, "secret1");
        type(root, R.id.txtPassword2, password2);
    }

    /**
     * Joda months run 1 to 12 and DatePicker months 0 to 11, hence the minus one; a March date is
     * set as month 2.
     */
    static void pickDate(View root, LocalDate date) {
        ((DatePicker) root.findViewById(R.id.datePicker))
                .updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
    }

    /** Logs in on the login screen; returns the screen it opens. */
    static Intent logIn(LoginActivity login, String email, String password) {
        type(root(login), R.id.txtEmailAddress, email);
        type(root(login), R.id.txtPassword, password);
        click(root(login), R.id.cmdLogin);
        // The reply comes from a network thread, so waitFor idles the main looper until the screen
        // finishes. If it never finishes, waitFor fails after 400 rounds.
        waitFor(login::isFinishing);
        return nextStarted();
    }

    UserModel stored() {
        // Reads the profile the app saved, through the same application context the app uses.
        return new GlobalVariables(RuntimeEnvironment.getApplication()).getMyRegistrationDetails();
    }

    String status() {
        return GlobalVariables.getRegistrationStatus(RuntimeEnvironment.getApplication());
    }

    UserModel onServer(String email) throws Exception {
        // Asks the server directly rather than through the app, so it shows what the registration
        // actually sent.
        return new Gson().fromJson(http("GET", "User/GetUserAccount?email=" + email, null), UserModel.class);
    }

    @Test
    public void registerOpensHomeWithTheServersProfile() throws Exception {
        RegistrationActivity reg = registrationScreen();
        View root = root(reg);
        fillPage1(root, "bea@mail.example", "secret1");
        click(root, R.id.cmdNext);
        // The first Next moves the pager to page index 1, where the choice spinner starts on the
        // due-date option.
        assertEquals(1, ((ViewPager) root.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("I know my due date", ((Spinner) root.findViewById(R.id.spnChoice)).getSelectedItem());
        pickDate(root, LocalDate.parse(DUE_DAY_141));
        click(root, R.id.cmdNext);
        waitFor(reg::isFinishing);

        UserModel user = stored();
        // A fresh server per test gives its first account id 1, so this shows the profile came
        // back from the server, not from the form.
        assertEquals(1, user.id); // from User/GetUserAccount
        assertEquals("bea@mail.example", user.email);
        assertEquals(DUE_DAY_141, user.expectedBirthDate);
        // Conception is derived as the due date minus 40 weeks (280 days).
        assertEquals(LocalDate.parse(DUE_DAY_141).minusWeeks(40).toString(), user.dateOfConception);
        assertEquals(DUE_DAY_141, onServer("bea@mail.example").expectedBirthDate);
        assertEquals("registered", status());
        open(nextStarted(), HomeActivity.class);
    }

    @Test
    public void registrationErrorsThenConceptionDateGivesDueDate40WeeksOn() throws Exception {
        // ann already has an account with password other1, so the later registration of ann with
        // secret1 fails on the server.
        registerOnServer("ann@mail.example", "other1", DUE_DAY_141);
        RegistrationActivity reg = registrationScreen();
        View root = root(reg);
        ViewPager pager = root.findViewById(R.id.pager);

        fillPage1(root, "ann@mail.example", "secret1");
        // The empty phone must trip the all-fields check before the password comparison is
        // reached.
        type(root, R.id.txtPhone, "");
        click(root, R.id.cmdNext);
        assertEquals("Please fill in all the fields before proceeding.", errorBox(reg));
        type(root, R.id.txtPhone, "0456");
        type(root, R.id.txtPassword2, "secret2");
        click(root, R.id.cmdNext);
        assertEquals("The passwords you entered do not match. Please re-enter them.", errorBox(reg));
        // Both errors leave the pager on page index 0.
        assertEquals(0, pager.getCurrentItem());

        type(root, R.id.txtPassword2, "secret1");
        click(root, R.id.cmdNext);
        // Yesterday is in the past, so it is refused as a due date.
        pickDate(root, LocalDate.now().minusDays(1));
        click(root, R.id.cmdNext);
        assertEquals(BAD_DUE_DATE, errorBox(reg));

        // the email belongs to an account with another password
        pickDate(root, LocalDate.parse(DUE_DAY_141));
        click(root, R.id.cmdNext);
        // The server's failure arrives asynchronously, so the loop idles until the box shows this
        // exact text.
        waitFor(() -> "Registration failed! An unknown error occured at the server.".equals(errorBox(reg)));
        assertFalse(reg.isFinishing());
        assertEquals("unregistered", status());
        // No screen was started, so the shadow application has no pending intent to return.
        assertNull(nextStarted());

        // back to page 1 for another email, then a conception date on page 2
        click(root, R.id.cmdBack);
        type(root, R.id.txtEmailAddress, "bea@mail.example");
        click(root, R.id.cmdNext);
        ((Spinner) root.findViewById(R.id.spnChoice)).setSelection(1);
        // With conception 139 days ago, the due date is conception plus 40 weeks, 141 days from
        // today.
        LocalDate conception = LocalDate.now().minusDays(139);
        pickDate(root, conception);
        click(root, R.id.cmdNext);
        waitFor(reg::isFinishing);
        UserModel bea = onServer("bea@mail.example");
        assertEquals(conception.toString(), bea.dateOfConception);
        assertEquals(conception.plusWeeks(40).toString(), bea.expectedBirthDate);
    }

    @Test
    public void logInOpensHomeAndStoresTheProfile() throws Exception {
        registerOnServer("ann@mail.example", "secret1", DUE_DAY_141);
        LoginActivity login = loginScreen();
        Intent next = logIn(login, "ann@mail.example", "secret1");
        assertEquals("registered", status());
        assertEquals("ann@mail.example", stored().email);
        assertEquals(DUE_DAY_141, stored().expectedBirthDate);
        // Every value here is read from the stored profile, which login fills from the server's
        // account record.
        assertEquals(1, stored().id);
        open(next, HomeActivity.class);
        // the starts, the login, the profile and the home sync all share one request queue
        assertEquals(4, requestThreads());
    }

    @Test
    public void logInRejectsEmptyFieldsAndAWrongPassword() throws Exception {
        registerOnServer("ann@mail.example", "secret1", DUE_DAY_141);
        LoginActivity login = loginScreen();
        type(root(login), R.id.txtEmailAddress, "ann@mail.example");
        click(root(login), R.id.cmdLogin);
        assertEquals("Please enter the password.", errorBox(login));

        type(root(login), R.id.txtPassword, "wrong1");
        click(root(login), R.id.cmdLogin);
        waitFor(() -> FAIL_LOGIN.equals(errorBox(login)));
        // After a failure the logging-in overlay is hidden again and the status stays
        // unregistered.
        assertEquals(View.GONE, login.findViewById(R.id.relLogginIn).getVisibility());
        assertFalse(login.isFinishing());
        assertEquals("unregistered", status());
    }

    @Test
    public void forgotPasswordResetsItWithTheEmailedCode() throws Exception {
        registerOnServer("ann@mail.example", "secret1", DUE_DAY_141);
        LoginActivity login = loginScreen();
        click(root(login), R.id.cmdForgot);
        // The reset runs in a fragment tagged ForgotPassword on top of the login screen; its view
        // holds the stage panels.
        View forgot = fragment(login, "ForgotPassword").getView();

        type(forgot, R.id.txtEmailAddress, "ann@mail.example");
        click(forgot, R.id.cmdNext1);
        waitFor(() -> forgot.findViewById(R.id.relStage2).isShown());
        // Reads the code the server generated for this email, as the user would from the message.
        String code = server.verificationCode("ann@mail.example");

        // Picks whichever of the two fixed strings differs from the real code, so this entry is
        // wrong in every run.
        type(forgot, R.id.txtVerificationCode, code.equals("000000") ? "111111" : "000000");
        click(forgot, R.id.cmdNext2);
        waitFor(() -> errorBox(login) != null);
        assertEquals("The verification code you entered is incorrect. Please check and try again.", errorBox(login));
        type(forgot, R.id.txtVerificationCode, code);
        click(forgot, R.id.cmdNext2);
        waitFor(() -> forgot.findViewById(R.id.relStage3).isShown());

        type(forgot, R.id.txtPassword1, "newpass1");
        type(forgot, R.id.txtPassword2, "newpass2");
        click(forgot, R.id.cmdFinish);
        // The mismatch is caught before any request, so the box is already there after the click.
        assertEquals("The two passwords you entered do not match", errorBox(login));
        type(forgot, R.id.txtPassword2, "newpass1");
        click(forgot, R.id.cmdFinish);
        waitFor(login::isFinishing);
        // Passwords travel as the upper-cased hash, as registerOnServer also sends them. The new
        // hash must not appear in any logged request line.
        String hash = Encryption.hashPassword("newpass1").toUpperCase();
        assertTrue(server.accessLog().stream().noneMatch(line -> line.contains(hash)));

        // Finishing the reset starts a fresh login screen, where the new password must lead to
        // HomeActivity.
        LoginActivity again = open(nextStarted(), LoginActivity.class);
        assertEquals(HomeActivity.class.getName(),
                logIn(again, "ann@mail.example", "newpass1").getComponent().getClassName());
    }
}
