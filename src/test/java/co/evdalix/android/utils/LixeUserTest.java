/*
 * Checks LixeUser's static helpers for the selected bookmark ids and for the user's folders and
 * selected folder. Each value is written with one call and read back with another on the same
 * context.
 */
package co.evdalix.android.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LixeUserTest {

    /**
     * All calls use this one application context, so a value written by one call is seen by the
     * next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static BookmarkObject bookmark(long id) {
        // Only the id varies, because the selection is kept as id strings.
        return new BookmarkObject(id, "title", "http://site.example/", "Dec 1, 2026", 0, "2026-12-01 10:00:00");
    }

    @Test
    public void selectedBookmarksAreAddedOnceUnselectedAndCleared() {
        LixeUser.addSelectedBookmark(context, bookmark(4));
        // Adding id 4 twice still leaves a single "4" in the set.
        LixeUser.addSelectedBookmark(context, bookmark(4));
        LixeUser.addSelectedBookmark(context, bookmark(12));
        assertEquals(new HashSet<>(Arrays.asList("4", "12")), LixeUser.getSelectedBookmarks(context));
        LixeUser.unselectBookmark(context, bookmark(4));
        // Unselecting id 99, which was never selected, changes nothing.
        LixeUser.unselectBookmark(context, bookmark(99));
        assertEquals(new HashSet<>(Arrays.asList("12")), LixeUser.getSelectedBookmarks(context));

        // The bulk add replaces the selection, so "12" is gone afterwards.
        LixeUser.addBulkSelectedBookmarks(context, new HashSet<>(Arrays.asList("1", "2", "3")));
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3")), LixeUser.getSelectedBookmarks(context));
        LixeUser.clearSelectedBookmarks(context);
        assertEquals(0, LixeUser.getSelectedBookmarks(context).size());
    }

    @Test
    public void foldersAndTheSelectedFolderAreKeptInPreferences() {
        LixeUser.saveUserFolders(context, new ArrayList<>(Arrays.asList(
                new FolderObject(0, "Bookmarks", 3), new FolderObject(8, "work", 1))));
        ArrayList<FolderObject> folders = LixeUser.getUserFolders(context);
        assertEquals(2, folders.size());
        // "work" comes back capitalised as "Work", with its id 8 and count 1 kept.
        assertEquals("Work", folders.get(1).getName());
        assertEquals(8, folders.get(1).getId());
        assertEquals(1, folders.get(1).getCount());

        // Before any folder is set, the selected folder is the empty string rather than null.
        assertEquals("", LixeUser.getSelectedFolder(context));
        LixeUser.setSelectedFolder(context, "Work");
        assertEquals("Work", LixeUser.getSelectedFolder(context));
    }
}
