/*
 * Holds a folder's id, name and bookmark count, and returns the name with only its first letter
 * upper-case; LixeUser stores and rebuilds lists of these in shared preferences.
 */
package co.evdalix.android.utils;

import java.util.Locale;

public class FolderObject{
    private long folderId;
    private String folderName;
    private int numberBookmarks;

    public FolderObject(long folderId, String folderName, int numberBookmarks){
        this.folderId = folderId;
        this.folderName = folderName;
        this.numberBookmarks = numberBookmarks;
    }

    public String getName(){
        return capitalize(folderName);
    }

    public int getCount(){
        return numberBookmarks;
    }

    /**
     * Upper-cases the first letter and lower-cases the rest.
     */
    private static String capitalize(String v){
        // For example, "WORK links" gives "Work links"; an empty name makes charAt(0) throw.
        return Character.toUpperCase(v.charAt(0)) + v.substring(1).toLowerCase(Locale.getDefault());
    }

    public long getId(){return folderId;}
}
