/*
 * Searches local bookmarks for the user's text and shows the matches in a list view. The database
 * is opened in the full constructor, queried in the background, and closed in onPostExecute once
 * the cursor has been read, so each task made that way must run to onPostExecute for the
 * connection to be closed. The first search builds a new adapter from the rows, and later searches
 * refill the existing one.
 */
package co.evdalix.android.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import co.evdalix.android.adapters.BookmarksAdapter;
import co.evdalix.android.db.LixeDatabase;
import co.evdalix.android.dialogs.LixeGenericDialog;
import co.evdalix.android.utils.BookmarkObject;

import java.util.ArrayList;

/**
 * Class for selecting data from the database with a query based on a user's search.
 */
public class SearchAsyncTask extends AsyncTask<Object, Void, Cursor> {

    protected Context mContext;
    protected String userQuery;
    protected LixeDatabase lixeDatabase;
    protected FragmentManager fragmentManager;
    protected ListView mainSearchListView;

    public SearchAsyncTask(Context mContext, String userQuery, FragmentManager fragmentManager, ListView mainSearchListView) {
        this.mContext = mContext;
        this.userQuery = userQuery;
        this.fragmentManager = fragmentManager;
        this.mainSearchListView = mainSearchListView;
        this.lixeDatabase = new LixeDatabase(mContext);
        // Opened on the calling thread so that doInBackground can query at once.
        lixeDatabase.open();
    }

    public SearchAsyncTask() {
    }

    /**
     * Selects the local bookmarks matching the user's query, wrapped in wildcards.
     *
     * @param params Not used.
     */
    @Override
    protected Cursor doInBackground(Object... params) {
        // Wrapping in '%' matches the text anywhere, e.g. "news" becomes "%news%"; the same
        // pattern fills both selection arguments.
        String wildcardQuery = "%" + userQuery + "%";
        return lixeDatabase.selectData("BOOKMARKS_LOCAL", new String[]{wildcardQuery, wildcardQuery}, false);
    }

    @Override
    protected void onPostExecute(Cursor searchCursor) {
        // An empty result shows a dialog and leaves the list as it was.
        if (searchCursor.getCount() > 0) {
            if (mainSearchListView.getAdapter() == null) {
                ArrayList<BookmarkObject> bookmarksData = new ArrayList<>();
                searchCursor.moveToFirst();
                while (!searchCursor.isAfterLast()) {
                    // Column indexes are looked up on each row; they are the same for every row of
                    // the cursor.
                    int serverIdColumn = searchCursor.getColumnIndex("SERVER_SIDE_ID");
                    int urlColumn = searchCursor.getColumnIndex("b_url");
                    int titleColumn = searchCursor.getColumnIndex("title");
                    int dateColumn = searchCursor.getColumnIndex("creation_date");
                    int parentColumn = searchCursor.getColumnIndex("parent_server_id");
                    int completeDateColumn = searchCursor.getColumnIndex("complete_date");
                    BookmarkObject newBookmark = new BookmarkObject(searchCursor.getLong(serverIdColumn), searchCursor.getString
                            (titleColumn), searchCursor.getString(urlColumn), searchCursor.getString(dateColumn), searchCursor.getLong
                            (parentColumn), searchCursor.getString(completeDateColumn));
                    bookmarksData.add(newBookmark);
                    searchCursor.moveToNext();
                }
                BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(mContext, bookmarksData, fragmentManager, mainSearchListView);
                mainSearchListView.setAdapter(bookmarksAdapter);
            }
            else {
                ((BookmarksAdapter) mainSearchListView.getAdapter()).refilleFromDb(searchCursor, false);
            }
        }
        else {
            LixeGenericDialog nothingDialog = new LixeGenericDialog("Your search did not match any bookmarks");
            nothingDialog.show(fragmentManager, "LixeGenericDialog");
        }
        // Closed after the adapter has read it, on both the match and the no-match path.
        searchCursor.close();
        // Closes the connection that the constructor opened.
        if (lixeDatabase != null) {
            if (lixeDatabase.isOpen()) {
                lixeDatabase.close();
            }
        }
    }
}
