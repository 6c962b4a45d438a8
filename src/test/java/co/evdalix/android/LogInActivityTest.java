/*
 * Drives LogInActivity through its form. logIn builds a fresh activity, fills the email and
 * password fields, presses log in and idles, so the task's result and any dialog are on screen. A
 * right password stores the user id that LixeServer returned and starts MainActivity. Each refused
 * case is told apart by the message of the latest dialog.
 */
package co.evdalix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import co.evdalix.android.utils.LixeUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LogInActivityTest extends AppTestCase {

    private LogInActivity logIn(String email, String password) {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(activity, R.id.email_field, email);
        type(activity, R.id.pass_field, password);
        activity.findViewById(R.id.login_button).performClick();
        idle();
        return activity;
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensMain() {
        String userId = server.createAccount("ann@mail.example", "secret1");
        // Spaces around the email are ignored, so the trimmed address matches the account.
        LogInActivity activity = logIn(" ann@mail.example ", "secret1");
        assertEquals(userId, LixeUser.getCurrentUser(activity));
        assertStarted(MainActivity.class, activity);
    }

    @Test
    public void refusedLogInsShowTheirDialogs() {
        server.createAccount("bob@mail.example", "secret1");
        LogInActivity activity = logIn("not-an-email", "secret1");
        assertEquals(activity.getString(R.string.invalid_email), dialogMessage());
        // A malformed email leaves the progress view invisible once refused.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_view_login).getVisibility());

        // The 5-character "short" gets the password error, while the 7-character "secret1" passes
        // this check in the other cases.
        activity = logIn("bob@mail.example", "short");
        assertEquals(activity.getString(R.string.password_error), dialogMessage());

        activity = logIn("bob@mail.example", "wrong-password");
        assertEquals(activity.getString(R.string.login_error_message), dialogMessage());
        assertNull(LixeUser.getCurrentUser(activity));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even the right password is refused and no user is stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = logIn("bob@mail.example", "secret1");
        assertEquals(activity.getString(R.string.no_network_string), dialogMessage());
        assertNull(LixeUser.getCurrentUser(activity));
    }

    @Test
    public void signUpLinkOpensSignUp() {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        activity.findViewById(R.id.signup_jump).performClick();
        assertStarted(SignUpActivity.class, activity);
    }
}
