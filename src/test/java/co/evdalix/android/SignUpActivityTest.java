/*
 * Drives the two-step sign-up screen. continueWith fills name, surname and email and presses next.
 * signUp then fills the password pair, presses sign up and waits with idle() for the request's
 * result. The tests check the logged-in outcome, the fade-in of the password step, the dialog for
 * each refusal, and the cancel and back buttons.
 */
package co.evdalix.android;

import android.view.View;

import co.evdalix.android.utils.LixeUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SignUpActivityTest extends AppTestCase {

    private SignUpActivity continueWith(String name, String surname, String email) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(activity, R.id.name_field, name);
        type(activity, R.id.surname_field, surname);
        type(activity, R.id.email_field_new, email);
        // Next is pressed before any password is typed, so signUp always passes through the first
        // step's checks.
        activity.findViewById(R.id.next_button).performClick();
        return activity;
    }

    private SignUpActivity signUp(String name, String surname, String email, String password, String retype) {
        SignUpActivity activity = continueWith(name, surname, email);
        type(activity, R.id.password_field, password);
        type(activity, R.id.retypePass_field, retype);
        activity.findViewById(R.id.signup_button).performClick();
        // idle() lets the sign-up request's result reach the activity before callers assert on it.
        idle();
        return activity;
    }

    @Test
    public void newAccountIsLoggedInAndOpensMain() {
        SignUpActivity activity = signUp("Carol", "Jones", "carol@mail.example", "secret1", "secret1");
        assertNotNull(LixeUser.getCurrentUser(activity));
        // On success a current user is set and MainActivity is started.
        assertStarted(MainActivity.class, activity);
    }

    @Test
    public void continueFadesThePasswordStepInOnTheMainThread() throws InterruptedException {
        SignUpActivity activity = continueWith("Carol", "Jones", "carol@mail.example");
        View buttons = activity.findViewById(R.id.buttons_set2_box);
        // Polls up to 50 times at 100 ms, about 5 seconds, calling idle() each round so work
        // posted to the main thread runs. The loop stops as soon as the button box has an
        // animation.
        for (int wait = 0; wait < 50 && buttons.getAnimation() == null; wait++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(buttons.getAnimation());
    }

    @Test
    public void refusedSignUpsShowTheirDialogs() {
        // The name contains a digit and the email has no "@", yet only the name message is
        // expected.
        SignUpActivity activity = continueWith("D4ve", "Jones", "not-an-email");
        // only the first failing field is reported
        assertEquals(activity.getString(R.string.invalid_name), dialogMessage());

        // The two passwords differ, so confirm_error is expected.
        activity = signUp("Dave", "Jones", "dave@mail.example", "secret1", "secret2");
        assertEquals(activity.getString(R.string.confirm_error), dialogMessage());

        // "abc" is under six characters, so password_error is expected.
        activity = signUp("Dave", "Jones", "dave@mail.example", "abc", "abc");
        assertEquals(activity.getString(R.string.password_error), dialogMessage());

        // The email is registered first, so this sign-up is refused with email_taken and no user
        // stays logged in.
        server.createAccount("erin@mail.example", "secret1");
        activity = signUp("Erin", "Jones", "erin@mail.example", "secret1", "secret1");
        assertEquals(activity.getString(R.string.email_taken), dialogMessage());
        assertNull(LixeUser.getCurrentUser(activity));
    }

    @Test
    public void cancelAndBackReturnToLogIn() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        activity.findViewById(R.id.cancel_button).performClick();
        assertStarted(LogInActivity.class, activity);
        // Back is pressed on the same activity after cancel. Both buttons must lead to
        // LogInActivity.
        activity.findViewById(R.id.back_button).performClick();
        assertStarted(LogInActivity.class, activity);
    }
}
