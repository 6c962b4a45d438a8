package co.evdalix.android;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: the Robolectric host, and reading what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Runs what the main thread has been handed, such as a dialog that is being shown. */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
