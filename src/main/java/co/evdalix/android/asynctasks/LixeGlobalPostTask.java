/*
 * Sends one POST request to the API in the background and then mirrors the outcome on the UI
 * thread, both in the local database and in the views it was given. The body is either a UTF-8
 * form built from hashParams or a JSON string from jsonData. doInBackground returns true only for
 * a 200 status, and for new links and new folders it keeps the response body in fields that
 * onPostExecute reads afterwards. onPostExecute picks one path from the flags: a new link is
 * stored and the app returns to MainActivity, a new folder is stored and the spinner refilled, and
 * otherwise a move, edit or delete is applied to local bookmarks and the list adapter. A failed
 * request shows an error dialog instead.
 */
package co.evdalix.android.asynctasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.Spinner;

import co.evdalix.android.MainActivity;
import co.evdalix.android.R;
import co.evdalix.android.adapters.BookmarksAdapter;
import co.evdalix.android.adapters.SpinnerAdapter;
import co.evdalix.android.db.LixeDatabase;
import co.evdalix.android.dialogs.LixeGenericDialog;
import co.evdalix.android.utils.BookmarkObject;
import co.evdalix.android.utils.FolderObject;
import co.evdalix.android.utils.LixeToast;
import co.evdalix.android.utils.LixeUser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for posting data to the API.
 */
public class LixeGlobalPostTask extends AsyncTask<Object, Void, Boolean> {

    private static final String TAG = LixeGlobalPostTask.class.getSimpleName();
    protected Context mContext;
    protected String mURL;
    protected boolean sendJSON;
    protected JSONObject jsonData;
    protected HashMap<String, String> hashParams;
    protected LixeToast successToast;
    /**
     * onPostExecute checks newLink before newFolder, and only when both are false does it look at
     * move, then edit, then delete, so if several flags are set only the first in that order takes
     * effect; multiple switches move and delete from the row at position to the ids saved by
     * LixeUser.
     */
    protected boolean newLink, edit, delete, move, multiple, newFolder;
    /**
     * Dismissed on success for folder and bookmark changes; when it is null the bookmark-change
     * path returns after the toast without touching the database or the list.
     */
    protected Dialog usedDialog;
    protected ListView mainListView;
    /**
     * Index in mainListView of the bookmark acted on; its id is read through getItemAtPosition,
     * and the index is also handed to the adapter's refill methods.
     */
    protected int position;
    protected BookmarkObject editedBookmark;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter only after
     * the former has returned, so the value is in place when it is read.
     */
    private JSONObject newLinkBody;
    /**
     * Response of a new-folder request split at runs of '|': element 0 is parsed as the folder's
     * server id and element 1 is its name, e.g. "12|work" gives ["12", "work"] and then
     * FolderObject(12, "Work", 0).
     */
    private String[] newFolderBodyArray;
    protected Spinner choicesSpinner;

    /**
     * Leaves every field null, false or 0, so sendJSON is false and hashParams is null unless they
     * are set before execute.
     */
    public LixeGlobalPostTask() {
    }

    /**
     * Instantiate a global POST task for sending data to the API.
     *
     * @param mContext       App Context.
     * @param mURL           URL for doing the POST request.
     * @param successToast   Toast shown when the request succeeds.
     * @param sendJSON       Whether or not to send as JSON (String Entity) or Map.
     * @param jsonData       JSON data to be sent if sendJSON is TRUE.
     * @param hashParams     Map data to be sent if sendJSON is FALSE.
     * @param newLink        Whether or not a new link is sent.
     * @param usedDialog     The dialog used to display forms.
     * @param mainListView   Main list view.
     * @param position       Selected position of element.
     * @param edit           Whether or not to send for edit.
     * @param delete         Whether or not to send for deletion.
     * @param move           Whether or not to send for moving.
     * @param editedBookmark Bookmark edited.
     * @param multiple       Whether or not to send for multiple use.
     * @param newFolder      Whether or not a new folder is sent; the response is split into id and name.
     * @param choicesSpinner Spinner for choosing folders.
     */
    public LixeGlobalPostTask(Context mContext, String mURL, LixeToast successToast, boolean sendJSON, JSONObject jsonData,
                              HashMap<String, String> hashParams, boolean newLink, Dialog usedDialog, ListView
                                      mainListView, int position, boolean edit, boolean delete, boolean move, BookmarkObject editedBookmark,
                              boolean multiple, boolean newFolder, Spinner choicesSpinner) {
        // Only references are stored. mContext must be an ActionBarActivity, because onPostExecute
        // casts it for the progress bar and the error dialog, and an Activity for goToMain on
        // older versions.
        this.mContext = mContext;
        this.mURL = mURL;
        this.successToast = successToast;
        this.sendJSON = sendJSON;
        this.jsonData = jsonData;
        this.hashParams = hashParams;
        this.newLink = newLink;
        this.usedDialog = usedDialog;
        this.mainListView = mainListView;
        this.position = position;
        this.edit = edit;
        this.delete = delete;
        this.move = move;
        this.editedBookmark = editedBookmark;
        this.multiple = multiple;
        this.newFolder = newFolder;
        this.choicesSpinner = choicesSpinner;
    }

    /**
     * Do the POST request of data.
     */
    @Override
    protected Boolean doInBackground(Object... params) {
        // Stays false unless the server answers 200; any other status, a new link's body that is
        // not JSON, or an IOException makes onPostExecute take the error path.
        boolean request_state = false;
        // A new client is made for each run, with the system http.agent property as user agent,
        // and the finally block closes it.
        AndroidHttpClient client = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
        try {
            HttpPost httpPost = new HttpPost(mURL);
            // Sent with both body types; with JSON the Content-Type header is also set after the
            // entity.
            httpPost.setHeader("X-Requested-With", "XMLHttpRequest");
            if (!sendJSON) {
                ArrayList<NameValuePair> httpParams = new ArrayList<>();
                // Pairs are added in the HashMap's iteration order, not in the order the caller
                // put them.
                Set<String> keySet = hashParams.keySet();
                for (String key : keySet) {
                    httpParams.add(new BasicNameValuePair(key, hashParams.get(key)));
                }
                httpPost.setEntity(new UrlEncodedFormEntity(httpParams, HTTP.UTF_8));
            }
            else {
                StringEntity jsonEntity = new StringEntity(jsonData.toString(), HTTP.UTF_8);
                httpPost.setEntity(jsonEntity);
                httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
            }
            // A network failure throws IOException here, which is caught below and leaves
            // request_state false.
            HttpResponse httpResponse = client.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success, so a 201 or 204 answer goes down the error path.
            if (statusCode == 200) {
                if (newLink || newFolder) {
                    // The body is read only when a later step needs it; requests with neither flag
                    // never consume the entity.
                    ResponseHandler<String> handler = new BasicResponseHandler();
                    if (newLink) {
                        try {
                            newLinkBody = new JSONObject(handler.handleResponse(httpResponse));
                        }
                        catch (JSONException e) {
                            // A body that is not valid JSON makes the request count as failed.
                            e.printStackTrace();
                            return false;
                        }
                    }
                    else if (newFolder) {
                        // The "[|]+" pattern treats consecutive pipes as one separator and split
                        // drops trailing empty strings, so "7||Recipes|" gives ["7", "Recipes"].
                        newFolderBodyArray = handler.handleResponse(httpResponse).split("[|]+");
                    }
                }
                // Reached for every 200 response, including requests whose body is never read.
                request_state = true;
            }
        }
        catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException is a subclass of IOException, so it has to be caught
            // first; both cases only log and return false.
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Runs on the early return false for a bad JSON body as well.
            client.close();
        }
        return request_state;
    }

    /**
     * On successful POST, makes a toast of success.
     *
     * @param result respective boolean for request state.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        // The indeterminate progress bar is hidden for new links on success and on failure alike.
        if (newLink) {
            ((ActionBarActivity) mContext).setSupportProgressBarIndeterminateVisibility(false);
        }
        if (result) {
            // Shown for every successful request before the branch, including when the bookmark
            // path later returns because usedDialog is null.
            successToast.getToast().show();
            if (newLink) {
                LixeDatabase lixeDatabase = new LixeDatabase(mContext);
                lixeDatabase.open();
                ArrayList<BookmarkObject> dbData = new ArrayList<>();
                try {
                    // If any key is missing, the JSONException leaves dbData empty, the insert
                    // gets an empty list and the app still goes to MainActivity.
                    dbData.add(new BookmarkObject(newLinkBody.getLong("bookmark_id"), newLinkBody.getString("title"),
                            newLinkBody.getString("url"), newLinkBody.getString("creation_date"), newLinkBody.getLong("parent_folder"),
                            newLinkBody.getString("complete_date")));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                lixeDatabase.insertData("BOOKMARKS_LOCAL", dbData, false);
                lixeDatabase.close();
                goToMain();
            }
            else if (newFolder) {
                // With a null dialog the folder is created on the server but nothing local
                // changes, apart from the toast.
                if (usedDialog != null) {
                    usedDialog.dismiss();
                    LixeDatabase lixeDatabase = new LixeDatabase(mContext);
                    if (!lixeDatabase.isOpen()) {
                        lixeDatabase.open();
                    }
                    ArrayList<FolderObject> newFolders = new ArrayList<>();
                    ArrayList<FolderObject> newFoldersArray = new ArrayList<>();
                    // capitalizeFully lowercases and then capitalises each word, e.g. "my LINKS"
                    // becomes "My Links"; a new folder starts with a count of 0.
                    newFolders.add(new FolderObject(Long.parseLong(newFolderBodyArray[0]),
                            WordUtils.capitalizeFully(newFolderBodyArray[1]), 0));
                    lixeDatabase.insertData("FOLDERS_LOCAL", newFolders, true);
                    // Rows are read back from FOLDERS_LOCAL after the insert, and each becomes a
                    // FolderObject for the saved folder list and the spinner.
                    Cursor cursor = lixeDatabase.selectData("FOLDERS_LOCAL", null, false);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Column indexes are looked up once, before the loop walks the rows.
                        int serverSideIdColumnIndex = cursor.getColumnIndex("SERVER_SIDE_ID");
                        int folderNameColumnIndex = cursor.getColumnIndex("folder_name");
                        int amountColumnIndex = cursor.getColumnIndex("b_amount");
                        while (!cursor.isAfterLast()) {
                            newFoldersArray.add(new FolderObject(cursor.getLong(serverSideIdColumnIndex), cursor.getString
                                    (folderNameColumnIndex), cursor.getInt(amountColumnIndex)));
                            cursor.moveToNext();
                        }
                        // Only reached when the cursor has rows; with an empty cursor neither the
                        // saved folders nor the spinner change.
                        LixeUser.saveUserFolders(mContext, newFoldersArray);
                        if (choicesSpinner != null) {
                            // A spinner with no adapter gets a new one; otherwise the existing
                            // adapter is refilled in place.
                            if (choicesSpinner.getAdapter() == null) {
                                SpinnerAdapter foldersAdapter = new SpinnerAdapter(mContext, newFoldersArray);
                                choicesSpinner.setAdapter(foldersAdapter);
                            }
                            else {
                                ((SpinnerAdapter) choicesSpinner.getAdapter()).refille(newFoldersArray);
                            }
                        }
                    }
                    // Closed whether or not the cursor had rows.
                    cursor.close();
                    if (lixeDatabase.isOpen()) {
                        lixeDatabase.close();
                    }
                }
            }
            else {
                if (usedDialog == null) {
                    return;
                }
                usedDialog.dismiss();
                // Computed before the branch, so position must index a BookmarkObject in the list
                // even in multiple mode, where only the selected ids are used.
                String currentId = Long.toString(((BookmarkObject) mainListView.getItemAtPosition(position)).getId());
                LixeDatabase lixeDatabase = new LixeDatabase(mContext);
                if (!lixeDatabase.isOpen()) {
                    lixeDatabase.open();
                }
                Set<String> selectedItems = null;
                // Loaded only in multiple mode; it stays null otherwise and is read only inside
                // the multiple branches.
                if (multiple) {
                    selectedItems = LixeUser.getSelectedBookmarks(mContext);
                }
                if (move) {
                    try {
                        ContentValues values = new ContentValues();
                        // move_to is read from jsonData, so a move needs jsonData set; "bookmarks"
                        // in any case becomes parent "0", e.g. "Bookmarks" gives "0" and "42"
                        // stays "42".
                        String newParentString = jsonData.getString("move_to");
                        String newParent;
                        if (newParentString.equalsIgnoreCase("bookmarks")) {
                            newParent = "0";
                        }
                        else {
                            newParent = newParentString;
                        }
                        values.put("parent_server_id", newParent);
                        if (multiple) {
                            // Copies the selected id set into an array in its iteration order for
                            // updateData.
                            String[] itemsIds = new String[selectedItems.size()];
                            int i = 0;
                            for (String item : selectedItems) {
                                itemsIds[i] = item;
                                i++;
                            }
                            lixeDatabase.updateData("BOOKMARKS_LOCAL", itemsIds, values);
                        }
                        else {
                            lixeDatabase.updateData("BOOKMARKS_LOCAL", new String[]{currentId}, values);
                        }
                    }
                    catch (JSONException e) {
                        // If move_to is missing nothing is updated locally, but the finally block
                        // still refills the adapter.
                        e.printStackTrace();
                    }
                    finally {
                        ((BookmarksAdapter) mainListView.getAdapter()).refilleMove(position, multiple);
                    }
                }
                else if (edit) {
                    try {
                        ContentValues values = new ContentValues();
                        // Only the title is written locally; the adapter gets the whole
                        // editedBookmark in the finally block.
                        values.put("title", editedBookmark.getBookmarkTitle());
                        lixeDatabase.updateData("BOOKMARKS_LOCAL", new String[]{currentId}, values);
                    }
                    finally {
                        ((BookmarksAdapter) mainListView.getAdapter()).refilleEdit(position, editedBookmark);
                    }
                }
                else if (delete) {
                    try {
                        if (multiple) {
                            String[] itemsIds = new String[selectedItems.size()];
                            int i = 0;
                            for (String item : selectedItems) {
                                itemsIds[i] = item;
                                i++;
                            }
                            lixeDatabase.deleteData("BOOKMARKS_LOCAL", itemsIds);
                        }
                        else {
                            // The finally block then refills the adapter with refilleMove, the
                            // same call used after a move.
                            lixeDatabase.deleteData("BOOKMARKS_LOCAL", new String[]{currentId});
                        }
                    }
                    finally {
                        ((BookmarksAdapter) mainListView.getAdapter()).refilleMove(position, multiple);
                    }
                }
                // Closes the database opened above for move, edit and delete alike.
                if (lixeDatabase.isOpen()) {
                    lixeDatabase.close();
                }
            }
        }
        else {
            LixeGenericDialog dialog;
            // A failed new link shows the invalid-link message and leaves any form dialog open;
            // every other failure dismisses usedDialog first.
            if (newLink) {
                dialog = new LixeGenericDialog(mContext.getString(R.string.invalid_link_string));
            }
            else {
                if (usedDialog != null) {
                    usedDialog.dismiss();
                }
                dialog = new LixeGenericDialog(mContext.getString(R.string.lixe_error_message));
            }
            // The dialog needs the support fragment manager, so mContext must be an
            // ActionBarActivity here too.
            dialog.show(((ActionBarActivity) mContext).getSupportFragmentManager(), "LixeGenericDialog");
        }
    }

    private void goToMain() {
        // Above GINGERBREAD_MR1 means API 11 or later, where FLAG_ACTIVITY_CLEAR_TASK exists. That flag
        // only takes effect together with FLAG_ACTIVITY_NEW_TASK; together they leave MainActivity
        // as the only activity in the task.
        boolean usesHoneycombOrLater = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
        Intent intent = new Intent(mContext, MainActivity.class);
        if (usesHoneycombOrLater) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Without CLEAR_TASK on older versions only the calling activity is finished after the
        // start.
        mContext.startActivity(intent);
        if (!usesHoneycombOrLater) {
            ((Activity) mContext).finish();
        }
    }
}
