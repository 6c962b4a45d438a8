/*
 * Tests LixeDatabase's insert, select, update and delete on its BOOKMARKS_LOCAL and FOLDERS_LOCAL
 * tables. Each test starts from three bookmarks: two in folder 0 and one in folder 7. column()
 * reads one named column from every cursor row, and titles() gives a folder's bookmark titles. The
 * third selectData argument chooses between listing a folder and searching.
 */
package co.evdalix.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import co.evdalix.android.utils.BookmarkObject;
import co.evdalix.android.utils.FolderObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LixeDatabaseTest {

    private LixeDatabase database;

    @Before
    public void openDatabase() {
        database = new LixeDatabase(RuntimeEnvironment.getApplication());
        database.open();
        // The first url keeps capital letters, so the search test can show that urls are stored as
        // given.
        database.insertData("BOOKMARKS_LOCAL", new ArrayList<>(Arrays.asList(
                new BookmarkObject(1, "News", "http://News.example/", "Dec 1, 2026", 0, "2026-12-01 10:00:00"),
                new BookmarkObject(2, "Mail", "http://mail.example/news", "Dec 3, 2026", 0, "2026-12-03 10:00:00"),
                new BookmarkObject(3, "Docs", "http://docs.example/", "Dec 2, 2026", 7, "2026-12-02 10:00:00"))), false);
    }

    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        // moveToFirst starts from the first row. On an empty cursor isAfterLast is already true,
        // so an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(name)));
        }
        return values;
    }

    private List<String> titles(String folderId) {
        // With true the single argument is a parent folder id, and rows come back ordered by their
        // complete date.
        return column(database.selectData("BOOKMARKS_LOCAL", new String[]{folderId}, true), "title");
    }

    @Test
    public void fullFolderSyncReplacesTheTableAndSkipsDuplicateIds() {
        database.insertData("FOLDERS_LOCAL", new ArrayList<>(Arrays.asList(
                new FolderObject(0, "bookmarks", 2), new FolderObject(7, "old", 1))), false);
        // Inserting with false again replaces the earlier rows, so folder 7 "old" is gone. The
        // second row with id 8, "again", is skipped.
        database.insertData("FOLDERS_LOCAL", new ArrayList<>(Arrays.asList(
                new FolderObject(0, "bookmarks", 2), new FolderObject(8, "my WORK links", 0),
                new FolderObject(8, "again", 0))), false);
        Cursor folders = database.selectData("FOLDERS_LOCAL", null, false);
        // Names are stored title-cased: "bookmarks" becomes "Bookmarks" and "my WORK links"
        // becomes "My Work Links".
        assertEquals(Arrays.asList("Bookmarks", "My Work Links"), column(folders, "folder_name"));

        // a new folder is added to the table, unless its id is there already
        database.insertData("FOLDERS_LOCAL", new ArrayList<>(Arrays.asList(
                new FolderObject(9, "reading", 0), new FolderObject(8, "work", 0))), true);
        // Inserting with true adds id 9 but skips "work" because id 8 is already present. Ids are
        // read back as strings.
        assertEquals(Arrays.asList("0", "8", "9"), column(database.selectData("FOLDERS_LOCAL", null, false), "SERVER_SIDE_ID"));
        // The upper-case name still finds the folder stored as "My Work Links".
        assertEquals(8, database.selectFolderByName(new String[]{"MY WORK LINKS"}).getId());
    }

    @Test
    public void selectDataFindsAFoldersRowsOrTheRowsASearchMatches() {
        // a folder's rows, oldest first
        assertEquals(Arrays.asList("News", "Mail"), titles("0"));
        assertEquals(Arrays.asList("Docs"), titles("7"));
        // urls are stored as given; a row matches on its title or on its url
        Cursor found = database.selectData("BOOKMARKS_LOCAL", new String[]{"%news%", "%news%"}, false);
        // "News" matches through its capitalised url and title, and "Mail" only through its url.
        // Both patterns must be given, one for each column.
        assertEquals(Arrays.asList("http://News.example/", "http://mail.example/news"), column(found, "b_url"));
        assertEquals(0, database.selectData("BOOKMARKS_LOCAL", new String[]{"%shop%", "%shop%"}, false).getCount());
    }

    @Test
    public void updateAndDeleteTakeOneOrSeveralIds() {
        ContentValues values = new ContentValues();
        values.put("parent_server_id", "7");
        // Moves bookmark 1 to folder 7, leaving only "Mail" in folder 0.
        database.updateData("BOOKMARKS_LOCAL", new String[]{"1"}, values);
        assertEquals(Arrays.asList("Mail"), titles("0"));
        values.put("parent_server_id", "0");
        database.updateData("BOOKMARKS_LOCAL", new String[]{"1", "3"}, values);
        // With 1 and 3 back in folder 0, the rows order by date: News (Dec 1), Docs (Dec 2), Mail
        // (Dec 3).
        assertEquals(Arrays.asList("News", "Docs", "Mail"), titles("0"));

        database.deleteData("BOOKMARKS_LOCAL", new String[]{"2"});
        assertEquals(Arrays.asList("News", "Docs"), titles("0"));
        // One call removes both remaining ids, leaving folder 0 empty.
        database.deleteData("BOOKMARKS_LOCAL", new String[]{"1", "3"});
        assertEquals(0, titles("0").size());
    }
}
