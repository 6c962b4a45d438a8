/*
 * Shows the bookmarks of one folder as a list, loaded from the local LixeDatabase, and offers a
 * spinner for switching folders and swipe-to-refresh for reloading from the server. onCreate sends
 * users without a stored login to LogInActivity. For a logged-in user it reads the folder and
 * bookmark cursors for folder id 0 and fills the spinner and list adapters from them, or starts
 * RetrieveDataMainTask when that folder has no local rows and a network is available. A long press
 * starts a multi-select action mode. The selected bookmark ids live in LixeUser as strings, and
 * BookmarksAdapter redraws its checks from them through refilleSelection, so the list's check
 * states and that set have to be changed together. The database is opened in onCreate and onResume
 * and closed in onPause, and the selection is cleared in onStart and onPause.
 */
package co.evdalix.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import co.evdalix.android.adapters.BookmarksAdapter;
import co.evdalix.android.adapters.SpinnerAdapter;
import co.evdalix.android.asynctasks.RetrieveDataMainTask;
import co.evdalix.android.db.LixeDatabase;
import co.evdalix.android.dialogs.ImportChromeDialog;
import co.evdalix.android.dialogs.LixeDeleteDialog;
import co.evdalix.android.dialogs.LixeGenericDialog;
import co.evdalix.android.dialogs.LixeMoveDialog;
import co.evdalix.android.dialogs.LixeNewFolderDialog;
import co.evdalix.android.utils.BookmarkObject;
import co.evdalix.android.utils.FolderObject;
import co.evdalix.android.utils.LixeToast;
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.NetworkUtils;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;

/**
 * The fields below are shared by the action mode callback and the anonymous listeners set up in
 * onCreate, so those listeners read their current values rather than copies.
 */
public class MainActivity extends ActionBarActivity {

    // Need to set up this global variable as we support old android versions
    private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;

    // Normal variables
    protected Spinner choicesSpinner;
    /**
     * Its choice mode is MULTIPLE only while the action mode is active, and its item click
     * listener exists only in that period; both are reset when the mode ends.
     */
    protected ListView mainListView;
    protected ImageView emptyView;
    /**
     * Null when LixeUser has no current user. The spinner and refresh listeners check it before
     * touching the database or starting a fetch.
     */
    protected String cUser;
    /**
     * Created only when a user is logged in, so it stays null otherwise and every later use is
     * guarded by a null check. It is opened in onCreate and onResume and closed in onPause.
     */
    protected LixeDatabase lixeDatabase;
    /**
     * Non-null only while the multi-select mode is shown. A long press is ignored while it is set,
     * and the spinner and refresh handlers use it to decide the inActionMode flag.
     */
    protected ActionMode mActionMode;
    /**
     * Assigned in onCreateOptionsMenu. Its title records the direction of the next jump, so the
     * action_down handler reads the title back to choose between top and bottom.
     */
    protected MenuItem scrollButton;
    /**
     * Passed to RetrieveDataMainTask and switched on and off around local loads, so the spinner
     * indicator reflects both local and network loading.
     */
    protected SwipeRefreshLayout swipeRefresh;

    // ActionMode Code
    protected ActionMode.Callback callback = new ActionMode.Callback() {

        // Returning false tells the framework the menu was not changed, because the context menu
        // inflated at creation never changes.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing this lets the next long press start a new mode. The rest of the method
            // undoes everything the long-press handler set up: it clears the checks and the stored
            // selection, returns to no choice mode and removes the click listener. It then redraws
            // the adapter from the now empty selection.
            mActionMode = null;
            mainListView.clearChoices();
            LixeUser.clearSelectedBookmarks(MainActivity.this);

            mainListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            mainListView.setOnItemClickListener(null);
            BookmarksAdapter adapter = (BookmarksAdapter) mainListView.getAdapter();
            adapter.refilleSelection();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // The selection is read once here, before the switch, for the move and delete cases.
            // The select-all case reads it again because it changes it.
            Set<String> selectedItemsTo = LixeUser.getSelectedBookmarks(MainActivity.this);

            // A null or empty set makes move and delete do nothing, so no dialog opens with an
            // empty id array.
            boolean areItemsSelected = selectedItemsTo != null && selectedItemsTo.size() > 0;

            switch (item.getItemId()) {
                case R.id.select_all_item:
                    // Select-all works as a toggle. With 5 rows all checked, every row is
                    // unchecked and the stored set is cleared. With 5 rows and 3 checked, only the
                    // 2 unchecked rows are checked and their ids added. An empty list gives 0 ==
                    // 0, so it takes the clearing branch with nothing to uncheck.
                    int nItems = mainListView.getCount();
                    int nCheckedItems = 0;

                    // First we find out how many items in our list are checked
                    for (int i = 0; i < nItems; i++) {
                        if (mainListView.isItemChecked(i)) {
                            nCheckedItems++;
                        }
                    }

                    // If all items are checked, we just unselect everything
                    if (nItems == nCheckedItems) {
                        for (int i = 0; i < nItems; i++) {
                            mainListView.setItemChecked(i, false);
                        }
                        LixeUser.clearSelectedBookmarks(MainActivity.this);
                    } else {
                        // Else, we select all items in our list that are not checked
                        Set<String> newSet = LixeUser.getSelectedBookmarks(MainActivity.this);
                        // Only rows that were unchecked are added here, because the ids of rows
                        // already checked are expected to be in the set read just above. The whole
                        // set is then written back with addBulkSelectedBookmarks.
                        for (int i = 0; i < nItems; i++) {
                            if (!mainListView.isItemChecked(i)) {
                                mainListView.setItemChecked(i, true);
                                // Ids are stored as the decimal string of getId(), the same form
                                // that move and delete later copy into the JSON array.
                                newSet.add(Long.toString(((BookmarkObject) mainListView.getItemAtPosition(i)).getId()));
                            }
                        }
                        LixeUser.addBulkSelectedBookmarks(MainActivity.this, newSet);
                    }

                    // Refilling the selection so that we can show the checks accordingly
                    BookmarksAdapter adapter = (BookmarksAdapter) mainListView.getAdapter();
                    // The adapter draws checks from the stored selection rather than from the
                    // ListView, so it has to be refilled after each change.
                    adapter.refilleSelection();

                    break;
                case R.id.move_all_item:
                    if (areItemsSelected) {
                        // Each selected id string is copied into a JSONArray, which is the form
                        // the move dialog takes.
                        JSONArray jsonArray = new JSONArray();
                        Iterator<String> iterator = selectedItemsTo.iterator();
                        while (iterator.hasNext()) {
                            jsonArray.put(iterator.next());
                        }

                        // The dialog receives the list view as well as the ids, and it is shown
                        // through the support fragment manager under a fixed tag.
                        LixeMoveDialog moveBookmarksDialog = new LixeMoveDialog(0L, 0, mainListView, jsonArray);
                        moveBookmarksDialog.show(getSupportFragmentManager(), "LixeMoveDialog");
                    }

                    break;
                case R.id.delete_all_item:
                    if (areItemsSelected) {
                        JSONArray jsonArray = new JSONArray();
                        Iterator<String> iterator = selectedItemsTo.iterator();
                        while (iterator.hasNext()) {
                            jsonArray.put(iterator.next());
                        }
                        // Delete follows the same steps as move: the same id array and list view
                        // are handed to LixeDeleteDialog.
                        LixeDeleteDialog deleteBookmarksDialog = new LixeDeleteDialog(mainListView, 0, null, jsonArray);
                        deleteBookmarksDialog.show(getSupportFragmentManager(), "LixeDeleteDialog");
                    }
                    break;
                default:
                    // Ids not handled above return true at once, while the three handled cases
                    // break out to the return of false below.
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started before any layout or database work, so failures later in
        // onCreate are covered.
        Fabric.with(this, new Crashlytics());

        // Activating actionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.lixe_actionbar_icon);

        setContentView(R.layout.activity_main);

        choicesSpinner = (Spinner) findViewById(R.id.folders_spinner);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mainListView = (ListView) findViewById(android.R.id.list);
        emptyView = (ImageView) findViewById(android.R.id.empty);
        // The list shows this image in place of rows whenever its adapter has no items.
        mainListView.setEmptyView(emptyView);

        // Default folder
        final String cFolder = "Bookmarks";

        // Load list of bookmarks spinner
        ArrayList<FolderObject> defaultFolder = new ArrayList<FolderObject>();
        // The spinner starts with one placeholder folder, id 0 and count 0, so it has an adapter
        // before any data arrives. Because of this, the folder loading below finds a non-null
        // adapter and takes the refille branch.
        defaultFolder.add(new FolderObject(0L, cFolder, 0));
        SpinnerAdapter defaultSpinnerData = new SpinnerAdapter(this, defaultFolder);
        choicesSpinner.setAdapter(defaultSpinnerData);

        // Checking whether the user has logged in or not
        cUser = LixeUser.getCurrentUser(this);
        // Without a stored user, the whole loading block is skipped and the login screen is opened
        // instead.
        if (cUser != null) {
            lixeDatabase = new LixeDatabase(this);
            // The database must be open before the two selectData calls below.
            lixeDatabase.open();

            // Retrieving bookmarks of the default folder and all folders
            Cursor bookmarksCursor = lixeDatabase.selectData("BOOKMARKS_LOCAL", new String[]{"0"}, true);
            // The bookmark query above asks for folder id "0", the same id as the placeholder
            // folder, while folders are read without a filter.
            Cursor foldersCursor = lixeDatabase.selectData("FOLDERS_LOCAL", null, false);

            // Creating data for spinner adapter
            swipeRefresh.setRefreshing(true);

            // The refresh indicator was just turned on. It is turned off here only when folders
            // exist, and again by the bookmark branch below, which covers both the local load and
            // the no-network case.
            if (foldersCursor.getCount() > 0) {
                foldersCursor.moveToFirst();
                ArrayList<FolderObject> foldersData = new ArrayList<FolderObject>();

                int serverIdColumn = foldersCursor.getColumnIndex("SERVER_SIDE_ID");
                int nameColumn = foldersCursor.getColumnIndex("folder_name");
                int amountColumn = foldersCursor.getColumnIndex("b_amount");

                // Column indices are looked up once before the loop. Iteration runs from
                // moveToFirst until isAfterLast, so exactly one FolderObject is made per row.
                while (!foldersCursor.isAfterLast()) {
                    FolderObject newFolder = new FolderObject(foldersCursor.getLong(serverIdColumn), foldersCursor.getString(nameColumn), foldersCursor.getInt(amountColumn));

                    foldersData.add(newFolder);

                    foldersCursor.moveToNext();
                }

                if (choicesSpinner.getAdapter() == null) {
                    SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, foldersData);
                    choicesSpinner.setAdapter(spinnerAdapter);
                } else {
                    ((SpinnerAdapter) choicesSpinner.getAdapter()).refille(foldersData);
                }

                swipeRefresh.setRefreshing(false);
            }

            if (bookmarksCursor.getCount() > 0) {
                // On a first creation the list has no adapter yet, so one is built from the rows.
                // Otherwise the adapter refills itself from the cursor, with false because no
                // action mode can be active during onCreate.
                if (mainListView.getAdapter() == null) {
                    bookmarksCursor.moveToFirst();
                    ArrayList<BookmarkObject> bookmarksData = new ArrayList<BookmarkObject>();

                    int serverIdColumn = bookmarksCursor.getColumnIndex("SERVER_SIDE_ID");
                    int urlColumn = bookmarksCursor.getColumnIndex("b_url");
                    int titleColumn = bookmarksCursor.getColumnIndex("title");
                    int dateColumn = bookmarksCursor.getColumnIndex("creation_date");
                    int parentColumn = bookmarksCursor.getColumnIndex("parent_server_id");
                    int completeDateColumn = bookmarksCursor.getColumnIndex("complete_date");

                    // Each row becomes a BookmarkObject built from the server id, title, url,
                    // creation date, parent server id and complete date.
                    while (!bookmarksCursor.isAfterLast()) {
                        BookmarkObject newBookmark = new BookmarkObject(bookmarksCursor.getLong(serverIdColumn),
                                bookmarksCursor.getString(titleColumn),
                                bookmarksCursor.getString(urlColumn),
                                bookmarksCursor.getString(dateColumn),
                                bookmarksCursor.getLong(parentColumn),
                                bookmarksCursor.getString(completeDateColumn)
                        );

                        bookmarksData.add(newBookmark);

                        bookmarksCursor.moveToNext();
                    }

                    // The adapter is given the fragment manager and the list view, as well as the
                    // data.
                    BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(this, bookmarksData, getSupportFragmentManager(), mainListView);
                    mainListView.setAdapter(bookmarksAdapter);
                } else {
                    ((BookmarksAdapter) mainListView.getAdapter()).refilleFromDb(bookmarksCursor, false);
                }

                swipeRefresh.setRefreshing(false);
            } else {
                // When the default folder has nothing stored locally, it is fetched with folders
                // included (wantFolders true), and "Bookmarks" is recorded as the selected folder.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    retrieveUserData(cFolder, swipeRefresh, true, false);
                    LixeUser.setSelectedFolder(this, cFolder);
                } else {
                    swipeRefresh.setRefreshing(false);
                    // Without a network, the indicator is stopped and an error dialog is shown. No
                    // folder name is stored in this case.
                    LixeGenericDialog.showErrorDialog(R.string.no_network_string, getSupportFragmentManager(), this);
                }
            }
            // Both cursors are closed here on every path of the logged-in branch, including the
            // path that starts a fetch.
            bookmarksCursor.close();
            foldersCursor.close();
        } else {
            // The login screen is started. On newer APIs it clears this task; on older ones
            // goToLogIn finishes this activity.
            goToLogIn();
        }

        // OnItemLongClick listener for list view
        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

                // Returning false while a mode is already active leaves the long press unconsumed,
                // so a second mode cannot start.
                if (mActionMode != null) {
                    return false;
                }

                // We effectively start the action mode and add the first item to the list
                // of selected items
                mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                // The pressed bookmark is stored and checked before the mode starts, so the mode
                // opens with one item already selected.
                BookmarkObject selectedItem = (BookmarkObject) mainListView.getItemAtPosition(pos);
                LixeUser.addSelectedBookmark(MainActivity.this, selectedItem);
                mainListView.setItemChecked(pos, true);

                // Starting the mode calls onCreateActionMode in the callback, which inflates the
                // context menu.
                mActionMode = MainActivity.this.startSupportActionMode(callback);

                BookmarksAdapter adapter = (BookmarksAdapter) mainListView.getAdapter();
                adapter.refilleSelection();

                // Additionally, we set a new onItemClickListener so that we can track when
                // people check and uncheck items in our list
                mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        // In multiple choice mode, ListView toggles the row's checked state before
                        // calling this listener. So isItemChecked already reports the new state,
                        // and the stored selection is made to match it: the id is added when the
                        // row is checked and removed when it is not.
                        BookmarkObject currentObject = (BookmarkObject) mainListView.getItemAtPosition(position);
                        if (mainListView.isItemChecked(position)) {
                            mainListView.setItemChecked(position, true);
                            LixeUser.addSelectedBookmark(MainActivity.this, currentObject);
                        } else {
                            mainListView.setItemChecked(position, false);
                            LixeUser.unselectBookmark(MainActivity.this, currentObject);
                        }

                        ((BookmarksAdapter) mainListView.getAdapter()).refilleSelection();
                    }
                });

                // Returning true consumes the long press, so no normal click is also delivered for
                // it.
                return true;
            }
        });

        // OnItemSelectedListener for spinner
        choicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Folders are compared by name, while bookmarks are loaded by the folder's server
                // id.
                FolderObject currentFolder = (FolderObject) choicesSpinner.getItemAtPosition(position);
                String selectedFolder = currentFolder.getName();

                // Preventing us from reloading data if we already have the info
                String current = LixeUser.getSelectedFolder(MainActivity.this);

                // The spinner also reports its initial selection. Nothing is reloaded when no user
                // is logged in, when no folder name has been stored, or when the stored name
                // equals the chosen one ignoring case.
                if (cUser != null && current != null && selectedFolder != null) {
                    if (!current.equalsIgnoreCase(selectedFolder)) {
                        // Remember that if we're in actionmode then we'll want to
                        // refill our list and mechanism so we use this variable for that
                        boolean inActionMode = false;

                        // During action mode, the list checks are cleared and the flag is passed
                        // on, so the adapter can rebuild its selection for the new folder's rows.
                        if (mActionMode != null) {
                            mainListView.clearChoices();
                            inActionMode = true;
                        }

                        // Bookmarks are looked up locally by the folder's server id, converted to
                        // a string.
                        Cursor cursor = lixeDatabase.selectData("BOOKMARKS_LOCAL", new String[]{Long.toString(currentFolder.getId())}, true);
                        if (cursor.getCount() > 0) {
                            // The finally block stops the indicator even if building the adapter
                            // throws. The selected folder is only stored when the whole local load
                            // succeeds.
                            try {
                                swipeRefresh.setRefreshing(true);

                                if (mainListView.getAdapter() == null) {
                                    cursor.moveToFirst();
                                    ArrayList<BookmarkObject> bookmarksData = new ArrayList<BookmarkObject>();

                                    int serverIdColumn = cursor.getColumnIndex("SERVER_SIDE_ID");
                                    int urlColumn = cursor.getColumnIndex("b_url");
                                    int titleColumn = cursor.getColumnIndex("title");
                                    int dateColumn = cursor.getColumnIndex("creation_date");
                                    int parentColumn = cursor.getColumnIndex("parent_server_id");
                                    int completeDateColumn = cursor.getColumnIndex("complete_date");

                                    while (!cursor.isAfterLast()) {
                                        BookmarkObject newBookmark = new BookmarkObject(cursor.getLong(serverIdColumn),
                                                cursor.getString(titleColumn),
                                                cursor.getString(urlColumn),
                                                cursor.getString(dateColumn),
                                                cursor.getLong(parentColumn),
                                                cursor.getString(completeDateColumn)
                                        );

                                        bookmarksData.add(newBookmark);

                                        cursor.moveToNext();
                                    }

                                    BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(MainActivity.this, bookmarksData, getSupportFragmentManager(), mainListView);
                                    mainListView.setAdapter(bookmarksAdapter);
                                } else {
                                    ((BookmarksAdapter) mainListView.getAdapter()).refilleFromDb(cursor, inActionMode);
                                }

                                LixeUser.setSelectedFolder(MainActivity.this, selectedFolder);
                            } finally {
                                swipeRefresh.setRefreshing(false);
                            }
                        } else {
                            // With no local rows, only this folder's bookmarks are fetched
                            // (wantFolders false). The folder name is stored right away, before
                            // the fetch finishes.
                            if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                                swipeRefresh.setRefreshing(true);
                                retrieveUserData(selectedFolder, swipeRefresh, false, inActionMode);
                                LixeUser.setSelectedFolder(MainActivity.this, selectedFolder);
                            } else {
                                // Without a network the stored folder is left unchanged, so
                                // selecting the same folder again will retry.
                                LixeGenericDialog.showErrorDialog(R.string.no_network_string, getSupportFragmentManager(), MainActivity.this);
                            }
                        }
                        // The cursor is closed on both the local and the network path.
                        cursor.close();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });

        // SwipeRefreshLayout
        swipeRefresh.setColorScheme(R.color.lixe_red, R.color.light_gray, R.color.lixe_red, R.color.light_gray);
        // A pull reloads the currently stored folder from the server, with folders included, but
        // only when a user is logged in.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cUser != null) {
                    // Remember that if we're in actionmode then we'll want to
                    // refill our list and mechanism so we use this variable for that
                    boolean inActionMode = false;

                    // As in the spinner handler, checks are cleared and the adapter is told that
                    // an action mode is active.
                    if (mActionMode != null) {
                        mainListView.clearChoices();
                        inActionMode = true;
                    }

                    // The stored folder name is passed on unchanged, which includes a null when no
                    // folder has been recorded yet.
                    String selectedFolder = LixeUser.getSelectedFolder(MainActivity.this);

                    retrieveUserData(selectedFolder, swipeRefresh, true, inActionMode);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Stored selection ids are cleared whenever the activity becomes visible, so stale ids
        // from an earlier session do not show as checked.
        super.onStart();

        // This is only in case we get in some kind of inconsistent state
        LixeUser.clearSelectedBookmarks(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The database is reopened here after onPause closed it. The null check covers the case
        // where no user was logged in at creation.
        if (lixeDatabase != null) {
            if (!lixeDatabase.isOpen()) {
                lixeDatabase.open();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The item is kept in a field so that onOptionsItemSelected can read and change its title.
        scrollButton = menu.findItem(R.id.action_down);

        scrollButton.setVisible(true);

        // getting the search thing working
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItemSearch = menu.findItem(R.id.action_search);

        // The SearchView comes from the compat action view and is configured with this activity's
        // searchable info.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        OnQueryTextListener onQueryTextListener = new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // On Gingerbread and older, submitting a query also finishes this activity.
                // Returning false lets SearchView carry out its default search action.
                if (!HONEYCOMB_OR_LATER) {
                    MainActivity.this.finish();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing does not filter the list, because changes are left to the default
                // handling.
                return false;
            }
        };

        searchView.setOnQueryTextListener(onQueryTextListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // The new-link screen replaces this activity, which is finished right after the start.
            case R.id.new_item:
                // Creating intent for the new Activity
                Intent intent = new Intent(this, NewLinkActivity.class);

                // Start the activity
                startActivity(intent);

                // Finish current activity
                this.finish();
                break;

            case R.id.new_folder_item:
                // We start our dialog for a new link
                LixeNewFolderDialog newFolderDialog = new LixeNewFolderDialog(choicesSpinner);
                newFolderDialog.show(getSupportFragmentManager(), "LixeNewFolderDialog");

                break;

            case R.id.import_item:
                // Chrome is detected by its package name before its bookmarks provider is queried.
                if (isChromeInstalled(this)) {
                    // The query reads titles and URLs of rows flagged as bookmarks. Here it is
                    // only used to check that at least one exists before the import dialog opens.
                    Uri chromeUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
                    String bookmarksProp[] = {
                            android.provider.Browser.BookmarkColumns.TITLE,
                            android.provider.Browser.BookmarkColumns.URL,
                    };

                    String selectBookmarks = android.provider.Browser.BookmarkColumns.BOOKMARK + " = 1";
                    Cursor chromeCursor = getContentResolver().query(chromeUri, bookmarksProp,
                            selectBookmarks, null, null);

                    if (chromeCursor != null && chromeCursor.getCount() > 0) {
                        ImportChromeDialog importDialog = new ImportChromeDialog();
                        importDialog.show(getSupportFragmentManager(), "ImportChromeDialog");
                    } else {
                        // The user has nothing to import and we print that
                        showToast("You have no bookmarks saved in Google Chrome.");
                    }
                    // The cursor can be null when the provider is not available, so it is only
                    // closed when present.
                    if (chromeCursor != null) {
                        chromeCursor.close();
                    }
                } else {
                    // Chrome is not installed and we print that
                    showToast("You need Google Chrome for this action.");
                }

                break;

            case R.id.about_item:
                // First we creat the intent
                Intent intent_about = new Intent(this, AboutActivity.class);

                // FLAG_ACTIVITY_CLEAR_TASK exists from Honeycomb onward. On older versions this
                // activity is finished explicitly after the start instead.
                if (HONEYCOMB_OR_LATER) {
                    intent_about.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent_about.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // Start the activity
                startActivity(intent_about);

                // Finish current activity if the API level is 10 or lower
                if (!HONEYCOMB_OR_LATER) {
                    this.finish();
                }
                break;

            case R.id.logout_item:
                // The finally block opens the login screen even if logging out throws.
                try {
                    // Log out
                    LixeUser.logOut(MainActivity.this, lixeDatabase);
                } finally {
                    // Send user to sign in page
                    goToLogIn();
                }
                break;

            case R.id.action_down:
                // The title decides the direction of the jump. If it equals the down string
                // ignoring case, the list jumps to the end and the title becomes "UP". Any other
                // title jumps to the top and restores the down string. Two presses therefore go
                // down, then back up.
                String scrollButtonString = getString(R.string.down_string);
                String scrollButtonTitle = (String) scrollButton.getTitle();
                boolean scrollButtonTest = scrollButtonTitle.equalsIgnoreCase(scrollButtonString);

                try {
                    if (scrollButtonTest) {
                        mainListView.setSelection(mainListView.getCount());
                    } else {
                        mainListView.setSelection(0);
                    }
                } finally {
                    // The relabel sits in a finally block, so the title flips even if setSelection
                    // throws.
                    if (scrollButtonTest) {
                        scrollButton.setTitle("UP");
                    } else {
                        scrollButton.setTitle(scrollButtonString);
                    }
                }

                break;

            default:
                // Unknown items return true without reaching the superclass. The handled cases
                // fall through to the superclass call.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing drops the selection and ends any action mode. Finishing the mode also runs the
        // callback's onDestroyActionMode.
        LixeUser.clearSelectedBookmarks(this);

        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
            mainListView.clearChoices();

            mainListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            mainListView.setOnItemClickListener(null);
        }

        // The database is closed while the activity is in the background and reopened in onResume.
        if (lixeDatabase != null) {
            if (lixeDatabase.isOpen()) {
                lixeDatabase.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the superclass is called. The database is closed in onPause instead.
        super.onDestroy();
    }

    /**
     * On Honeycomb or later the login activity starts in a new task that clears the current one.
     * On older versions this activity is finished after the start.
     */
    private void goToLogIn() {
        Intent intent = new Intent(this, LogInActivity.class);
        if (HONEYCOMB_OR_LATER) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Start the activity
        startActivity(intent);

        // Finish current activity if the API level is 10 or lower
        if (!HONEYCOMB_OR_LATER) {
            this.finish();
        }
    }

    /**
     * Function that retrieves user data for bookmarks or for folders depending on the boolean.
     *
     * @param selectedFolder String with the folder to select.
     * @param swipeRefresh   View object to refresh.
     * @param wantFolders    Boolean that says whether we want to retrieve folders data too.
     * @param isActionMode   Boolean that says whether the action mode is active.
     */
    private void retrieveUserData(String selectedFolder, SwipeRefreshLayout swipeRefresh, Boolean wantFolders, boolean isActionMode) {
        // The task receives every widget and the fragment manager it may need, along with the
        // folder name and the two flags passed in; this method only builds it and calls execute.
        RetrieveDataMainTask retrieveDataTask = new RetrieveDataMainTask(choicesSpinner, mainListView, this, getSupportFragmentManager(), selectedFolder, swipeRefresh, wantFolders, true, isActionMode);
        retrieveDataTask.execute();
    }

    /**
     * Returns true if PackageManager has info for Chrome's package name and false if the lookup
     * throws NameNotFoundException.
     */
    private boolean isChromeInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The toast is a LixeToast built from this activity's layout inflater and its toast_root_view.
     */
    private void showToast(String message) {
        LixeToast lixeToast = new LixeToast(message, this, getLayoutInflater(), findViewById(R.id.toast_root_view));
        lixeToast.getToast().show();
    }
}
