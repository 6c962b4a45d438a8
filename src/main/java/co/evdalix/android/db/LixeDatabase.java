package co.evdalix.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.evdalix.android.utils.BookmarkObject;
import co.evdalix.android.utils.FolderObject;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

/**
 * <b>LixeDatabase</b> Database helper to perform table operations.<br/>
 */
public class LixeDatabase {

    private static final String TAG = LixeDatabase.class.getSimpleName();


    /**
     * Global variable to handle database open/close.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Global variable to handle database operations.
     */
    private SQLiteHelper databaseHelper;

    /**
     * Constructor that creates the SQLite helper with the given context.
     *
     * @param mContext Context of the activity instantiating the object.
     */
    public LixeDatabase(final Context mContext) {
        databaseHelper = new SQLiteHelper(mContext);
    }

    /**
     * Method to open database.
     */
    public void open() {
        // Must be called before any query or insert; until then mDatabase is null.
        mDatabase = databaseHelper.getWritableDatabase();
    }

    /**
     * Method to close database.
     */
    public void close() {
        // Calling this twice, or before open(), does nothing.
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    /**
     * Method to check whether DB is open.
     *
     * @return TRUE, in case DB is opened, otherwise FALSE.
     */
    public boolean isOpen() {
        return mDatabase != null && mDatabase.isOpen();
    }


    //--------------------- INSERT OPERATIONS --------------------------------

    /**
     * Method to insert different values depending on the table we send as param.<br/>
     *
     * @param tableName Name of DB table that we will update.
     * @param dbData    ArrayList, which items should be objects which will hold data.
     * @param newFolder Boolean that states whether we are inserting a new folder or not.
     */
    public void insertData(final String tableName, final ArrayList<?> dbData, final boolean newFolder) {
        // dbData must be non-null. An empty list returns at once, so the folders table is not
        // cleared either.
        final int dataSize = dbData.size();
        if (dataSize > 0) {
            // A full folder sync (newFolder false) replaces the table: deleting with an empty id
            // array removes every row. This delete runs outside the transaction below, so it stays
            // even if a later insert fails.
            if (!newFolder && tableName.equalsIgnoreCase(SQLiteHelper.TABLE_FOLDERS)) {
                //---- Cleaning table ----
                deleteData(SQLiteHelper.TABLE_FOLDERS, new String[]{});
            }
            // All inserts share one transaction. An exception skips setTransactionSuccessful and
            // rolls back every row of this batch.
            mDatabase.beginTransaction();
            try {
                for (int i = 0; i < dataSize; i++) {
                    final ContentValues values = new ContentValues();
                    boolean exists = false;
                    //---- Deciding object type to save ----
                    switch (tableName) {
                        case SQLiteHelper.TABLE_FOLDERS:
                            //---- Casting object ----
                            final FolderObject cObject = (FolderObject) dbData.get(i);
                            // The lookup runs inside the open transaction, so it also sees rows
                            // inserted earlier in this loop. A list with the same server id twice
                            // inserts it only once.
                            final Cursor cursorTest = selectById(SQLiteHelper.TABLE_FOLDERS, new String[]{Long.toString(cObject.getId())});
                            if (cursorTest != null && cursorTest.getCount() > 0) {
                                exists = true;
                                cursorTest.close();
                                // Leaves the switch with values empty; exists then skips the
                                // insert.
                                break;
                            }
                            if (cursorTest != null) {
                                cursorTest.close();
                            }
                            values.put(SQLiteHelper.COLUMN_SERVER_SIDE_ID, cObject.getId());
                            // For example, "my WORK links" is stored as "My Work Links".
                            values.put(SQLiteHelper.COLUMN_NAME, WordUtils.capitalizeFully(cObject.getName()));
                            values.put(SQLiteHelper.COLUMN_AMOUNT, cObject.getCount());
                            break;
                        case SQLiteHelper.TABLE_BOOKMARKS:
                            // Bookmarks get no duplicate check, so the same server id can be
                            // stored more than once.
                            final BookmarkObject currentObject = (BookmarkObject) dbData.get(i);
                            values.put(SQLiteHelper.COLUMN_SERVER_SIDE_ID, currentObject.getId());
                            values.put(SQLiteHelper.COLUMN_TITLE, currentObject.getBookmarkTitle());
                            // URLs are stored as given.
                            values.put(SQLiteHelper.COLUMN_URL, currentObject.getUrl());
                            values.put(SQLiteHelper.COLUMN_DATE, currentObject.getBookmarkDate());
                            values.put(SQLiteHelper.COLUMN_PARENT, currentObject.getParent());
                            values.put(SQLiteHelper.COLUMN_FULL_DATE, currentObject.getCompleteDate());
                            break;
                        // Any other table name inserts nothing.
                        default:
                            //---- Unknown table: nothing to insert ----
                            continue;
                    }
                    if (!exists) {
                        mDatabase.insert(tableName, null, values);
                    }
                }
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
        }
    }

    /**
     * Method to select items at DB.
     *
     * @param tableName    Table we are going to perform the query.
     * @param whereParam   Parameters to perform comparations at DB query.
     * @param specificFolder Boolean that determines whether bookmarks will be extracted from specific folder.
     * @return Cursor with data retrieved from DB.
     */
    public Cursor selectData(final String tableName, final String[] whereParam, final boolean specificFolder) {
        String whereClause = null;
        String where;
        // Search mode: whereParam needs two values, a title pattern and a URL pattern, and a row
        // matches when either does. Callers supply any % wildcards. A null whereParam returns
        // every row.
        if (!specificFolder) {
            where = " LIKE ?";
            if (whereParam != null) {
                whereClause = SQLiteHelper.COLUMN_TITLE + where + " OR " +
                        SQLiteHelper.COLUMN_URL + where + " COLLATE NOCASE";
            }
        } else {
            if (whereParam != null) {
                // Folder mode: whereParam holds one parent server id. IS behaves like = but also
                // matches NULL to NULL.
                whereClause = SQLiteHelper.COLUMN_PARENT + " is ?";
            }
        }
        String orderBy = null;
        if (tableName.equalsIgnoreCase(SQLiteHelper.TABLE_BOOKMARKS)) {
            // Only bookmarks are sorted, ascending by complete_date compared as text. Folders come
            // back unsorted.
            orderBy = SQLiteHelper.COLUMN_FULL_DATE;
        }
        return mDatabase.query(tableName, null, whereClause, whereParam, null, null, orderBy);
    }

    /**
     * Method to select items at DB.
     *
     * @param tableName  Table we are going to perform the query.
     * @param whereParam Parameters to perform comparations at DB query.
     * @return Cursor with data retrieved from DB.
     */
    public Cursor selectById(final String tableName, final String[] whereParam) {
        // Server ids have no unique constraint, so the cursor can hold several rows.
        final String whereClause = SQLiteHelper.COLUMN_SERVER_SIDE_ID + " is ?";
        return mDatabase.query(tableName, null, whereClause, whereParam, null, null, null);
    }

    /**
     * Method to select a folder by its name.
     *
     * @param whereParam Parameters to perform comparations at DB query.
     * @return FolderObject found by name, or null if there is not exactly one match.
     */
    public FolderObject selectFolderByName(final String[] whereParam) {
        FolderObject retrievedFolder = null;
        final Cursor cursor = mDatabase.query(SQLiteHelper.TABLE_FOLDERS, null, SQLiteHelper.COLUMN_NAME + " is ? COLLATE NOCASE", whereParam, null, null, null);
        // Both zero matches and several case-insensitive matches give null.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            final int nameColumn = cursor.getColumnIndex(SQLiteHelper.COLUMN_NAME);
            final int amountColumn = cursor.getColumnIndex(SQLiteHelper.COLUMN_AMOUNT);
            final int serverIdColumn = cursor.getColumnIndex(SQLiteHelper.COLUMN_SERVER_SIDE_ID);
            retrievedFolder = new FolderObject(cursor.getLong(serverIdColumn), cursor.getString(nameColumn), cursor.getInt(amountColumn));
        }
        cursor.close();
        return retrievedFolder;
    }

    /**
     * Method to update items at DB.
     *
     * @param tableName  Table we are going to perform the query.
     * @param itemsIds   Parameters pointing out the records to update.
     * @param fieldsData ContentValue containing data to update on items ID's received.
     */
    public void updateData(final String tableName, final String[] itemsIds, final ContentValues fieldsData) {
        String whereClause = null;
        final int itemsLength = itemsIds.length;
        // itemsIds must be non-null. An empty array leaves whereClause null, which updates every
        // row in the table.
        if (itemsLength > 0) {
            final StringBuilder whereClauseBuilder = new StringBuilder(SQLiteHelper.COLUMN_SERVER_SIDE_ID
                    + " IN (?");
            for (int i = 0; i < itemsLength; i++) {
                whereClauseBuilder.append(",?");
            }
            whereClauseBuilder.append(")");
            whereClause = whereClauseBuilder.toString();
        }
        mDatabase.update(tableName, fieldsData, whereClause, itemsIds);
    }

    //--------------------- DELETE OPERATIONS --------------------------------

    /**
     * Method to delete items on DB.
     *
     * @param tableName Table we are going to perform the query.
     * @param itemsIds  IDs to query the deletion action.
     */
    public void deleteData(final String tableName, String[] itemsIds) {
        String whereClause = null;
        final int itemsLength = itemsIds.length;
        // A single id uses a plain equality match.
        if (itemsLength == 1) {
            whereClause = SQLiteHelper.COLUMN_SERVER_SIDE_ID + " is ?";
        } else if (itemsLength > 0) {
            final StringBuilder whereClauseBuilder = new StringBuilder(SQLiteHelper.COLUMN_SERVER_SIDE_ID
                    + " IN (?");
            for (int i = 0; i < itemsLength; i++) {
                whereClauseBuilder.append(",?");
            }
            whereClauseBuilder.append(")");
            whereClause = whereClauseBuilder.toString();
        } else {
            //---- empty array ----
            itemsIds = null;
        }
        // With an empty array both the clause and the args are null, so every row is deleted.
        // insertData relies on this to clear the folders table.
        mDatabase.delete(tableName, whereClause, itemsIds);
    }

    /**
     * Method to delete items on DB.
     *
     * @param folderId Folder ID to query the deletion action.
     */
    public void deleteFolderBookmarks(final String[] folderId) {
        final String whereClause = SQLiteHelper.COLUMN_PARENT + " is ?";
        // folderId must hold exactly one value, the folder's server id. Every bookmark in that
        // folder is removed.
        mDatabase.delete(SQLiteHelper.TABLE_BOOKMARKS, whereClause, folderId);
    }

}
