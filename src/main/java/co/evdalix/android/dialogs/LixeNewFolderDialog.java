/*
 * Asks for a folder name and posts a request to create that folder for the current user.
 * onCreateDialog builds the dialog. The create click checks the network and the name length, then
 * starts a LixeGlobalPostTask with form-style parameters and the spinner given to the constructor.
 */
package co.evdalix.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.evdalix.android.R;
import co.evdalix.android.asynctasks.LixeGlobalPostTask;
import co.evdalix.android.utils.LixeToast;
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.NetworkUtils;

import java.util.HashMap;

public class LixeNewFolderDialog extends DialogFragment {

	/**
	 * Handed to the post task as its last argument; it is null when the dialog came through the
	 * default constructor.
	 */
	protected Spinner choicesSpinner;

	public LixeNewFolderDialog(Spinner sp){
		super();
		choicesSpinner = sp;
	}

	/**
	 * Unlike the other dialogs here, a recreated instance is not closed early, so the task is
	 * created with a null spinner.
	 */
	public LixeNewFolderDialog(){//default constructor
		super();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		View layout = getActivity().getLayoutInflater().inflate(R.layout.new_folder_dialog_layout, null);
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(layout);
		final Dialog dialog = builder.create();
		
		final TextView textView = (TextView) layout.findViewById(R.id.dialog_title);
		final EditText newFolderNameInput = (EditText) layout.findViewById(R.id.new_folder_input);
		Button cancelButton = (Button) layout.findViewById(R.id.new_folder_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button createFolderButton = (Button) layout.findViewById(R.id.create_folder_button);
		createFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					String newFolderName = newFolderNameInput.getText().toString().trim();
					// The trimmed name must be 1 to 20 characters; a 21-character name, or one of
					// only spaces, shows the error text and keeps the dialog open.
					if(newFolderName.isEmpty() || newFolderName.length() > 20) textView.setText(getString(R.string.folder_name_error));
					else{
						// This request sends its parameters as a string map in the sixth argument,
						// while the JSON slot is null and the flag before it is false.
						HashMap<String, String> newFolderMap = new HashMap<String, String>();
						newFolderMap.put("user_id", LixeUser.getCurrentUser(getActivity()));
						newFolderMap.put("new_folder_name", newFolderName);
						LixeToast lixeToast = new LixeToast(getString(R.string.folder_created),
								getActivity(),
								getActivity().getLayoutInflater(),
								getActivity().findViewById(R.id.toast_root_view));
						// No list is involved, so the list is null and position is 0; the boolean
						// just before the spinner is true only in this dialog.
						LixeGlobalPostTask newFolderTask = new LixeGlobalPostTask(getActivity(),
								NetworkUtils.CREATE_FOLDER_URL,
								lixeToast,
								false,
								null,
								newFolderMap,
								false,
								dialog,
								null,
								0,
								false,
								false,
								false,
								null,
								false,
								true,
								choicesSpinner);
						textView.setText("CREATING NEW FOLDER ...");
						newFolderTask.execute();
					}
				}
				else LixeGenericDialog.showErrorDialog(R.string.no_network_string, getActivity().getSupportFragmentManager(), getActivity());
			}
		});
		return dialog;
	}
}
