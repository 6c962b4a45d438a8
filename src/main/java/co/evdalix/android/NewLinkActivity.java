package co.evdalix.android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.evdalix.android.adapters.SpinnerAdapter;
import co.evdalix.android.asynctasks.LixeGlobalPostTask;
import co.evdalix.android.db.LixeDatabase;
import co.evdalix.android.dialogs.LixeGenericDialog;
import co.evdalix.android.dialogs.LixeNewFolderDialog;
import co.evdalix.android.utils.LixeToast;
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.NetworkUtils;

import java.util.HashMap;

public class NewLinkActivity extends ActionBarActivity {

	/**
	 * SDK_INT above GINGERBREAD_MR1 means API 11 or newer. There, CLEAR_TASK plus NEW_TASK starts
	 * the target in a fresh task, so the navigation code below calls finish() itself only on older
	 * versions.
	 */
	private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
	/**
	 * Sent as parent_folder until the spinner listener overwrites it with the chosen row's name.
	 */
	protected String folder_name = "bookmarks";
	protected EditText newLinkInput;
	protected Spinner newLinkSpinner;
	protected LixeDatabase lixeDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String c_user = LixeUser.getCurrentUser(this);
		// Window features must be requested before setContentView, or the progress indicator shown
		// on save would not be available.
		super.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.l_actionbar_icon);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.new_link_activity_tile));
		setContentView(R.layout.new_link_layout);

		lixeDatabase = new LixeDatabase(this);

		Intent receivedIntent = getIntent();

		newLinkSpinner = (Spinner) findViewById(R.id.new_spinner);

		// Without a logged-in user the folder list is not loaded and the login screen is opened,
		// but onCreate still runs to the end and wires the views.
		if (c_user != null) {
			SpinnerAdapter adapter = new SpinnerAdapter(this,
					LixeUser.getUserFolders(this));
			newLinkSpinner.setAdapter(adapter);
		} else {
			Intent intent = new Intent(this, LogInActivity.class);
			if (HONEYCOMB_OR_LATER) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(intent);
			if (!HONEYCOMB_OR_LATER) {
				finish();
			}
		}

		newLinkInput = (EditText) findViewById(R.id.new_link_input);
		String editableDefaultString = "http://";

		if(receivedIntent != null){

			String receivedAction = receivedIntent.getAction();
			if(receivedAction != null && receivedAction.equalsIgnoreCase(Intent.ACTION_SEND)){

				// Shared text prefills the input, trimmed; a text share without text keeps the
				// default. Any other shared type sends the user to MainActivity and closes this
				// screen.
				if(receivedIntent.getType().startsWith("text/")) {
					String receivedText = receivedIntent.getStringExtra(Intent.EXTRA_TEXT);
					if (receivedText != null) editableDefaultString = receivedText.trim();
				}
				else{
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}

		// Editable buffer, so the user can correct the prefixed or shared text before saving.
		newLinkInput.setText(editableDefaultString, TextView.BufferType.EDITABLE);

		newLinkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				// The name is read from the row view's folder_name TextView, so folder_name holds
				// exactly the text that row shows.
				folder_name = ((TextView) view.findViewById(R.id.folder_name))
						.getText().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
			}

		});

		Button save_but = (Button) findViewById(R.id.save_button);
		save_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String new_bookmark = newLinkInput.getText().toString().trim();

				if (new_bookmark != null && new_bookmark.length() > 11) {
					HashMap<String, String> httpParams = new HashMap<String, String>();
					httpParams.put("new_bookmark", new_bookmark);
					httpParams.put("parent_folder", folder_name);
					httpParams.put("lixe_user",
							LixeUser.getCurrentUser(NewLinkActivity.this));

					// Built with the saved-link message and handed to the post task instead of
					// being shown here.
					LixeToast lixeToast = new LixeToast(getString(R.string.link_saved),
							NewLinkActivity.this,
							NewLinkActivity.this.getLayoutInflater(),
							NewLinkActivity.this.findViewById(R.id.toast_root_view));

					// Turned on just before the background post starts, using the feature
					// requested in onCreate.
					setSupportProgressBarIndeterminateVisibility(true);
					LixeGlobalPostTask saveNewLink = new LixeGlobalPostTask(
							NewLinkActivity.this,
							NetworkUtils.NEW_LINK_URL, lixeToast, false, null,
							httpParams, true, null, null, 0, false, false, false, null, false, false, null);
					saveNewLink.execute();
				} else {
					LixeGenericDialog dialog = new LixeGenericDialog(
							getString(R.string.invalid_link_string));
					dialog.show(NewLinkActivity.this.getSupportFragmentManager(),
							"LixeGenericDialog");
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_link, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LixeNewFolderDialog newFolderDialog;
		switch (item.getItemId()) {
			case R.id.logout_item:
				// The finally block opens the login screen even if opening the database or logging
				// out throws. The opened database is closed later in onPause.
				try{
					lixeDatabase.open();
					LixeUser.logOut(NewLinkActivity.this, lixeDatabase);
				} finally{
					goToLogIn();
				}
				break;
			case R.id.about_item: {
				Intent intent_about = new Intent(this, AboutActivity.class);
				if (HONEYCOMB_OR_LATER) {
					intent_about.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent_about.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				startActivity(intent_about);
				if (!HONEYCOMB_OR_LATER) {
					finish();
				}
				break;
			}
			case R.id.new_folder_item : {
				newFolderDialog = new LixeNewFolderDialog(newLinkSpinner);
				newFolderDialog.show(NewLinkActivity.this.getSupportFragmentManager(),
						"LixeNewFolderDialog");
				break;
			}
			case android.R.id.home : {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
		// Every branch, handled or not, ends here and returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause(){
		super.onPause();

		// Guarded because the database is only opened by the logout item. Closing here pairs with
		// that open.
		if(lixeDatabase != null && lixeDatabase.isOpen())
			lixeDatabase.close();
	}

	private void goToLogIn(){
		Intent intent = new Intent(this, LogInActivity.class);
		if (HONEYCOMB_OR_LATER) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(intent);
		if (!HONEYCOMB_OR_LATER) {
			finish();
		}
	}

}
