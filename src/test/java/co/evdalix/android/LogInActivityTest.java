package co.evdalix.android;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class LogInActivityTest extends AppTestCase {

    private LogInActivity logIn(String email, String password) {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_field)).setText(email);
        ((EditText) activity.findViewById(R.id.pass_field)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void invalidEmailShowsItsDialogWithoutRequest() {
        LogInActivity activity = logIn("not-an-email", "secret1");
        assertEquals(activity.getString(R.string.invalid_email), dialogMessage());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_view_login).getVisibility());
    }
}
