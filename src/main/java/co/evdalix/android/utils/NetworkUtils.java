/*
 * Holds the server base URL and the endpoint addresses built from it, checks whether a connected
 * network is available, and builds the API query URL for the current user from the id LixeUser
 * stores.
 */
package co.evdalix.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetworkUtils {
    /**
     * LIXE_URL can be overridden by the "lixe.url" system property, which must be set before this
     * class loads, because every endpoint is concatenated from it once, at class initialization.
     */
    public final static String
            LIXE_URL = System.getProperty("lixe.url", "http://www.app-host.example"),
            CREATE_FOLDER_URL = LIXE_URL + "/RBg5KCotnzDMGxi5eNd&t5XkkB3CbRNsq9",
            NEW_LINK_URL = LIXE_URL + "/h5Z0zj7Y545QbDeTpZ6b3C355vdQ5",
            EDIT_BOOKMARK_URL = LIXE_URL + "/4dp9d11eNlzUs1M53gXi53Dgxv5G6/mobi",
            DELETE_BOOKMARKS_URL = LIXE_URL + "/oNb1nl50Qyo7k4kn6zM7Lj3tgem/mobi",
            UPDATE_BOOKMARKS_URL = LIXE_URL + "/update_bookmarks_lix",
            MOVE_BOOKMARKS_URL = LIXE_URL + "/R0sdjvd0053Ucv57Y94czm3s8v",
            SIGN_IN_TOKEN = "sign_in|SIGN_IN_TOKEN_PLACEHOLDER",
            JOIN_LIXE_TOKEN = "join_lix|JOIN_TOKEN_PLACEHOLDER";
    private final static String API_PATH = "/fR8csv9gX50i245Qkb43u/lixe_api/mobi?";

    public static boolean isNetworkAvailable(Context mContext){
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean network_state = false;
        // getActiveNetworkInfo returns null when there is no default network, so that case reports
        // false.
        if(networkInfo != null && networkInfo.isAvailable() &&
                networkInfo.isConnected())
            network_state = true;
        return network_state;
    }

    public static String generate_api_lixe_url(Context mContext, String folder,
                                               Boolean wantFolders, Boolean wantBookmarks){
        // Both Boolean arguments must be non-null for toString; for example, user "42", folder "My
        // Links", true, false gives
        // ...?lixe_user=42&user_folder=My%20Links&want_folders=true&want_bookmarks=false.
        String c_user = LixeUser.getCurrentUser(mContext);
        // The user and folder values are percent-encoded as UTF-8.
        return LIXE_URL + API_PATH +
                "lixe_user=" + Uri.encode(c_user) + "&" +
                "user_folder=" + Uri.encode(folder) + "&" +
                "want_folders=" + wantFolders.toString() + "&" +
                "want_bookmarks=" + wantBookmarks.toString();
    }
}
