package co.evdalix.android;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import co.evdalix.android.asynctasks.LixeGlobalPostTask;
import co.evdalix.android.dialogs.LixeNewFolderDialog;
import co.evdalix.android.utils.LixeToast;
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.NetworkUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NewLinkActivityTest extends AppTestCase {

    private NewLinkActivity newLink(Intent intent) {
        NewLinkActivity activity = Robolectric.buildActivity(NewLinkActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void sharedLinkIsSavedAndMainShowsIt() {
        String userId = logInNewUser();
        server.addBookmark(userId, "Bookmarks", "http://news.example/today", "News");
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.new_item);
        assertStarted(NewLinkActivity.class, main);

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, " http://shared.example/page ");
        NewLinkActivity activity = newLink(share);
        EditText input = (EditText) activity.findViewById(R.id.new_link_input);
        assertEquals("http://shared.example/page", input.getText().toString());
        activity.findViewById(R.id.save_button).performClick();
        idle();
        // The new bookmark is titled with the link's host, shared.example, and is added after
        // News.
        assertEquals(Arrays.asList("News", "shared.example"), server.titles(userId, "Bookmarks"));
        assertEquals(activity.getString(R.string.link_saved), toastText());
        assertStarted(MainActivity.class, activity);
        // A fresh MainActivity lists the new bookmark after News.
        assertEquals(Arrays.asList("News", "shared.example"), titles((ListView) startMain().findViewById(android.R.id.list)));
    }

    @Test
    public void textShareWithoutTextKeepsTheDefaultLink() {
        logInNewUser();
        NewLinkActivity activity = newLink(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        assertEquals("http://", ((EditText) activity.findViewById(R.id.new_link_input)).getText().toString());
    }

    @Test
    public void savedLinkWhoseAnswerIsNotJsonIsShownAsFailed() {
        String userId = logInNewUser();
        // An empty intent leaves the input at its default.
        NewLinkActivity activity = newLink(new Intent());
        HashMap<String, String> form = new HashMap<>();
        form.put("user_id", userId);
        form.put("new_folder_name", "Work");
        // this address answers 200 with "id|name", which is not JSON
        new LixeGlobalPostTask(activity, NetworkUtils.CREATE_FOLDER_URL, new LixeToast("", activity, activity.getLayoutInflater(), null),
                false, null, form, true, null, null, 0, false, false, false, null, false, false, null).execute();
        // The unparseable answer ends in the invalid-link dialog, and no activity is started.
        assertEquals(activity.getString(R.string.invalid_link_string), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tooShortLinkIsRefused() {
        String userId = logInNewUser();
        NewLinkActivity activity = newLink(new Intent());
        ((EditText) activity.findViewById(R.id.new_link_input)).setText("http://a.b");
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(activity.getString(R.string.invalid_link_string), dialogMessage());
        assertEquals(Collections.emptyList(), server.titles(userId, "Bookmarks"));
    }

    @Test
    public void menuItemsAndHomeWork() {
        logInNewUser();
        NewLinkActivity activity = newLink(new Intent());
        shadowOf(activity).clickMenuItem(R.id.about_item);
        assertStarted(AboutActivity.class, activity);
        // Home goes back to MainActivity through a started intent.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertStarted(MainActivity.class, activity);
        shadowOf(activity).clickMenuItem(R.id.new_folder_item);
        idle();
        // New folder starts no activity. Instead, after idle() a LixeNewFolderDialog is added
        // under its tag.
        assertEquals(LixeNewFolderDialog.class, activity.getSupportFragmentManager().findFragmentByTag("LixeNewFolderDialog").getClass());
        // Logging out from this screen also clears the current user and opens LogInActivity.
        shadowOf(activity).clickMenuItem(R.id.logout_item);
        assertNull(LixeUser.getCurrentUser(activity));
        assertStarted(LogInActivity.class, activity);
    }
}
