/*
 * Lets the user rename one bookmark and posts the new title to the server. The constructor
 * supplies the bookmark, its row position and the list view. onCreateDialog pre-fills the input
 * with the current title. The edit click sends a request only when the network is up and the
 * trimmed input differs from the old title, passing the task a copy of the bookmark with the new
 * title.
 */
package co.evdalix.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.evdalix.android.R;
import co.evdalix.android.asynctasks.LixeGlobalPostTask;
import co.evdalix.android.utils.BookmarkObject;
import co.evdalix.android.utils.LixeToast;
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LixeEditDialog extends DialogFragment {
	private static final String TAG = LixeEditDialog.class.getSimpleName();
	protected BookmarkObject currentBookmark;
	protected ListView mainListView;
	protected int position;

	public LixeEditDialog(BookmarkObject currentBookmark, int position, ListView listView){
		super();
		this.currentBookmark = currentBookmark;
		this.mainListView = listView;
		// The position and list are handed to the post task, which receives them alongside the
		// edited bookmark.
		this.position = position;
	}

	public LixeEditDialog(){//default constructor
		super();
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
		// Get the layout inflater
		View layout = getActivity().getLayoutInflater().inflate(R.layout.edit_dialog_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(layout);
		final EditText editTextLink = (EditText) layout.findViewById(R.id.edit_link_input);
		final TextView textView = (TextView) layout.findViewById(R.id.dialog_title);
		// Pre-filling with the stored title is what lets the comparison in the click handler
		// detect an unchanged name.
		editTextLink.setText(currentBookmark.getBookmarkTitle(), TextView.BufferType.EDITABLE);
		final AlertDialog dialog = builder.create();

		Button cancelButton = (Button) layout.findViewById(R.id.edit_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button editButton = (Button) layout.findViewById(R.id.edit_button);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					String link = editTextLink.getText().toString().trim();
					// The input is trimmed and compared ignoring case, so changing "news" to
					// "News" counts as the same title and nothing is sent.
					if(!link.equalsIgnoreCase(currentBookmark.getBookmarkTitle())){
						try {
							JSONObject jsonParams = new JSONObject();
							jsonParams.put("lixe_user", LixeUser.getCurrentUser(getActivity()));
							jsonParams.put("new_title", link);
							// The id is sent as a decimal string, matching how the delete and move
							// dialogs send ids.
							jsonParams.put("bookmark_id", Long.toString(currentBookmark.getId()));
							// Copies every field of the current bookmark except the title, which
							// becomes the trimmed input.
							BookmarkObject editedBookmark = new BookmarkObject(currentBookmark.getId(), 
									link, currentBookmark.getUrl(), currentBookmark.getBookmarkDate(), 
									currentBookmark.getParent(), currentBookmark.getCompleteDate());
							LixeToast lixeToast = new LixeToast(getString(R.string.bookmark_edited),
									getActivity(),
									getActivity().getLayoutInflater(),
									getActivity().findViewById(R.id.toast_root_view));
							// Of the three booleans after position, edit sets only the first, and
							// editedBookmark is passed in the slot the other dialogs leave null.
							LixeGlobalPostTask editBookmarkTask = new LixeGlobalPostTask(getActivity(),
									NetworkUtils.EDIT_BOOKMARK_URL,
									lixeToast,
									true,
									jsonParams,
									null,
									false,
									dialog,
									mainListView,
									position,
									true,
									false,
									false,
									editedBookmark,
									false,
									false,
									null);
							textView.setText("EDITING BOOKMARK(S) ...");
							editBookmarkTask.execute();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					else textView.setText(getString(R.string.same_title_string));
				} 
				else LixeGenericDialog.showErrorDialog(R.string.no_network_string, getActivity().getSupportFragmentManager(), getActivity());
			}
		});
		return dialog;
	}
}
