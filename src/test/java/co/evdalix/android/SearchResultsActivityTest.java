/*
 * Tests of the search-results screen for a freshly logged-in user whose account holds a "Work"
 * folder and three bookmarks in the root "Bookmarks" folder. Each test opens the activity with
 * search(), which delivers the query the way the system delivers a search. The tests then check
 * the list titles after queries, row and action-mode operations, and menu clicks. Assertions read
 * the visible list, the server's data and LixeUser's stored state, so a change in one path shows
 * up in all three.
 */
package co.evdalix.android;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import co.evdalix.android.utils.LixeUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchResultsActivityTest extends AppTestCase {

    /**
     * Id returned by logInNewUser(). It is used to seed this user's data and later to read it back
     * from the server.
     */
    private String userId;

    @Before
    public void keepBookmarks() {
        userId = logInNewUser();
        // "Work" becomes the second folder after the root one, which is why the move test picks
        // spinner position 1.
        server.addFolder(userId, "Work");
        server.addBookmark(userId, "Bookmarks", "http://news.example/", "News");
        server.addBookmark(userId, "Bookmarks", "http://mail.example/", "Mail");
        // This url contains "news" but the title does not, so a " news " query finds this row only
        // by its url.
        server.addBookmark(userId, "Bookmarks", "http://weather.example/news", "Weather");
        startMain();
    }

    /**
     * Builds the activity from an ACTION_SEARCH intent with the query in SearchManager.QUERY.
     * setup() takes it through to resumed, and idle() runs before it is returned, so callers read
     * the list afterwards.
     */
    private SearchResultsActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static ListView list(SearchResultsActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    @Test
    public void searchListsTheMatchingLocalBookmarks() {
        // The query has surrounding spaces and is lower case. It still finds "News" by title and
        // "Weather" by url, listed in the order the bookmarks were added; "Mail" matches neither.
        SearchResultsActivity activity = search(" news ");
        assertEquals(Arrays.asList("News", "Weather"), titles(list(activity)));

        // a query submitted in the action bar's SearchView
        ActionMenuItemView searchItem = find(activity.getWindow().getDecorView(), ActionMenuItemView.class);
        // The SearchView is reached through the action-bar item's view. setQuery with submit true
        // runs the same search as typing and pressing enter, and "MAIL" checks that case does not
        // matter.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem.getItemData());
        searchView.setQuery("MAIL", true);
        idle();
        assertEquals(Collections.singletonList("Mail"), titles(list(activity)));

        // A new activity is built for this query. No title or url contains "shop", so the result
        // is a dialog rather than an empty list.
        search("shop");
        assertEquals("Your search did not match any bookmarks", dialogMessage());
    }

    @Test
    public void rowActionsAndActionModeWorkOnTheResults() {
        // "example" is in every url, so all three rows show and row 1 is "Mail".
        SearchResultsActivity activity = search("example");
        ListView list = list(activity);
        // Presses the delete button on the "Mail" row, and the next line confirms in the dialog
        // that opens.
        rowAction(list, 1, R.id.delete_button);
        latestDialog().findViewById(R.id.delete_button).performClick();
        idle();
        assertEquals(Arrays.asList("News", "Weather"), titles(list));

        // A long click on the first row starts the action mode that mActionMode holds. The
        // callback is then invoked directly with RoboMenuItem, as a tap on an action item would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        activity.callback.onActionItemClicked(activity.mActionMode, new RoboMenuItem(R.id.select_all_item));
        // Select-all covers the two rows left after the deletion, so two ids are stored.
        assertEquals(2, LixeUser.getSelectedBookmarks(activity).size());
        activity.callback.onActionItemClicked(activity.mActionMode, new RoboMenuItem(R.id.move_all_item));
        Dialog dialog = latestDialog();
        ((Spinner) dialog.findViewById(R.id.move_spinner)).setSelection(1);
        // Position 1 selected just before this is "Work". After the move the results list is
        // empty, and the server lists both titles under Work.
        dialog.findViewById(R.id.move_button).performClick();
        idle();
        assertEquals(0, titles(list).size());
        assertEquals(Arrays.asList("News", "Weather"), server.titles(userId, "Work"));
    }

    @Test
    public void menuItemsAndHomeWork() {
        SearchResultsActivity activity = search("news");
        shadowOf(activity).clickMenuItem(R.id.action_down);
        // Pressing the down item flips the scroll button's title to "UP".
        assertEquals("UP", activity.scrollButton.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.new_item);
        assertStarted(NewLinkActivity.class, activity);
        shadowOf(activity).clickMenuItem(R.id.about_item);
        assertStarted(AboutActivity.class, activity);
        shadowOf(activity).clickMenuItem(R.id.new_folder_item);
        ((EditText) latestDialog().findViewById(R.id.new_folder_input)).setText("Reading");
        latestDialog().findViewById(R.id.create_folder_button).performClick();
        idle();
        // The new folder comes third, at index 2, after Bookmarks and Work.
        assertEquals("Reading", LixeUser.getUserFolders(activity).get(2).getName());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // NavUtils reads the parent declared for this activity, so this checks that the parent is
        // MainActivity, independent of the home click.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.logout_item);
        // Logging out leaves no current user and opens LogInActivity.
        assertNull(LixeUser.getCurrentUser(activity));
        assertStarted(LogInActivity.class, activity);
    }
}
