/*
 * Checks actions on bookmarks in the main list, each in three places: the list's rows,
 * LixeServer's folder contents and the BOOKMARKS_LOCAL table. openMainList logs in a fresh
 * account, adds a Work folder and three bookmarks to Bookmarks, and starts MainActivity, so each
 * test begins with rows News, Mail and Shop. Single-bookmark actions go through rowAction and the
 * dialog it opens. Multi-select actions go through the action mode a long press starts, with its
 * items pressed by calling the activity's callback directly. Dialogs and task results are read
 * only after idle() has run the main thread.
 */
package co.evdalix.android;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.evdalix.android.db.LixeDatabase;
import co.evdalix.android.utils.LixeUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * One bookmark's actions, from the overflow popup of its row on the main screen, and many
 * bookmarks' actions, from the action mode a long press starts.
 */
public class BookmarkActionsTest extends AppTestCase {

    /**
     * Account id that the server keys folders and bookmarks by; a new account is made before each
     * test.
     */
    private String userId;
    private MainActivity activity;
    private ListView list;

    @Before
    public void openMainList() {
        userId = logInNewUser();
        server.addFolder(userId, "Work");
        server.addBookmark(userId, "Bookmarks", "http://news.example/today", "News");
        server.addBookmark(userId, "Bookmarks", "http://mail.example/", "Mail");
        server.addBookmark(userId, "Bookmarks", "http://shop.example/", "Shop");
        activity = startMain();
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Counts BOOKMARKS_LOCAL rows selected by folderId. The tests pass "0" and expect it to follow
     * the Bookmarks list: 3 rows, minus 2 moved, gives 1.
     */
    private int localCount(String folderId) {
        LixeDatabase database = new LixeDatabase(activity);
        database.open();
        return database.selectData("BOOKMARKS_LOCAL", new String[]{folderId}, true).getCount();
    }

    /**
     * Stands in for a tap on an action-mode item: the activity's callback gets a RoboMenuItem that
     * carries only the id.
     */
    private void actionModeItem(int itemId) {
        activity.callback.onActionItemClicked(activity.mActionMode, new RoboMenuItem(itemId));
        idle();
    }

    /**
     * Goes through the list's own click path, so the item-click listener gets the row view,
     * position and id. During action mode, this toggles the row's selection.
     */
    private void tap(int row) {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    /**
     * Completes the move dialog: picks the spinner entry at folderPosition (1 is Work here) and
     * presses move.
     */
    private void moveTo(int folderPosition) {
        Dialog dialog = latestDialog();
        ((Spinner) dialog.findViewById(R.id.move_spinner)).setSelection(folderPosition);
        dialog.findViewById(R.id.move_button).performClick();
        idle();
    }

    @Test
    public void actionModeSelectsRowsAndMovesAndDeletesThem() {
        // A long press on row 0 starts action mode with that row selected, so tapping row 1 next
        // makes two.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertNotNull(activity.mActionMode);
        tap(1);
        assertEquals(2, LixeUser.getSelectedBookmarks(activity).size());
        // Tapping the same row again deselects it (2 becomes 1), and the list's checked count
        // agrees with the stored selection.
        tap(1);
        assertEquals(1, LixeUser.getSelectedBookmarks(activity).size());
        assertEquals(1, list.getCheckedItemCount());

        // Select-all toggles. The first press checks all 3 rows, and the second brings both counts
        // back to 0.
        actionModeItem(R.id.select_all_item);
        assertEquals(3, list.getCheckedItemCount());
        assertEquals(3, LixeUser.getSelectedBookmarks(activity).size());
        actionModeItem(R.id.select_all_item);
        assertEquals(0, list.getCheckedItemCount());
        assertEquals(0, LixeUser.getSelectedBookmarks(activity).size());

        tap(0);
        tap(2);
        // Rows 0 and 2 (News and Shop) move to Work. Only Mail stays in the list, Work on the
        // server holds both, and 1 local row remains under "0".
        actionModeItem(R.id.move_all_item);
        moveTo(1);
        assertEquals(Collections.singletonList("Mail"), titles(list));
        assertEquals(Arrays.asList("News", "Shop"), server.titles(userId, "Work"));
        assertEquals(1, localCount("0"));

        // Mail is now row 0. Deleting it empties the list, the server's Bookmarks folder and the
        // local rows.
        tap(0);
        actionModeItem(R.id.delete_all_item);
        latestDialog().findViewById(R.id.delete_button).performClick();
        idle();
        assertEquals(0, titles(list).size());
        assertEquals(0, server.titles(userId, "Bookmarks").size());
        assertEquals(0, localCount("0"));
    }

    @Test
    public void openAndEmailStartChoosersForTheUrl() {
        // Row 1 is Mail. The started intent is a chooser, and the VIEW intent it wraps sits in
        // EXTRA_INTENT.
        rowAction(list, 1, R.id.open_button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://mail.example/", view.getDataString());

        // Email wraps an ACTION_SEND whose text is row 0's URL (News).
        rowAction(list, 0, R.id.email_button);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://news.example/today", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editRenamesOnTheServerInSQLiteAndInTheList() {
        rowAction(list, 0, R.id.edit_bookmark);
        Dialog dialog = latestDialog();
        // Pressing edit with the title unchanged keeps the dialog open and puts the same-title
        // message in its title. This is asserted without idle(), so it happens within the click.
        dialog.findViewById(R.id.edit_button).performClick();
        assertEquals(activity.getString(R.string.same_title_string),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        ((EditText) dialog.findViewById(R.id.edit_link_input)).setText("Daily news");
        dialog.findViewById(R.id.edit_button).performClick();
        idle();
        // The rename shows in the list and on the server. The second MainActivity at the end,
        // which lists from local data on a later start, shows it too.
        assertEquals(Arrays.asList("Daily news", "Mail", "Shop"), titles(list));
        assertEquals(Arrays.asList("Daily news", "Mail", "Shop"), server.titles(userId, "Bookmarks"));
        assertEquals(activity.getString(R.string.bookmark_edited), toastText());
        assertEquals(Arrays.asList("Daily news", "Mail", "Shop"), titles((ListView) startMain().findViewById(android.R.id.list)));
    }

    @Test
    public void editDialogRecreatedByTheSystemCloses() {
        // The controller is kept so the same activity can be recreated, as after a configuration
        // change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        rowAction((ListView) controller.get().findViewById(android.R.id.list), 0, R.id.edit_bookmark);
        // recreate() destroys and rebuilds the activity, and its fragments are restored. The edit
        // dialog must not come back under the tag LixeEditDialog.
        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("LixeEditDialog"));
    }

    @Test
    public void moveSendsTheBookmarkToAnotherFolder() {
        rowAction(list, 0, R.id.move_bookmark);
        Dialog dialog = latestDialog();
        // Pressing move while the spinner still shows the current folder is refused, and the
        // dialog's title changes instead.
        dialog.findViewById(R.id.move_button).performClick();
        assertEquals("YOU NEED A DIFFERENT FOLDER",
                ((TextView) dialog.findViewById(R.id.move_dialog_title)).getText().toString());

        // Position 1 is Work. News leaves the list, and rows under "0" drop from 3 to 2.
        moveTo(1);
        assertEquals(Arrays.asList("Mail", "Shop"), titles(list));
        assertEquals(Collections.singletonList("News"), server.titles(userId, "Work"));
        assertEquals(2, localCount("0"));
        assertEquals(activity.getString(R.string.bookmark_moved), toastText());
    }

    @Test
    public void deleteRemovesTheBookmarkEverywhere() {
        // Row 1 (Mail) is deleted through its popup, then through the confirm button of the dialog
        // that opens. Both use the id delete_button.
        rowAction(list, 1, R.id.delete_button);
        latestDialog().findViewById(R.id.delete_button).performClick();
        idle();
        assertEquals(Arrays.asList("News", "Shop"), titles(list));
        assertEquals(Arrays.asList("News", "Shop"), server.titles(userId, "Bookmarks"));
        assertEquals(2, localCount("0"));
        assertEquals(activity.getString(R.string.bookmark_deleted), toastText());
    }
}
