/*
 * Feeds a ListView of BookmarkObject rows. It binds title, URL and date through a cached
 * ViewHolder and gives each row a popup menu to delete, open, edit, move or email that bookmark.
 * In action mode a row is drawn as selected when the ListView has it checked or its id is in the
 * stored selection from LixeUser.getSelectedBookmarks, and such rows are then checked on the
 * ListView as well. The refille methods are called after outside changes. They edit bookmarksData,
 * the list given to the superclass constructor, adjust action mode or the stored selection, and
 * end with notifyDataSetChanged.
 */
package co.evdalix.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.evdalix.android.R;
import co.evdalix.android.dialogs.LixeDeleteDialog;
import co.evdalix.android.dialogs.LixeEditDialog;
import co.evdalix.android.dialogs.LixeMoveDialog;
import co.evdalix.android.utils.BookmarkObject;
import co.evdalix.android.utils.LixeUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

// Define an adapter for any listView that holds BookmarkObjects
public class BookmarksAdapter extends ArrayAdapter<BookmarkObject> {

    protected Context mContext;
    protected FragmentManager fragmentManager;
    /**
     * Rows in display order. The positions used by the popup menu and the refille methods are
     * indexes into this list.
     */
    protected ArrayList<BookmarkObject> bookmarksData;
    /**
     * Holds the checked state that setItemState reads and writes, and is handed to the delete,
     * edit and move dialogs.
     */
    protected ListView mainListView;

    private static final String TAG = BookmarksAdapter.class.getSimpleName();
    /**
     * True below API 16, where View.setBackground does not exist, so setBackgroundDrawable is used
     * there instead.
     */
    private static final boolean BEFORE_JELLY_BEAN = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;

    /**
     * Decides whether getView works out selection state or draws every row unselected. It is
     * switched on by the refille calls and off after an edit or a multiple move.
     */
    private boolean inActionMode = false;
    /**
     * Bookmark ids as decimal strings, matched against Long.toString(getId()). It stays null until
     * action mode first needs it.
     */
    private Set<String> selectedItems;

    public BookmarksAdapter(Context c, ArrayList<BookmarkObject> adapterData,
                            FragmentManager fm, ListView mainListView) {
        super(c, R.layout.bookmark_item_layout, adapterData);
        mContext = c;
        fragmentManager = fm;
        bookmarksData = adapterData;
        this.mainListView = mainListView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates only when there is no recycled view. The tag keeps the holder, so the
        // findViewById calls run once per created view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bookmark_item_layout,
                    null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.bookmarkDate = (TextView) convertView.findViewById(R.id.item_date);
            holder.bookmarkUrl = (TextView) convertView.findViewById(R.id.item_url);
            holder.linkIcon = (ImageView) convertView.findViewById(R.id.link_icon);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Outside action mode the row is reset to unselected, because a recycled view may still
        // carry a selected background from another row.
        if (isInActionMode()) {
            // Loaded once on first need. Later calls reuse this cache until refilleSelection
            // reloads it.
            if (selectedItems==null) {
                selectedItems = LixeUser.getSelectedBookmarks(mContext);
            }
            // For example, id 42 becomes "42", the same form as the strings in the stored
            // selection.
            String currentItem = Long.toString(bookmarksData.get(position).getId());
            setItemState(position, holder, currentItem, selectedItems);
        }
        else {
            setItemUnselected(holder);
        }

        holder.title.setText(bookmarksData.get(position).getBookmarkTitle());
        holder.bookmarkUrl.setText(bookmarksData.get(position).getUrl());
        holder.bookmarkDate.setText(bookmarksData.get(position).getBookmarkDate());

        // overflow action for each item on selection
        convertView.findViewById(R.id.menu_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, v);
                // URL and id are read when the menu button is pressed, so they come from the list
                // as it is at that moment.
                final String bUrl = bookmarksData.get(position).getUrl();
                final long bId = bookmarksData.get(position).getId();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete_button:
                                LixeDeleteDialog deleteDialog = new LixeDeleteDialog(mainListView,
                                        position, bookmarksData.get(position), null);
                                deleteDialog.show(fragmentManager, "LixeDeleteDialog");
                                break;
                            case R.id.open_button:
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(bUrl));
                                // The chooser lets the user pick which app opens the URL.
                                mContext.startActivity(Intent.createChooser(intent,
                                        "Open Lixe Bookmark via"));
                                break;
                            case R.id.edit_bookmark:
                                LixeEditDialog editDialog = new LixeEditDialog(
                                        bookmarksData.get(position), position, mainListView);
                                editDialog.show(fragmentManager, "LixeEditDialog");
                                break;
                            case R.id.move_bookmark:
                                LixeMoveDialog moveDialog = new LixeMoveDialog(bId, position,
                                        mainListView, null);
                                moveDialog.show(fragmentManager, "LixeMoveDialog");
                                break;
                            case R.id.email_button:
                                Intent email_intent = new Intent(Intent.ACTION_SEND);
                                // The message/rfc822 type narrows the chooser to apps that handle
                                // email messages, with the URL as the body.
                                email_intent.setType("message/rfc822");
                                email_intent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Check out this link from lixe --> bookmarks.example");
                                email_intent.putExtra(Intent.EXTRA_TEXT, bUrl);
                                mContext.startActivity(
                                        Intent.createChooser(email_intent, "Send Email")
                                );
                                break;
                        }
                        return false;
                    }
                });

                // The menu items must be inflated before show(), or the popup has nothing to list.
                popup.inflate(R.menu.actions);
                popup.show();
            }
        });

        return convertView;
    }

    // Method called by getView(), setting the right ViewHolder for each item
    private void setItemState(int position, ViewHolder holder, String currentItem,
                              Set<String> selectedItems) {
        // For example, if position 3 is not checked but its id "42" is in the stored selection,
        // the row is drawn selected and position 3 is checked on the ListView.
        if (mainListView.isItemChecked(position)
                || (selectedItems.size() > 0
                && selectedItems.contains(currentItem))
                ) {
            setItemSelected(holder);
            // Sets the check only when it is missing, so a row that is already checked is left as
            // it is.
            if (!mainListView.isItemChecked(position)) {
                mainListView.setItemChecked(position, true);
            }
        }
        else {
            setItemUnselected(holder);
        }
    }

    // Method called by setItemState() and getView() to set the ViewHolder to unselected state
    private void setItemUnselected(ViewHolder holder) {

            // Both branches set the same drawable; only the API call used differs.
            if (BEFORE_JELLY_BEAN) {
                holder.linkIcon.setBackgroundDrawable(
                        mContext.getResources().getDrawable(R.drawable.count_draw)
                );
            }
            else {
                holder.linkIcon.setBackground(
                        mContext.getResources().getDrawable(R.drawable.count_draw)
                );
            }

    }

    // Method called by setItemState() to set the ViewHolder to match selection state
    private void setItemSelected (ViewHolder holder) {
        if (BEFORE_JELLY_BEAN) {
            holder.linkIcon.setBackgroundDrawable(
                    mContext.getResources().getDrawable(R.drawable.count_draw_selected)
            );
        }
        else {
            holder.linkIcon.setBackground(
                    mContext.getResources().getDrawable(R.drawable.count_draw_selected)
            );
        }
    }

    // This method is called on bookmark move operation to update current position
    public void refilleMove(int itemPosition, boolean multiple) {
        // A multiple move removes every row whose id is in the stored selection, then clears that
        // selection and leaves action mode. A single move removes only the row at itemPosition.
        if (multiple) {
            mainListView.clearChoices();
            setInActionMode(false);
            Set<String> selectedItems = LixeUser.getSelectedBookmarks(mContext);
            // Matches are collected first and removed together, so the indexes in the loop stay
            // valid while it runs.
            Collection<BookmarkObject> itemsToDelete = new ArrayList<BookmarkObject>();
            for (int j=0; j<bookmarksData.size(); j++) {
                if (selectedItems.contains(Long.toString(bookmarksData.get(j).getId()).trim())) {
                    itemsToDelete.add(bookmarksData.get(j));
                }
            }
            bookmarksData.removeAll(itemsToDelete);
            LixeUser.clearSelectedBookmarks(mContext);
        }
        else {
            // Must run before the row is removed, since it reads the item at itemPosition from the
            // list view. After the removal that position would hold the next row.
            removeSelectedBookmark(itemPosition);
            bookmarksData.remove(itemPosition);
        }
        notifyDataSetChanged();
    }

    // This helper method is called on refilleMove to remove the item at the given position
    // from the stored selection
    private void removeSelectedBookmark(int itemPosition) {
        mainListView.clearChoices();
        Set<String> storedSelection = LixeUser.getSelectedBookmarks(mContext);

        // With no stored selection there is nothing to update, and only the checked choices are
        // cleared.
        if (storedSelection != null && storedSelection.size() > 0) {
            String itemId = Long.toString(
                    ((BookmarkObject)mainListView.getItemAtPosition(itemPosition)).getId());
            if (storedSelection.contains(itemId)) {
                storedSelection.remove(itemId);
                // The reduced set is saved back, so the moved bookmark no longer counts as
                // selected.
                LixeUser.addBulkSelectedBookmarks(mContext, storedSelection);
            }
        }
    }

    // This method updates the list after bookmark basic attributes have been changed
    public void refilleEdit(int itemPosition, BookmarkObject editedBookmark) {
        setInActionMode(false);
        // Remove and then add at the same index swaps in the edited bookmark without changing the
        // row order.
        bookmarksData.remove(itemPosition);
        bookmarksData.add(itemPosition, editedBookmark);
        notifyDataSetChanged();
    }

    // This method updates bookmarks with correct selection state
    public void refilleSelection() {
        if (!isInActionMode()) {
            setInActionMode(true);
        }
        // Reloads the cache that getView and setItemState read, so newly stored selections show on
        // the next draw.
        selectedItems = LixeUser.getSelectedBookmarks(mContext);
        notifyDataSetChanged();
    }

    // This method replaces the list of items with the given bookmarks
    public void refilleAfterRefresh(ArrayList<BookmarkObject> bookmarksArray,
                                    boolean isActionMode) {
        // A refresh can turn action mode on but never off. Passing false leaves the current mode
        // unchanged.
        if (isActionMode && !isInActionMode()) {
            setInActionMode(true);
        }
        // The list is cleared before the copy, so bookmarksArray must not be this same list, or
        // the adapter ends up empty.
        bookmarksData.clear();
        bookmarksData.addAll(bookmarksArray);
        notifyDataSetChanged();
    }

    // This method updates the list with db rows
    public void refilleFromDb(Cursor cursor, boolean isActionMode) {
        if (isActionMode && !isInActionMode()) {
            setInActionMode(true);
        }
        bookmarksData.clear();

        // On an empty cursor isAfterLast is true at once, so the loop never runs and the list ends
        // up empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            int serverIdColumn = cursor.getColumnIndex("SERVER_SIDE_ID");
            int urlColumn = cursor.getColumnIndex("b_url");
            int titleColumn = cursor.getColumnIndex("title");
            int dateColumn = cursor.getColumnIndex("creation_date");
            int parentColumn = cursor.getColumnIndex("parent_server_id");
            int completeDateColumn = cursor.getColumnIndex("complete_date");

            // The column lookups run in a different order, but the constructor takes id, title,
            // url, creation date, parent id and complete date.
            BookmarkObject newBookmark = new BookmarkObject(
                    cursor.getLong(serverIdColumn),
                    cursor.getString(titleColumn),
                    cursor.getString(urlColumn),
                    cursor.getString(dateColumn),
                    cursor.getLong(parentColumn),
                    cursor.getString(completeDateColumn)
            );

            bookmarksData.add(newBookmark);

            // When the loop ends, the cursor is left after its last row.
            cursor.moveToNext();
        }

        notifyDataSetChanged();
    }

    // ViewHolder specifying all widgets that need to be updated for each listItem
    private static class ViewHolder {
        TextView title;
        TextView bookmarkUrl;
        TextView bookmarkDate;
        ImageView linkIcon;
    }

    public boolean isInActionMode() {
        return inActionMode;
    }

    public void setInActionMode(boolean inActionMode) {
        this.inActionMode = inActionMode;
    }

}
