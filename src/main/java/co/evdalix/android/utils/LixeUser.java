/*
 * Keeps the signed-in user's state in one private SharedPreferences file: the user id parsed from
 * a login cookie, the folder list, the selected folder and the set of selected bookmark ids. Every
 * method opens the file by name and commits its own edit, so calls need no shared instance.
 * Selected ids are stored as a string set on API 11 and later, and as one "|"-separated string
 * under the same key on older devices, with the support* methods handling that form. logOut wipes
 * the whole file and two local tables, and getErrorMessage maps a server response body to a string
 * resource.
 */
package co.evdalix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import co.evdalix.android.R;
import co.evdalix.android.db.LixeDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;

public class LixeUser{

    private static final String SELECTED_BOOKMARKS_KEY = "selectedBookmarks";
    public static final String LIXE_PREF = "co.evdalix.android.LIXE_PREF";
    /**
     * True from API 11 up, where SharedPreferences offers putStringSet and getStringSet; below
     * that the selection is kept as one joined string.
     */
    private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    /**
     * AMOUNT_KEY names both the folder count and, behind an index prefix, each folder's bookmark
     * count.
     */
    private static final String AMOUNT_KEY = "AMOUNT", FOLDER_ID_KEY = "folderId", CURRENT_KEY = "currentFolder";

    public static String getCurrentUser(Context mContext){
        /*
            Gets the currently signed in user
         */
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(LIXE_PREF,
                Context.MODE_PRIVATE);
        // Returns null when no one has logged in, or after logOut has cleared the file.
        return sharedPreferences.getString("LIXE_USER_ID", null);
    }

    public static void logUserIn(Context mContext, Header set_cookie_header){
        /*
            Gets the lixe cookie from the response and saves it on local
            shared preferences.
         */
        String cookie_val_all = set_cookie_header.getValue();
        // Takes the text after "user_id=" (8 characters) up to the first ";" in the header; for
        // example, "user_id=42; Path=/" gives "42".
        String cookie_val = cookie_val_all.substring(cookie_val_all.indexOf("user_id=") + 8,
                cookie_val_all.indexOf(";")).trim();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(LIXE_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LIXE_USER_ID", cookie_val);
        // commit writes synchronously, so getCurrentUser sees the id as soon as this returns.
        editor.commit();
    }

    public static void logOut(Context mContext, LixeDatabase mDatabase){
        /*
            Signs out the user and deletes all local data.
         */
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(LIXE_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing the whole file also drops the folder list, selected folder and selected
        // bookmarks, not just the user id.
        editor.clear();
        editor.commit();
        // Both local tables are emptied through LixeDatabase.deleteData, each given an empty
        // argument array.
        mDatabase.deleteData("BOOKMARKS_LOCAL", new String[0]);
        mDatabase.deleteData("FOLDERS_LOCAL", new String[0]);
    }

    public static int getErrorMessage(String body){
        int error_message;
        // The checks run in this order because later phrases are substrings of earlier ones: "name
        // and lastname" contains "lastname", which contains "name", and "passwords" contains
        // "password". For example, a body saying "invalid lastname" yields invalid_surname, not
        // invalid_name. Any body containing "name" is classed before the email and password checks
        // are reached.
        if(body.indexOf("name and lastname") != -1)
            error_message = R.string.name_in_use;
        else if(body.indexOf("lastname") != -1)
            error_message = R.string.invalid_surname;
        else if(body.indexOf("name") != -1)
            error_message = R.string.invalid_name;
        else if(body.indexOf("email already") != -1)
            error_message = R.string.email_taken;
        else if(body.indexOf("correct email") != -1)
            error_message = R.string.invalid_email;
        else if(body.indexOf("passwords") != -1)
            error_message = R.string.confirm_error;
        else if(body.indexOf("password") != -1)
            error_message = R.string.password_error;
        else
            error_message = R.string.lixe_error_message;
        return error_message;
    }

    public static ArrayList<FolderObject> getUserFolders(Context mContext){
		/*
			Gets the user's folders saved on sharedpreferences.
		 */
        SharedPreferences sharedPref = mContext.getSharedPreferences(LixeUser.LIXE_PREF,
                Context.MODE_PRIVATE);
        ArrayList<FolderObject> foldersData = new ArrayList<FolderObject>();
        // With no saved count the loop runs zero times and an empty list is returned.
        int amount = sharedPref.getInt(AMOUNT_KEY, 0);
        //Get folders in a loop (each folder is saved separately on sharedpreferences
        for(int i = 0; i < amount; i++){
            // Folder i is read from the keys "i_NAME", "i_AMOUNT" and "i_folderId", the layout
            // saveUserFolders writes; missing keys give "", 0 and 0.
            String folder_token = Integer.toString(i);
            //Get folder name, folder bookmarks count and folder id
            String title = sharedPref.getString(folder_token + "_NAME", "");
            int countInt = sharedPref.getInt(folder_token + "_" + AMOUNT_KEY, 0);
            long folderId = sharedPref.getLong(folder_token + "_" + FOLDER_ID_KEY, 0);
            //Create Folder object and add it to array
            foldersData.add(new FolderObject(folderId, title, countInt));
        }
        return foldersData;
    }

    public static void saveUserFolders(Context mContext, ArrayList<FolderObject> userFolders){
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                LixeUser.LIXE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int arraySize = userFolders.size();
        // The count is rewritten on each save; index keys left from an earlier, longer list stay
        // in the file, but getUserFolders reads only up to this count.
        editor.putInt(AMOUNT_KEY, arraySize);
        for(int i = 0; i < arraySize; i++){
            String folder_token = Integer.toString(i);
            // getName returns the capitalized form, so the name is stored capitalized; reading it
            // back through getName leaves it unchanged.
            editor.putString(folder_token + "_NAME", userFolders.get(i).getName());
            editor.putInt(folder_token + "_" + AMOUNT_KEY, userFolders.get(i).getCount());
            editor.putLong(folder_token + "_" + FOLDER_ID_KEY, userFolders.get(i).getId());
        }
        editor.commit();
    }

    /**
     * Save the folder selected by the user
     */
    public static void setSelectedFolder(Context mContext, String selectedFolder){
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                LixeUser.LIXE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_KEY, selectedFolder);
        editor.commit();
    }

    /**
     * Get the folder that was selected by the user
     */
    public static String getSelectedFolder(Context mContext){
        SharedPreferences sharedPref = mContext.getSharedPreferences(LixeUser.LIXE_PREF,
                Context.MODE_PRIVATE);
        // Returns "" when no folder has been selected.
        return sharedPref.getString(CURRENT_KEY, "");
    }

    public static void supportAddBulkSelectedBookmarks(Context mContext, Set<String> newBookmarks,
                                                       SharedPreferences.Editor editor){
        //Create one string separated by |
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = newBookmarks.iterator();
        // i counts items from 1 so the separator is skipped after the last one; for example,
        // {"3","7"} becomes "3|7" or "7|3", as set order decides, and an empty set becomes "".
        int i = 1;
        int size = newBookmarks.size();
        while(iterator.hasNext()){
            builder.append(iterator.next());
            if(size != i){
                builder.append("|");
            }
            i++;
        }
        editor.putString(SELECTED_BOOKMARKS_KEY, builder.toString());
        editor.commit();
    }

    /**
     * Add many selected bookmakrs at the same time
     */
    public static void addBulkSelectedBookmarks(Context mContext, Set<String> newBookmarks){
        SharedPreferences sharedPref = mContext.getSharedPreferences(LixeUser.LIXE_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Both branches replace the stored selection with newBookmarks instead of merging with it.
        if(HONEYCOMB_OR_LATER){
            editor.putStringSet(SELECTED_BOOKMARKS_KEY, newBookmarks);
            editor.commit();
        } else{
            supportAddBulkSelectedBookmarks(mContext, newBookmarks, editor);
        }
    }

    private static void supportAddSelectedBookmark(Context mContext, BookmarkObject bookmarkObject,
                                                   SharedPreferences sharedPref){
        SharedPreferences.Editor editor = sharedPref.edit();
        String selectedString = sharedPref.getString(SELECTED_BOOKMARKS_KEY, null);
        String currentItem = Long.toString(bookmarkObject.getId());
        boolean alreadyExists = false;
        if(selectedString != null){
            // Runs of "|" count as one separator; an empty leading piece is skipped by the length
            // check.
            String[] selected = selectedString.split("[|]+");
            for(String s : selected){
                if(s.trim().length() > 0 && s.equalsIgnoreCase(currentItem)){
                    alreadyExists = true;
                    break;
                }
            }
        }
        if(!alreadyExists){
            //Create one string separated by |
            StringBuilder builder = new StringBuilder();
            // The new id goes in front of the existing string; for example, stored "7|9" plus id 3
            // becomes "3|7|9", and nothing stored or "" gives just "3".
            builder.append(currentItem.trim());
            if(selectedString != null && selectedString.length() > 0){
                builder.append("|");
                builder.append(selectedString);
            }
            editor.putString(SELECTED_BOOKMARKS_KEY, builder.toString());
            editor.commit();
        }
    }

    /**
     * Add a bookmark to the selected set.
     */
    public static void addSelectedBookmark(Context mContext, BookmarkObject bookmarkObject){
        SharedPreferences sharedPref = mContext.getSharedPreferences(LixeUser.LIXE_PREF,
                Context.MODE_PRIVATE);
        if(HONEYCOMB_OR_LATER){
            SharedPreferences.Editor editor = sharedPref.edit();
            //Return existing or create new
            Set<String> selected = sharedPref.getStringSet(SELECTED_BOOKMARKS_KEY,
                    null);
            // The stored set is not modified; its contents are copied into this new set, which is
            // then written back.
            Set<String> updateSelected = new HashSet<String>();
            String currentId = Long.toString(bookmarkObject.getId()).trim();
            boolean item_exists = false;
            //If exists then update
            if(selected != null && selected.size() > 0){
                updateSelected.addAll(selected);
                // If the id is already present, the same contents are written again, so adding
                // twice leaves one entry.
                if(selected.contains(currentId))
                    item_exists = true;
            }
            //Else add item
            if(!item_exists)
                updateSelected.add(currentId);
            editor.putStringSet(SELECTED_BOOKMARKS_KEY, updateSelected);
            editor.commit();
        } else{
            supportAddSelectedBookmark(mContext, bookmarkObject, sharedPref);
        }
    }

    /**
     * Get the ids of the selected bookmarks
     *
     * @return Set of bookmark IDs
     */
    public static Set<String> getSelectedBookmarks(Context mContext){
        Set<String> selected;
        SharedPreferences sharedPref = mContext.getSharedPreferences(LixeUser.LIXE_PREF,
                Context.MODE_PRIVATE);
        if(HONEYCOMB_OR_LATER){
            // Passing an empty HashSet as the default means callers get an empty set, not null,
            // when nothing is selected.
            selected = sharedPref.getStringSet(SELECTED_BOOKMARKS_KEY,
                    new HashSet<String>());
        } else{
            selected = supportGetSelectedBookmarks(mContext, sharedPref);
        }
        return selected;
    }

    /**
     * Parses the joined string written by the support add methods; ids are added untrimmed, and
     * blank pieces, a missing key or a blank string give an empty set.
     */
    private static Set<String> supportGetSelectedBookmarks(Context mContext,
                                                           SharedPreferences sharedPref){
        String tempSelected = sharedPref.getString(SELECTED_BOOKMARKS_KEY,
                null);
        Set<String> selectedItems = new HashSet<String>();
        if(tempSelected != null && tempSelected.trim().length() > 0){
            String[] selected = tempSelected.split("[|]+");
            for(String s : selected){
                if(s.trim().length() > 0){
                    selectedItems.add(s);
                }
            }
            return selectedItems;
        }
        return selectedItems;
    }

    public static void unselectBookmark(Context mContext, BookmarkObject bookmarkObject){
        SharedPreferences sharedPref = mContext.getSharedPreferences(LixeUser.LIXE_PREF,
                Context.MODE_PRIVATE);
        if(HONEYCOMB_OR_LATER){
            //Return existing or create new
            Set<String> selected = sharedPref.getStringSet(SELECTED_BOOKMARKS_KEY,
                    new HashSet<String>());
            String currentId = Long.toString(bookmarkObject.getId());
            // Nothing is written unless the id is stored; when it is, every other non-blank id is
            // copied into a new set, and that set replaces the stored one.
            if(selected.size() > 0 && selected.contains(currentId)){
                SharedPreferences.Editor editor = sharedPref.edit();
                Set<String> updateSelected = new HashSet<String>();
                for(String i : selected){
                    if(i.trim().length() > 0 && !i.equalsIgnoreCase(currentId)){
                        updateSelected.add(i);
                    }
                }
                editor.putStringSet(SELECTED_BOOKMARKS_KEY, updateSelected);
                editor.commit();
            }
        } else{
            supportUnselectBookmark(mContext, bookmarkObject, sharedPref);
        }
    }

    private static void supportUnselectBookmark(Context mContext, BookmarkObject bookmarkObject,
                                                SharedPreferences sharedPref){
        String tempSelected = sharedPref.getString(SELECTED_BOOKMARKS_KEY,
                null);
        if(tempSelected != null){
            // Unlike the other parsers, this split also treats whitespace as a separator.
            String[] selected = tempSelected.split("[\\s|]+");
            int size = selected.length;
            String currentId = Long.toString(bookmarkObject.getId());
            StringBuilder builder = new StringBuilder();
            if(size > 0){
                for(int i = 0; i < size; i++){
                    if(selected[i].trim().length() > 0 && !selected[i].equalsIgnoreCase(currentId)){
                        builder.append(selected[i]);
                        // "|" follows each kept id except the last array element, so removing the
                        // final id leaves a trailing separator: "3|7" minus 7 gives "3|", whose
                        // empty tail the "[|]+" splits discard.
                        if(size > 1 && i != size - 1){
                            builder.append("|");
                        }
                    }
                }
                // The string is rewritten even when the id was not in it.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(SELECTED_BOOKMARKS_KEY, builder.toString());
                editor.commit();
            }
        }
    }

    /**
     * Remove all selected bookmarks IDs.
     */
    public static void clearSelectedBookmarks(Context mContext){
        SharedPreferences sharedPref = mContext.getSharedPreferences(LixeUser.LIXE_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Removing the key clears both storage forms, since the set and the joined string share
        // it.
        editor.remove(SELECTED_BOOKMARKS_KEY);
        editor.commit();
    }
}
