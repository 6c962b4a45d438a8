/*
 * Confirms and sends the deletion of one bookmark or of a batch of bookmark ids. The caller passes
 * the list view, row position, bookmark and an optional id array through the constructor.
 * onCreateDialog builds the dialog, and the delete click turns those fields into a JSON request
 * posted by LixeGlobalPostTask, together with the dialog, list and position. Without a network
 * connection the delete click does nothing.
 */
package co.evdalix.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.evdalix.android.R;
import co.evdalix.android.asynctasks.LixeGlobalPostTask;
import co.evdalix.android.utils.BookmarkObject;
import co.evdalix.android.utils.LixeToast;
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LixeDeleteDialog extends  DialogFragment {
	protected ListView mainListView;
	protected int position;
	protected BookmarkObject currentBookmark;
	/**
	 * When non-null this array is sent as is and currentBookmark's id is ignored.
	 */
	protected JSONArray jsonIds;
	
	public LixeDeleteDialog(ListView listView, int pos, BookmarkObject bookData, JSONArray jsonIds){
		super();
		this.mainListView = listView;
		this.position = pos;
		this.currentBookmark = bookData;
		this.jsonIds = jsonIds;
	}

	/**
	 * Used when the framework recreates the fragment; every field stays null or zero, which
	 * onCreateDialog checks for.
	 */
	public LixeDeleteDialog(){ //default constructor
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// Recreated by the system through the default constructor, the dialog no longer has the
		// list it was opened for, so it closes instead of showing.
		if (mainListView == null) {
			// Turning off showsDialog before returning null keeps the fragment from trying to show
			// a dialog that does not exist.
			setShowsDialog(false);
			dismiss();
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		View layout = getActivity().getLayoutInflater().inflate(R.layout.delete_dialog_layout, null);
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(layout);
		final AlertDialog dialog = builder.create();
		Button cancelButton = (Button) layout.findViewById(R.id.delete_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final TextView textView = (TextView) layout.findViewById(R.id.delete_message);
		Button deleteButton = (Button) layout.findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					try {
						JSONObject jsonParams = new JSONObject();
						JSONArray jsonArray;
						if(jsonIds != null) jsonArray = jsonIds;
						else { //just delete the single selected bookmark
							jsonArray = new JSONArray();
							// A single id is sent as a one-element string array, for example id 42
							// becomes ["42"].
							jsonArray.put(Long.toString(currentBookmark.getId()));
						}
						jsonParams.put("lixe_user", LixeUser.getCurrentUser(getActivity()));
						jsonParams.put("bookmarks_id", jsonArray);
						LixeToast lixeToast = new LixeToast(getString(R.string.bookmark_deleted),
								getActivity(),
								getActivity().getLayoutInflater(),
								getActivity().findViewById(R.id.toast_root_view));
						// Here the flag depends on whether the user's stored selection is
						// non-empty, not on whether jsonIds was passed.
						boolean openSelectedMode = false;
						if(LixeUser.getSelectedBookmarks(getActivity()).size() > 0) 
							openSelectedMode = true;
						// Of the three booleans after position, delete sets only the middle one;
						// the edit dialog sets the first and the move dialog the third.
						LixeGlobalPostTask deleteBookmarksTask = new LixeGlobalPostTask(getActivity(),
								NetworkUtils.DELETE_BOOKMARKS_URL,
								lixeToast,
								true,
								jsonParams,
								null,
								false,
								dialog,
								mainListView,
								position,
								false,
								true,
								false,
								null,
								openSelectedMode,
								false,
								null);
						// The message is replaced before the task starts so the dialog shows
						// progress while the request runs.
						textView.setText("DELETING BOOKMARK(S) ...");
						deleteBookmarksTask.execute();

					}catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return dialog;
	}
}
