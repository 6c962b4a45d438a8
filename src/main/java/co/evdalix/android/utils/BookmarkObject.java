/*
 * Holds one bookmark's id, title, URL, parent id and two date strings, set once by the constructor
 * and only read through getters; LixeUser uses getId as the stored selection key.
 */
package co.evdalix.android.utils;

public class BookmarkObject{
    private long id, parentId;
    private String title, url, creationDate, completeDate;

    /**
     * parentId comes fifth, after creationDate, not beside id.
     */
    public BookmarkObject(long id, String title, String url, String creationDate,
                          long parentId, String completeDate){
        this.id = id;
        this.title = title;
        this.url = url;
        this.creationDate = creationDate;
        this.parentId = parentId;
        this.completeDate = completeDate;
    }

    public String getBookmarkTitle(){return title;}

    public String getUrl(){return url;}

    public String getBookmarkDate(){return creationDate;}

    public long getId(){return id;}

    public long getParent(){return parentId;}

    public String getCompleteDate(){return completeDate;}
}
