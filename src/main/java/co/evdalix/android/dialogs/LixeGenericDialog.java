package co.evdalix.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class LixeGenericDialog extends DialogFragment {
	protected String message;

	public LixeGenericDialog(String message){
		super();
		this.message = message;
	}

	public LixeGenericDialog(){ //default constructor
		super();
	}

	/**
	 * Shows the string resource messageId in a dialog with one button that closes it.
	 */
	public static void showErrorDialog(int messageId, FragmentManager fragmentManager, Context mContext){
		LixeGenericDialog dialog = new LixeGenericDialog(mContext.getString(messageId));
		dialog.show(fragmentManager, "LixeGenericDialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		// A button without a listener closes the dialog
		builder.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}
}
