package co.evdalix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import co.evdalix.android.utils.LixeUser;

import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.UUID;

import standin.LixeServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the Robolectric host with the server stand-in, an AsyncTask executor
 * that runs each task's request right away, and reading what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected LixeServer server;

    @Before
    public void startServer() throws Exception {
        server = LixeServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void resetExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    /** Opens an account on the server and logs it in as the log-in task does; returns its id. */
    protected String logInNewUser() {
        String userId = server.createAccount(UUID.randomUUID() + "@mail.example", "secret1");
        LixeUser.logUserIn(RuntimeEnvironment.getApplication(), new BasicHeader("Set-Cookie", "user_id=" + userId + "; Path=/"));
        return userId;
    }

    /** Runs what the main thread has been handed, such as a task's result or a dialog. */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void type(Activity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
    }

    protected static void assertStarted(Class<? extends Activity> expected, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
