/*
 * Moves one bookmark, or a batch of bookmark ids, into a folder chosen from a spinner of the
 * user's folders. onCreateDialog builds the dialog and wires the buttons. The move click rejects a
 * destination equal to the currently selected folder, checks the network and calls
 * sendMoveRequest. That method builds the JSON body and starts a LixeGlobalPostTask with the
 * dialog, list and position.
 */
package co.evdalix.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.evdalix.android.R;
import co.evdalix.android.adapters.SpinnerAdapter;
import co.evdalix.android.asynctasks.LixeGlobalPostTask;
import co.evdalix.android.utils.FolderObject;
import co.evdalix.android.utils.LixeToast;
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LixeMoveDialog extends DialogFragment {

	/**
	 * Used only when jsonIds is null, as the single bookmark to move.
	 */
	protected long currentId;
	protected ListView mainListView;
	protected int position;
	protected JSONArray jsonIds;

	public LixeMoveDialog(){ //default constructor
		super();
	}

	public LixeMoveDialog(long currentId, int pos, ListView listView, JSONArray jsonIds){
		super();
		this.currentId = currentId;
		this.mainListView = listView;
		this.position = pos;
		this.jsonIds = jsonIds;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// Recreated by the system through the default constructor, the dialog no longer has the
		// list it was opened for, so it closes instead of showing.
		if (mainListView == null) {
			setShowsDialog(false);
			dismiss();
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		final View layout = getActivity().getLayoutInflater().inflate(R.layout.move_dialog_layout, null);
		final Spinner moveSpinner = (Spinner) layout.findViewById(R.id.move_spinner);
		final TextView textView = (TextView) layout.findViewById(R.id.move_dialog_title);

		SpinnerAdapter moveAdapter = new SpinnerAdapter(getActivity(), LixeUser.getUserFolders(getActivity()));
		moveSpinner.setAdapter(moveAdapter);
		builder.setView(layout);

		final AlertDialog dialog = builder.create();
		Button moveButton = (Button) layout.findViewById(R.id.move_button);
		moveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FolderObject destinationFolder = (FolderObject) moveSpinner.getSelectedItem();
				String selectedFolder = destinationFolder.getName();
				// Folder names are compared ignoring case against the user's selected folder; a
				// match shows a message and sends nothing.
				if(!selectedFolder.equalsIgnoreCase(LixeUser.getSelectedFolder(getActivity()))){
					try {
						if(NetworkUtils.isNetworkAvailable(getActivity())){
							// The text changes before sendMoveRequest runs, so if building the
							// request throws, the dialog still reads as moving.
							textView.setText("MOVING BOOKMARK(S) ...");
							sendMoveRequest(destinationFolder.getId(), dialog);
						}
						else
							LixeGenericDialog.showErrorDialog(R.string.no_network_string, getActivity().getSupportFragmentManager(), getActivity());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				else{
					textView.setText("YOU NEED A DIFFERENT FOLDER");
				}
			}
		});
		
		Button cancelButton = (Button) layout.findViewById(R.id.move_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Builds the move body from either jsonIds or currentId and the destination folder id, then
	 * starts the post task.
	 */
	private void sendMoveRequest(long folderId, Dialog dialog) throws JSONException {
		JSONArray jsonArray; //array containing bookmark/s to move
		boolean openSelectedMode = false;
		if(jsonIds != null) {
			jsonArray = jsonIds;
			// Unlike the delete dialog, selected mode here follows only from a batch of ids having
			// been passed.
			openSelectedMode = true;
		}
		else { //just move the single selected bookmark
			jsonArray = new JSONArray();
			jsonArray.put(Long.toString(currentId));
		}
		JSONObject jsonItem = new JSONObject();
		jsonItem.put("bookmarks_to_move", jsonArray);
		// Folder id 0 is sent as the literal name "Bookmarks"; any other id is sent as a decimal
		// string, for example 17 becomes "17".
		if(folderId == 0)
			jsonItem.put("move_to", "Bookmarks");
		else jsonItem.put("move_to", Long.toString(folderId));
		// The user is sent under json_lixe_user here, while delete and edit use lixe_user.
		jsonItem.put("json_lixe_user", LixeUser.getCurrentUser(getActivity()));
		LixeToast lixeToast = new LixeToast(getString(R.string.bookmark_moved),
				getActivity(),
				getActivity().getLayoutInflater(),
				getActivity().findViewById(R.id.toast_root_view));
		// Of the three booleans after position, move sets only the third.
		LixeGlobalPostTask moveBookmarkTask = new LixeGlobalPostTask(getActivity(),
				NetworkUtils.MOVE_BOOKMARKS_URL,
				lixeToast,
				true,
				jsonItem,
				null,
				false,
				dialog,
				mainListView,
				position, 
				false,
				false,
				true,
				null,
				openSelectedMode,
				false,
				null);
		moveBookmarkTask.execute();
	}
}
