/*
 * Fetches the user's folders and/or bookmarks from the API with a GET in the background and turns
 * the JSON array into views and local rows on the UI thread. Each item is sorted by its type
 * field: bookmarks become BookmarkObjects and all other items become FolderObjects placed at their
 * given position. Folders fill the spinner, are saved with LixeUser and written to FOLDERS_LOCAL,
 * and bookmarks fill the list and replace the selected folder's rows in BOOKMARKS_LOCAL. Any
 * failure in the request gives a null result, which shows an error dialog; in both cases the
 * refresh indicator is stopped and the database closed.
 */
package co.evdalix.android.asynctasks;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.Spinner;

import co.evdalix.android.R;
import co.evdalix.android.adapters.BookmarksAdapter;
import co.evdalix.android.adapters.SpinnerAdapter;
import co.evdalix.android.db.LixeDatabase;
import co.evdalix.android.dialogs.LixeGenericDialog;
import co.evdalix.android.utils.BookmarkObject;
import co.evdalix.android.utils.FolderObject;
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.NetworkUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for retrieving data from API server and placing it on main UI.
 */
public class RetrieveDataMainTask extends AsyncTask<Object, Void, JSONArray> {

    /**
     * JSON keys of a bookmark item; they have package access, unlike the keys below.
     */
    static final String COMPLETE_DATE_KEY = "complete_date", CREATION_DATE_KEY = "creation_date", TITLE_KEY = "title",
            URL_KEY = "url", PARENT_KEY = "parent_folder", ID_KEY = "bookmark_id";
    /**
     * Items whose type is not "bookmark" (ignoring case) are all read as folders with a count,
     * position and id.
     */
    private static final String TYPE_KEY = "type", BOOKMARK_TYPE = "bookmark", COUNT_KEY = "n_bookmarks", POS_KEY = "pos",
            FOLDER_ID_KEY = "folder_id";
    // Tag
    private static final String TAG = RetrieveDataMainTask.class.getSimpleName();
    protected Context mContext;
    protected Spinner mainUISpinner;
    protected ListView mainUIListView;
    protected FragmentManager fragmentManager;
    protected String selectedFolder;
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * Boxed flags unboxed in onPostExecute, so they must not be null.
     */
    protected Boolean wantFolders, wantBookmarks;
    /**
     * Opened only when wantFolders or wantBookmarks is true; otherwise it stays null and the null
     * checks skip all database work.
     */
    private LixeDatabase mDatabase;
    protected boolean isActionMode;

    public RetrieveDataMainTask() {
    }

    public RetrieveDataMainTask(Spinner mainUISpinner, ListView mainUIListView, Context mContext,
                                FragmentManager fragmentManager, String selectedFolder, SwipeRefreshLayout swipeRefresh, Boolean
                                        wantFolders, Boolean wantBookmarks, boolean isActionMode) {
        this.mainUISpinner = mainUISpinner;
        this.mainUIListView = mainUIListView;
        this.mContext = mContext;
        this.fragmentManager = fragmentManager;
        this.selectedFolder = selectedFolder;
        this.swipeRefresh = swipeRefresh;
        this.wantFolders = wantFolders;
        this.wantBookmarks = wantBookmarks;
        this.isActionMode = isActionMode;
    }

    /**
     * Running the HTTP GET for retrieving the data from API server.
     *
     * @param params Any parameters to be accepted.
     */
    @Override
    protected JSONArray doInBackground(Object... params) {
        // A new client per run, closed in the finally block on every path.
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
        try {
            // generate_api_lixe_url already encodes the user and folder values; a '|' or space
            // left in the URL would be escaped here as "%7C" or "%20".
            HttpGet httpGet = new HttpGet(NetworkUtils.generate_api_lixe_url(mContext, selectedFolder, wantFolders, wantBookmarks).replace
                    ("|", "%7C").replace(" ", "%20"));
            httpGet.setHeader("X-Requested-With", "XMLHttpRequest");
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 falls through to return null, which onPostExecute shows as
            // an error.
            if (statusCode == 200) {
                ResponseHandler<String> handler = new BasicResponseHandler();
                String jsonData = handler.handleResponse(response);
                // The body must be a top-level JSON array; an object or malformed text throws
                // JSONException and the task returns null.
                return new JSONArray(jsonData);
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            httpClient.close();
        }
        return null;
    }

    /**
     * Parse data and send parsed JSON over to a simple bookmark adapter, and retrieve folders.
     *
     * @param result List of data.
     */
    @Override
    protected void onPostExecute(JSONArray result) {
        if (result != null) {
            ArrayList<BookmarkObject> bookmarksArray = new ArrayList<>();
            ArrayList<FolderObject> foldersArray = new ArrayList<>();
            try {
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jsonItem = result.getJSONObject(i);
                    String itemType = jsonItem.getString(TYPE_KEY);
                    // The title is read before the type check, so an item without a title ends the
                    // parse.
                    String itemTitle = jsonItem.getString(TITLE_KEY);
                    if (itemType.equalsIgnoreCase(BOOKMARK_TYPE)) {
                        String itemUrl = jsonItem.getString(URL_KEY);
                        String itemDate = jsonItem.getString(CREATION_DATE_KEY);
                        String itemCompleteDate = jsonItem.getString(COMPLETE_DATE_KEY);
                        long itemId = jsonItem.getLong(ID_KEY);
                        long parentId = jsonItem.getLong(PARENT_KEY);
                        bookmarksArray.add(new BookmarkObject(itemId, itemTitle, itemUrl, itemDate, parentId, itemCompleteDate));
                    }
                    else {
                        int itemCount = jsonItem.getInt(COUNT_KEY);
                        int itemPos = jsonItem.getInt(POS_KEY);
                        long folderId = jsonItem.getLong(FOLDER_ID_KEY);
                        // The folder is inserted at its "pos" index: positions 0, 1, 2 in order
                        // give that order, 0 then 0 puts the second before the first, and a pos
                        // above the current size throws IndexOutOfBoundsException.
                        foldersArray.add(itemPos, new FolderObject(folderId, itemTitle, itemCount));
                    }
                }
            }
            catch (JSONException e) {
                // On any parse error the loop stops, and the items parsed so far are still shown
                // and stored below.
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (wantFolders || wantBookmarks) {
                mDatabase = new LixeDatabase(mContext);
                mDatabase.open();
            }
            if (wantFolders) {
                // The first load creates the spinner adapter; later loads refill it.
                if (mainUISpinner.getAdapter() == null) {
                    SpinnerAdapter spinnerAdapter = new SpinnerAdapter(mContext, foldersArray);
                    mainUISpinner.setAdapter(spinnerAdapter);
                }
                else {
                    ((SpinnerAdapter) mainUISpinner.getAdapter()).refille(foldersArray);
                }
                LixeUser.saveUserFolders(mContext, foldersArray);
                if (mDatabase != null) {
                    mDatabase.insertData("FOLDERS_LOCAL", foldersArray, false);
                }
            }
            if (wantBookmarks) {
                // The existing list adapter is refilled only on a combined fetch; a bookmarks-only
                // fetch always builds a new adapter.
                if (mainUIListView.getAdapter() != null && wantFolders) {
                    ((BookmarksAdapter) mainUIListView.getAdapter()).refilleAfterRefresh(bookmarksArray, isActionMode);
                }
                else {
                    BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(mContext, bookmarksArray, fragmentManager,
                            mainUIListView);
                    mainUIListView.setAdapter(bookmarksAdapter);
                }
                if (mDatabase != null) {
                    String selectedFolderId;
                    // "bookmarks" in any case maps to folder id "0"; any other name is looked up
                    // in the local folders table, which on a combined fetch was just written
                    // above.
                    if (selectedFolder.equalsIgnoreCase("bookmarks")) {
                        selectedFolderId = "0";
                    }
                    else {
                        selectedFolderId = Long.toString(mDatabase.selectFolderByName(new String[]{selectedFolder}).getId());
                    }
                    // The folder's local bookmarks are deleted before the insert, so its rows end
                    // up matching the server's list.
                    mDatabase.deleteFolderBookmarks(new String[]{selectedFolderId});
                    mDatabase.insertData("BOOKMARKS_LOCAL", bookmarksArray, false);
                }
            }
        }
        else {
            LixeGenericDialog.showErrorDialog(R.string.lixe_error_message, fragmentManager, mContext);
        }
        // The refresh indicator is stopped on success and on failure alike.
        if (swipeRefresh != null) {
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);
        }
        // Reached on both paths; on the null path mDatabase is only non-null if it was set
        // earlier.
        if (mDatabase != null) {
            if (mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }
}
