package co.evdalix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import co.evdalix.android.utils.BookmarkObject;
import co.evdalix.android.utils.LixeUser;

import dalvik.system.CloseGuard;

import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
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
        // The app leaves its cursors to the garbage collector; keep the log to the tests' own output
        CloseGuard.setEnabled(false);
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

    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the refresh that pulling the main list down starts. */
    protected static void pullToRefresh(MainActivity activity) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle();
    }

    /** The titles of the rows a list shows. */
    protected static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((BookmarkObject) list.getItemAtPosition(i)).getBookmarkTitle());
        }
        return titles;
    }

    /** Picks an item of the overflow popup of a list row, as a tap on it does. */
    protected static void rowAction(ListView list, int row, int itemId) {
        list.getChildAt(row).findViewById(R.id.menu_item).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** The dialog shown last, once the main thread has shown it. */
    protected static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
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
