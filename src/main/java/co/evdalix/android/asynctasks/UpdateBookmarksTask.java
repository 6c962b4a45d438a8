/*
 * Sends a prepared JSON body to the bookmark update endpoint on a background thread and tells the
 * user how it went. doInBackground posts the body and returns true only for a 200 status.
 * onPostExecute then dismisses the supplied dialog and shows a toast chosen by that result. The
 * context, entity and dialog come only from the three-argument constructor, which must be used
 * before execute because both callbacks read them.
 */
package co.evdalix.android.asynctasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import co.evdalix.android.R;
import co.evdalix.android.utils.LixeToast;
import co.evdalix.android.utils.NetworkUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * <b>UpdateBookmarksTask</b> Async Task that will send user bookmarks to the server.<br/>
 */
public class UpdateBookmarksTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * Must be an Activity, because showToast casts it to one to inflate the toast.
     */
    protected Context mContext;

    /**
     * Dismissed in onPostExecute on both success and failure.
     */
    protected AlertDialog dialog;

    /**
     * Sent as the request body, labelled as UTF-8 JSON by the Content-Type header.
     */
    protected StringEntity stringEntity;

    /**
     * Empty constructor.
     */
    public UpdateBookmarksTask() {
    }

    /**
     * Constructor with parameters.
     */
    public UpdateBookmarksTask(final Context mContext, final StringEntity stringEntity, final AlertDialog dialog) {
        this.mContext = mContext;
        this.stringEntity = stringEntity;
        this.dialog = dialog;
    }

    @Override
    protected Boolean doInBackground(final Object... params) {
        boolean actionState = false;
        AndroidHttpClient httpClient = null;
        try {
            // Uses the platform's default user agent string; a new client is made for each run and
            // closed in finally.
            httpClient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
            final HttpPost httpPost = new HttpPost(NetworkUtils.UPDATE_BOOKMARKS_URL);
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
            httpPost.setHeader("X-Requested-With", "XMLHttpRequest");
            final HttpResponse httpResponse = httpClient.execute(httpPost);
            // Only an exact 200 counts, and the body is never read. An IOException leaves
            // actionState false.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                actionState = true;
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.close();
        }
        return actionState;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        dialog.dismiss();
        if (result) {
            showToast("Chrome Bookmarks Imported.");
        } else {
            showToast("Chrome Bookmarks Not Imported.");
        }
    }

    /**
     * Method to handle toasts.
     *
     * @param message message to show on toast.
     */
    private void showToast(final String message) {
        LixeToast lixeToast = new LixeToast(message, mContext,
                ((Activity) mContext).getLayoutInflater(), ((Activity) mContext).findViewById(R.id.toast_root_view));
        lixeToast.getToast().show();
    }
}
