/*
 * Defines the local two-table schema, bookmarks and folders, and creates it when the database file
 * is first made. The column names are public constants that LixeDatabase builds its queries from.
 * Each row has a local autoincrement _ID and a separate SERVER_SIDE_ID, and bookmarks link to
 * folders through parent_server_id. The version is 1 and onUpgrade does nothing, so edits here
 * reach only newly created databases.
 */
package co.evdalix.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <b>SQLiteHelper</b> SQLite helper class to handle database create/update.<br/>
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Columns that will compose the Bookmarks DB.
     */
    public static final String TABLE_BOOKMARKS = "BOOKMARKS_LOCAL";
    /**
     * Assigned by SQLite; insertData never sets it.
     */
    public static final String COLUMN_ID = "_ID";
    /**
     * selectById, updateData and deleteData match rows on this column, not on _ID. It is not
     * declared unique.
     */
    public static final String COLUMN_SERVER_SIDE_ID = "SERVER_SIDE_ID";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_URL = "b_url";
    public static final String COLUMN_DATE = "creation_date";
    /**
     * The sort key for bookmark queries in selectData, so rows are ordered by its text value.
     */
    public static final String COLUMN_FULL_DATE = "complete_date";
    /**
     * Matched with "is ?" by selectData's folder mode and by deleteFolderBookmarks.
     */
    public static final String COLUMN_PARENT = "parent_server_id";

    /**
     * Columns that will compose the Folders DB.
     */
    public static final String TABLE_FOLDERS = "FOLDERS_LOCAL";
    /**
     * Matched without regard to case by selectFolderByName; insertData stores names in
     * capitalizeFully form.
     */
    public static final String COLUMN_NAME = "folder_name";
    /**
     * Filled from FolderObject.getCount when folders are inserted.
     */
    public static final String COLUMN_AMOUNT = "b_amount";

    /**
     * Database creation SQL statement
     */
    private static final String CREATE_BOOKMARKS_TABLE = "CREATE TABLE "
            + TABLE_BOOKMARKS
            + " ( "
            + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_SERVER_SIDE_ID
            + " INTEGER, "
            + COLUMN_TITLE
            + " TEXT, "
            + COLUMN_URL
            + " TEXT, "
            + COLUMN_DATE
            + " TEXT, "
            + COLUMN_PARENT
            + " INTEGER, "
            + COLUMN_FULL_DATE
            + " TEXT)";

    /**
     * No uniqueness constraint; insertData checks each folder's server id with selectById and
     * skips ids that already exist.
     */
    private static final String CREATE_FOLDERS_TABLE = "CREATE TABLE "
            + TABLE_FOLDERS
            + " ( "
            + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_SERVER_SIDE_ID
            + " INTEGER, "
            + COLUMN_NAME
            + " TEXT, "
            + COLUMN_AMOUNT
            + " INTEGER)";


    private static final String ALTER_TABLE = "ALTER TABLE "
            + TABLE_BOOKMARKS
            + " ADD COLUMN "
            + COLUMN_PARENT
            + " INTEGER";

    private static final String ALTER_TABLE_ADD = "ALTER TABLE "
            + TABLE_BOOKMARKS
            + " ADD COLUMN "
            + " "
            + COLUMN_FULL_DATE
            + " TEXT";

    /**
     * Database name.
     */
    private static final String DB_NAME = "lixe_local.db";

    /**
     * Database version.
     */
    private static final int DB_VERSION = 1;

    /**
     * Constructor to create DB with given values.
     *
     * @param context Application context.
     */
    public SQLiteHelper(final Context context) {
        // A null cursor factory gives the default cursors.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        // SQLiteOpenHelper calls onCreate only when the file has no schema yet, and runs it inside
        // a transaction, so either both tables are created or neither is.
        database.execSQL(CREATE_BOOKMARKS_TABLE);
        database.execSQL(CREATE_FOLDERS_TABLE);
    }

    /**
     * SQLiteOpenHelper calls this only when DB_VERSION exceeds the version stored in the file, so
     * with version 1 it is never reached.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // No schema migrations are performed.
    }
}
