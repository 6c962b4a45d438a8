/*
 * Tests MainActivity's screen against LixeServer and SQLite. With no logged-in user it starts
 * LogInActivity. With one, the first start fills the folder spinner and list from the server, and
 * later starts read the local tables. Pulling to refresh, or choosing a folder not yet loaded,
 * asks the server again. The other tests cover the new-folder dialog, the menu item that scrolls
 * the list to its end and back, and logging out, which empties the user preferences and both local
 * tables.
 */
package co.evdalix.android;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.evdalix.android.db.LixeDatabase;
import co.evdalix.android.utils.FolderObject;
import co.evdalix.android.utils.LixeUser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void launchWithoutUserOpensLogIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertStarted(LogInActivity.class, activity);
    }

    @Test
    public void mainListComesFromTheServerThenFromSQLite() {
        String userId = logInNewUser();
        // The folder is made as "work" but the spinner shows "Work".
        server.addFolder(userId, "work");
        server.addBookmark(userId, "Bookmarks", "http://news.example/today", "News");
        server.addBookmark(userId, "Work", "http://docs.example/", "Docs");
        MainActivity activity = startMain();

        Spinner spinner = (Spinner) activity.findViewById(R.id.folders_spinner);
        // Two spinner entries: Bookmarks at 0 and Work at 1, whose count is its one bookmark.
        assertEquals(2, spinner.getCount());
        FolderObject work = (FolderObject) spinner.getItemAtPosition(1);
        assertEquals("Work", work.getName());
        assertEquals(1, work.getCount());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("News"), titles(list));
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("http://news.example/today", ((TextView) row.findViewById(R.id.item_url)).getText().toString());
        // The row's date is today's, in month abbreviation, day and year form.
        assertEquals(new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date()), ((TextView) row.findViewById(R.id.item_date)).getText().toString());

        // a later start reads SQLite and asks the server nothing
        server.addBookmark(userId, "Bookmarks", "http://later.example/", "Later");
        // Later was added after the first start, yet a second start still shows only News, because
        // it read SQLite.
        list = (ListView) startMain().findViewById(android.R.id.list);
        assertEquals(Arrays.asList("News"), titles(list));

        // a folder whose name needs encoding in the request's query
        server.addFolder(userId, "R&D + QA");
        server.addBookmark(userId, "R&D + QA", "http://lab.example/", "Lab");
        // The refresh brings R&D + QA into the spinner at position 2, and selecting it then loads
        // Lab. The name's & and + must reach the server intact in the query.
        pullToRefresh(activity);
        spinner.setSelection(2);
        idle();
        assertEquals(Arrays.asList("Lab"), titles((ListView) activity.findViewById(android.R.id.list)));

        // another folder: from the server the first time, from SQLite after that
        spinner.setSelection(1);
        // Work was not loaded before, so its list comes from the server the first time.
        idle();
        assertEquals(Arrays.asList("Docs"), titles((ListView) activity.findViewById(android.R.id.list)));
        // The stored selection is the folder's name.
        assertEquals("Work", LixeUser.getSelectedFolder(activity));

        // pull to refresh fetches again
        spinner.setSelection(0);
        // Back on Bookmarks, the list still lacks Later until the refresh fetches it. After that,
        // both rows appear in the server's order.
        idle();
        pullToRefresh(activity);
        assertEquals(Arrays.asList("News", "Later"), titles((ListView) activity.findViewById(android.R.id.list)));
    }

    @Test
    public void newFolderIsCreatedStoredAndShownInTheSpinner() {
        String userId = logInNewUser();
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.new_folder_item);
        Dialog dialog = latestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.new_folder_input);
        // This name is 21 characters and is refused. The dialog stays open with the error in its
        // title.
        name.setText("a folder name of 21 c");
        dialog.findViewById(R.id.create_folder_button).performClick();
        assertEquals(activity.getString(R.string.folder_name_error),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        // A name of only spaces is refused the same way.
        name.setText("  ");
        dialog.findViewById(R.id.create_folder_button).performClick();
        assertEquals(activity.getString(R.string.folder_name_error),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        // "reading list" becomes "Reading list" on the server, in the spinner at position 1 and in
        // the stored folder list.
        name.setText("reading list");
        dialog.findViewById(R.id.create_folder_button).performClick();
        idle();
        assertEquals(activity.getString(R.string.folder_created), toastText());
        assertEquals(Collections.emptyList(), server.titles(userId, "Reading list"));
        Spinner spinner = (Spinner) activity.findViewById(R.id.folders_spinner);
        assertEquals("Reading list", ((FolderObject) spinner.getItemAtPosition(1)).getName());
        assertEquals("Reading list", LixeUser.getUserFolders(activity).get(1).getName());
        LixeDatabase database = new LixeDatabase(activity);
        database.open();
        // FOLDERS_LOCAL then holds 2 rows: Bookmarks and the new folder.
        assertEquals(2, database.selectData("FOLDERS_LOCAL", null, false).getCount());

        // a name beyond Latin-1 reaches the server as typed
        shadowOf(activity).clickMenuItem(R.id.new_folder_item);
        dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.new_folder_input)).setText("книги");
        // The server has a folder found under the typed Cyrillic name, and the spinner's third
        // entry shows it with a capital first letter.
        dialog.findViewById(R.id.create_folder_button).performClick();
        idle();
        assertEquals(Collections.emptyList(), server.titles(userId, "книги"));
        assertEquals("Книги", ((FolderObject) spinner.getItemAtPosition(2)).getName());
    }

    @Test
    public void scrollButtonTogglesBetweenEndAndTop() {
        String userId = logInNewUser();
        // 30 bookmarks give the list an end to scroll to, at position 29.
        for (int i = 0; i < 30; i++) {
            server.addBookmark(userId, "Bookmarks", "http://site.example/" + i, "Site " + i);
        }
        // menus are tapped on a touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity activity = startMain();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        shadowOf(activity).clickMenuItem(R.id.action_down);
        // The main looper runs 100 ms ahead so delayed work from the tap finishes before the list
        // and title are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("UP", activity.scrollButton.getTitle().toString());
        assertEquals(29, list.getLastVisiblePosition());
        shadowOf(activity).clickMenuItem(R.id.action_down);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A second press goes back to the first row and restores the down title.
        assertEquals(activity.getString(R.string.down_string), activity.scrollButton.getTitle().toString());
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void logOutEmptiesPreferencesAndTablesAndOpensLogIn() {
        String userId = logInNewUser();
        server.addBookmark(userId, "Bookmarks", "http://news.example/today", "News");
        MainActivity activity = startMain();
        // The checks follow with no idle(), so log-out clears the user, folders and tables within
        // the menu handler.
        shadowOf(activity).clickMenuItem(R.id.logout_item);
        assertNull(LixeUser.getCurrentUser(activity));
        assertEquals(0, LixeUser.getUserFolders(activity).size());
        LixeDatabase database = new LixeDatabase(activity);
        database.open();
        assertEquals(0, database.selectData("BOOKMARKS_LOCAL", null, false).getCount());
        assertEquals(0, database.selectData("FOLDERS_LOCAL", null, false).getCount());
        assertStarted(LogInActivity.class, activity);
    }
}
