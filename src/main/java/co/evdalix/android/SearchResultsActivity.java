/*
 * Shows bookmark search results and lets the user select several results for delete, move or
 * select-all through a contextual action bar. Queries arrive as ACTION_SEARCH intents, in onCreate
 * or onNewIntent, or from the action-bar SearchView. Each query runs a SearchAsyncTask that is
 * handed the list view. A long press switches the list to multiple choice, records the item in
 * LixeUser's selected-bookmark set, starts the action mode and installs a tap listener that
 * toggles selection. Destroying the action mode or pausing the activity undoes that setup. The
 * adapter's refilleSelection is called after the selection changes in the listeners and the
 * action-mode callback.
 */
package co.evdalix.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.evdalix.android.adapters.BookmarksAdapter;
import co.evdalix.android.asynctasks.SearchAsyncTask;
import co.evdalix.android.db.LixeDatabase;
import co.evdalix.android.dialogs.LixeDeleteDialog;
import co.evdalix.android.dialogs.LixeMoveDialog;
import co.evdalix.android.dialogs.LixeNewFolderDialog;
import co.evdalix.android.utils.BookmarkObject;
import co.evdalix.android.utils.LixeUser;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;

public class SearchResultsActivity extends ActionBarActivity {

	private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;

	protected LixeDatabase lixeDatabase;
	protected ListView mainSearchListView;
	/**
	 * Non-null while the contextual action bar is shown. The long-click listener checks it so that
	 * a selection already in progress is not restarted.
	 */
	protected ActionMode mActionMode;
	/**
	 * Title toggles between the down string and "UP" and records which way the next press scrolls.
	 */
	protected MenuItem scrollButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.lixe_actionbar_icon);

		mainSearchListView = (ListView) findViewById(android.R.id.list);
		lixeDatabase = new LixeDatabase(this);

		// Handles the launching intent. Later intents delivered to this instance arrive through
		// onNewIntent.
		handleIntent(getIntent());

		mainSearchListView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Returning false during an active selection leaves the long press to the list's
				// normal handling.
				if (mActionMode != null) {
					return false;
				}

				// Set as multiple choice
				((ListView) parent).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

				BookmarkObject selectedItem = (BookmarkObject) mainSearchListView.getItemAtPosition(pos);
				LixeUser.addSelectedBookmark(SearchResultsActivity.this, selectedItem);
				mainSearchListView.setItemChecked(pos, true);

				// Start the CAB using the ActionMode.Callback
				mActionMode = SearchResultsActivity.this.startSupportActionMode(SearchResultsActivity.this.callback);
				((BookmarksAdapter)mainSearchListView.getAdapter()).refilleSelection();
				// This tap listener exists only during action mode. onDestroyActionMode and
				// onPause remove it, so taps toggle selection only while the action bar is shown.
				mainSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long itemId) {
						BookmarkObject currentObject = (BookmarkObject) mainSearchListView.getItemAtPosition(position);

						// In multiple-choice mode the list has already toggled the checked state
						// before this listener runs. The new state therefore decides whether the
						// bookmark is added to or removed from the stored selection, and
						// setItemChecked re-applies that same state.
						if(mainSearchListView.isItemChecked(position)){
							mainSearchListView.setItemChecked(position, true);
							LixeUser.addSelectedBookmark(SearchResultsActivity.this, currentObject);
						}else{
							mainSearchListView.setItemChecked(position, false);
							LixeUser.unselectBookmark(SearchResultsActivity.this, currentObject);
						}

						((BookmarksAdapter)mainSearchListView.getAdapter()).refilleSelection();
					}

				});

				return true;

			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		scrollButton = menu.findItem(R.id.action_down);
		scrollButton.setVisible(true);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem menuItemSearch = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);

		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String userQuery) {
				asyncSearch(userQuery);

				// Returning false lets the SearchView also perform its default submit, which with
				// the searchable info set above sends an ACTION_SEARCH intent.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String userQuery) {
				return false;
			}

		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		LixeNewFolderDialog newFolderDialog;

		switch (menuItem.getItemId()) {

		case R.id.logout_item:
			try{
				lixeDatabase.open();
				LixeUser.logOut(SearchResultsActivity.this, lixeDatabase);
			} finally{
				goToLogIn();
			}
			break;
		case R.id.about_item:{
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
			newFolderDialog = new LixeNewFolderDialog(null);
			newFolderDialog.show(SearchResultsActivity.this.getSupportFragmentManager(),
					"LixeNewFolderDialog");
			break;
		}
		case R.id.new_item: {
			Intent intent = new Intent(this, NewLinkActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.action_down : {
			String scrollButtonString = getString(R.string.down_string);
			String scrollButtonTitle = (String) scrollButton.getTitle();
			// A title equal to the down string, ignoring case, means scroll to the end. Any other
			// title, such as "UP", scrolls back to position 0.
			boolean scrollButtonTest = scrollButtonTitle.equalsIgnoreCase(scrollButtonString);

			try {
				if(scrollButtonTest){
					mainSearchListView.setSelection(mainSearchListView.getCount());
				} else{
					mainSearchListView.setSelection(0);
				}
			} finally {
				// The finally block flips the title even if scrolling throws, so successive
				// presses alternate down, up, down.
				if(scrollButtonTest)
					scrollButton.setTitle("UP");
				else
					scrollButton.setTitle(scrollButtonString);
			}
			break;
		}
		case android.R.id.home: {
				if (HONEYCOMB_OR_LATER)
					NavUtils.navigateUpFromSameTask(this);
				else{
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			break;
		}
		// Items not listed above return true without reaching the superclass, which marks them as
		// handled.
		default:
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	protected ActionMode.Callback callback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the action mode that its menu needs no update.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Reverses the long-press setup: clears the checks and the stored selection, leaves
			// multiple-choice mode and drops the tap listener. After this, the next long press can
			// start a fresh selection.
			mActionMode = null;
			mainSearchListView.clearChoices();
			LixeUser.clearSelectedBookmarks(SearchResultsActivity.this);
			mainSearchListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			mainSearchListView.setOnItemClickListener(null);
			((BookmarksAdapter)mainSearchListView.getAdapter()).refilleSelection();
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			mode.getMenuInflater().inflate(R.menu.context, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			Set<String> selectedItemsTo = LixeUser.getSelectedBookmarks(SearchResultsActivity.this);
			// Delete and move act only on a non-empty stored set. Its string entries, the same
			// form select-all adds as bookmark ids, are copied into a JSONArray for the dialog.
			boolean areItemsSelected = (selectedItemsTo != null && selectedItemsTo.size() > 0);

			switch (item.getItemId()) {
			case R.id.delete_all_item:
				if(areItemsSelected){
					JSONArray jsonArray = new JSONArray();
					for (Iterator<String> iterator = selectedItemsTo.iterator(); iterator.hasNext() ;){
						jsonArray.put(iterator.next());
					}
					LixeDeleteDialog deleteBookmarksDialog = new LixeDeleteDialog(mainSearchListView, 0, null, jsonArray);
					deleteBookmarksDialog.show(SearchResultsActivity.this.getSupportFragmentManager(),
							"LixeDeleteDialog");
				}
				break;
			case R.id.move_all_item:
				if(areItemsSelected){
					JSONArray jsonArray = new JSONArray();
					for (Iterator<String> iterator = selectedItemsTo.iterator(); iterator.hasNext() ;){
						jsonArray.put(iterator.next());
					}
					LixeMoveDialog moveBookmarksDialog = new LixeMoveDialog(0L, 0, mainSearchListView, jsonArray);
					moveBookmarksDialog.show(SearchResultsActivity.this.getSupportFragmentManager(),
							"LixeMoveDialog");
				}
				break;
			case R.id.select_all_item:
				// Counts the checked rows first. If every row is checked, all rows are unchecked
				// and the stored set is cleared; an empty list also takes this branch, since 0
				// equals 0. Otherwise the unchecked rows are checked and their ids added. For
				// example, 5 rows with 2 checked leads to the other 3 being checked.
				int nItems = mainSearchListView.getCount();
				int nCheckedItems = 0;
				int i;

				for (i = 0; i < nItems; i++) {
					if(mainSearchListView.isItemChecked(i))
						nCheckedItems++;
				}

				if(nItems == nCheckedItems){
					for (i = 0; i < nItems; i++) {
						mainSearchListView.setItemChecked(i, false);
					}

					LixeUser.clearSelectedBookmarks(SearchResultsActivity.this);
				} else{

					Set<String> newSet = LixeUser.getSelectedBookmarks(SearchResultsActivity.this);

					for (i = 0; i < nItems; i++) {
						if(!mainSearchListView.isItemChecked(i)){
							mainSearchListView.setItemChecked(i, true);
							newSet.add(Long.toString(((BookmarkObject)mainSearchListView.getItemAtPosition(i)).getId()));
						}
					}

					// The enlarged set returned by getSelectedBookmarks is stored back in one bulk
					// call.
					LixeUser.addBulkSelectedBookmarks(SearchResultsActivity.this, newSet);
				}

				((BookmarksAdapter)mainSearchListView.getAdapter()).refilleSelection();
				break;

			default:
				return true;
			}
			// The three handled items return false, and any other item returns true from the
			// default branch.
			return false;
		}
	};

	@Override
	public void onPause(){
		super.onPause();

		// The stored selection is cleared on every pause. An active action mode is finished, and
		// the list is reset directly here as well.
		LixeUser.clearSelectedBookmarks(SearchResultsActivity.this);

		if (mActionMode != null) {
			mActionMode.finish();
			mActionMode = null;
			mainSearchListView.clearChoices();
			mainSearchListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			mainSearchListView.setOnItemClickListener(null);
		}

		if(lixeDatabase != null && lixeDatabase.isOpen())
			lixeDatabase.close();
	}

	private void handleIntent(Intent intent) {
		// Only ACTION_SEARCH intents start a search; any other intent leaves the current results
		// in place.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String userQuery = intent.getStringExtra(SearchManager.QUERY);
			asyncSearch(userQuery.trim());
		}
	}

	/**
	 * Each call creates and starts a new SearchAsyncTask, giving it the fragment manager and the
	 * list view it fills.
	 */
	private void asyncSearch(String userQuery){
		SearchAsyncTask searchAsync = new SearchAsyncTask(this,userQuery,
				getSupportFragmentManager(), mainSearchListView);
		searchAsync.execute();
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
