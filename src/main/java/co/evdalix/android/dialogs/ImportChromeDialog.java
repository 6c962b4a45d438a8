/*
 * Reads the device's Chrome bookmarks through the browser content provider and uploads them as a
 * single JSON body tagged with the current user and one chosen folder name. onCreateDialog
 * inflates the layout, fills the spinner with the user's folders and wires the two buttons. All
 * the import work happens in the import button's click handler, which queries the provider, builds
 * the JSON and starts an UpdateBookmarksTask. That task also receives the dialog.
 */
package co.evdalix.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import co.evdalix.android.R;
import co.evdalix.android.adapters.SpinnerAdapter;
import co.evdalix.android.asynctasks.UpdateBookmarksTask;
import co.evdalix.android.utils.FolderObject;
import co.evdalix.android.utils.LixeUser;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportChromeDialog extends DialogFragment {

	/**
	 * Set in onCreateDialog and read later by the import click handler, so onCreateDialog must run
	 * before any click.
	 */
	protected Context mContext;
	protected String cUser;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		mContext = getActivity();
		cUser = LixeUser.getCurrentUser(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Get the layout inflater
		View layout = LayoutInflater.from(mContext).inflate(R.layout.import_dialog_layout, null);
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(layout);
		final AlertDialog dialog = builder.create();
		
		Button cancelButton = (Button) layout.findViewById(R.id.import_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		final Spinner foldersSpinner = (Spinner) layout.findViewById(R.id.import_spinner);
		ArrayList<FolderObject> foldersArray = LixeUser.getUserFolders(mContext);
		SpinnerAdapter adapter = new SpinnerAdapter(mContext, foldersArray);
		foldersSpinner.setAdapter(adapter);
		final TextView titleDialog = (TextView) layout.findViewById(R.id.import_dialog_title);
		Button importButton = (Button) layout.findViewById(R.id.import_button);
		importButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FolderObject cFolder = (FolderObject) foldersSpinner.getSelectedItem();
				String selectedFolder = cFolder.getName();
				Uri chromeUri = Uri.parse("content://com.android.chrome.browser/bookmarks");		
				String[] bookmarksProp = {"title", "url"};
				// Restricts the query to rows whose bookmark column is 1, so only rows flagged as
				// bookmarks are imported.
				String selectBookmarks = "bookmark = 1";	
				Cursor chromeCursor = mContext.getContentResolver().query(chromeUri, bookmarksProp, 
						selectBookmarks, null, null);
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// below is skipped and an empty bookmark array is sent.
				chromeCursor.moveToFirst();
				try {
					JSONObject saveHttpJSONObject = new JSONObject();
					JSONArray bookmarksData = new JSONArray();
					JSONArray emptyArray = new JSONArray();
					// The body always carries an empty bookmark_single_page array next to the real
					// list in c_bookmarks_data.
					saveHttpJSONObject.put("bookmark_single_page", emptyArray);
					saveHttpJSONObject.put("c_user_id", cUser);
					while(!chromeCursor.isAfterLast()){
						JSONObject bookmarkJSONObject = new JSONObject();
						// Column indexes are looked up on every row; the projection above fixes
						// them to title and url.
						int titleIndex = chromeCursor.getColumnIndex("title");
						int urlIndex = chromeCursor.getColumnIndex("url");
						String title = chromeCursor.getString(titleIndex);
						String url = chromeCursor.getString(urlIndex);
						bookmarkJSONObject.put("b_url", url);
						// A null or whitespace-only title falls back to the url, so an entry with
						// title "  " is sent with b_title equal to its b_url.
						if(title == null || title.trim().length() == 0) title = url;
						bookmarkJSONObject.put("b_title", title);
						// Every imported bookmark gets the same folder name, the one selected in
						// the spinner when the button was pressed.
						bookmarkJSONObject.put("parent_folder", selectedFolder);
						bookmarksData.put(bookmarkJSONObject);
						chromeCursor.moveToNext();
					}
					saveHttpJSONObject.put("c_bookmarks_data", bookmarksData);
					StringEntity entity = new StringEntity(saveHttpJSONObject.toString(), "UTF-8");
					// The count comes from the cursor, not the JSON array. For example, 1 row
					// gives "IMPORTING 1 CHROME BOOKMARK..." and 3 rows give "...BOOKMARKS...".
					// Zero rows also keep the singular form.
					int nBookmarks = chromeCursor.getCount();
					String progressText = "BOOKMARK";
					if(nBookmarks > 1) progressText += "S";
					titleDialog.setText("IMPORTING " + Integer.toString(nBookmarks) + " CHROME " + progressText + "..." );
					UpdateBookmarksTask updateBookmarksTask = 
							new UpdateBookmarksTask( mContext, entity, dialog);
					updateBookmarksTask.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed whether building or starting the task succeeded or
					// threw; the task only holds the finished string entity.
					chromeCursor.close();
				}
			}
		});
		return dialog;
	}
	
}
