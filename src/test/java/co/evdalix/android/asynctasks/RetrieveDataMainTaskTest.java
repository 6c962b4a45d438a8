/*
 * Feeds RetrieveDataMainTask a hand-written JSON reply through onPostExecute, with no network
 * call. It checks how folder items end up in the saved folders and the spinner, and bookmark items
 * in the list.
 */
package co.evdalix.android.asynctasks;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.Spinner;

import co.evdalix.android.utils.BookmarkObject;
import co.evdalix.android.utils.FolderObject;
import co.evdalix.android.utils.LixeUser;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RetrieveDataMainTaskTest {

    @Test
    public void itemsAreBookmarksOrFoldersAndFoldersTakeTheirPos() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        ListView list = new ListView(activity);
        // onPostExecute is called directly on the test thread. The JSON uses single quotes, which
        // org.json accepts. The folder "work" is lower case, the type "BOOKMARK" is upper case,
        // and the root folder comes last with the same pos as "work".
        new RetrieveDataMainTask(spinner, list, activity, activity.getSupportFragmentManager(), "Bookmarks",
                null, true, true, false).onPostExecute(new JSONArray("["
                + "{'type':'folder','title':'work','n_bookmarks':2,'pos':0,'folder_id':8},"
                + "{'type':'BOOKMARK','title':'News','url':'http://news.example/','creation_date':'Dec 1, 2026',"
                + "'complete_date':'2026-12-01 10:00:00','bookmark_id':5,'parent_folder':0},"
                + "{'type':'folder','title':'Bookmarks','n_bookmarks':1,'pos':0,'folder_id':0}]"));

        List<FolderObject> folders = LixeUser.getUserFolders(activity);
        assertEquals(2, folders.size());
        // The root folder is saved first even though it arrives last in the reply.
        assertEquals("Bookmarks", folders.get(0).getName());
        // "work" comes back capitalised as "Work" at spinner position 1.
        assertEquals("Work", ((FolderObject) spinner.getItemAtPosition(1)).getName());
        // Only the one bookmark item reaches the list; folder items do not.
        assertEquals(1, list.getCount());
        BookmarkObject bookmark = (BookmarkObject) list.getItemAtPosition(0);
        assertEquals(5, bookmark.getId());
        assertEquals("http://news.example/", bookmark.getUrl());
    }
}
