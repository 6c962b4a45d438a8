/*
 * Registers a new account by posting the entered name, surname, email and both passwords as a
 * UTF-8 form on a background thread. doInBackground returns true only when the reply is 200 and
 * its lowercased body has no "error". In that case it passes the reply's first Set-Cookie header
 * to LixeUser.logUserIn. Error bodies and non-200 replies open an error dialog from inside
 * doInBackground. onPostExecute hides the progress bar and either opens MainActivity through
 * goToMain or shows an error toast, so one failed attempt can show both a dialog and a toast.
 */
package co.evdalix.android.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

import co.evdalix.android.MainActivity;
import co.evdalix.android.R;
import co.evdalix.android.dialogs.LixeGenericDialog;
import co.evdalix.android.utils.LixeToast;
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;

/**
 * <b>UserCreateAccountTask</b> Async Task that will perform account creation.<br/>
 */
public class UserCreateAccountTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * The five form values are sent as given; the two passwords are not compared here, and both go
     * to the server.
     */
    protected String newName;

    protected String newSurname;

    protected String newEmail;

    protected String userPassword;

    protected String confirmPassword;

    /**
     * Only hidden by this task, in onPostExecute; it never makes the bar visible.
     */
    protected ProgressBar progress;

    /**
     * Must be an Activity, because showToast and goToMain on older platforms cast it to one.
     */
    protected Context mContext;

    /**
     * Used only to show error dialogs from doInBackground.
     */
    protected FragmentManager fragmentManager;

    /**
     * True from API 11 upward: "greater than GINGERBREAD_MR1 (10)" means 11 or more, so SDK 10
     * gives false and SDK 11 gives true.
     */
    private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;

    /**
     * Empty constructor.
     */
    public UserCreateAccountTask() {
    }


    /**
     * Constructor with parameters.
     */
    public UserCreateAccountTask(final String newName,
                                 final String newSurname,
                                 final String newEmail,
                                 final String userPassword,
                                 final String confirmPassword,
                                 final FragmentManager fragmentManager,
                                 final Context mContext,
                                 final ProgressBar progress) {
        this.newName = newName;
        this.newSurname = newSurname;
        this.newEmail = newEmail;
        this.userPassword = userPassword;
        this.confirmPassword = confirmPassword;
        this.fragmentManager = fragmentManager;
        this.mContext = mContext;
        this.progress = progress;
    }

    @Override
    protected Boolean doInBackground(final Object... arg0) {
        boolean user_state = false;
        // Login posts to the same URL with SIGN_IN_TOKEN instead, so the data_kind value added
        // below is what tells the two requests apart.
        final HttpPost httpPost = new HttpPost(NetworkUtils.LIXE_URL);
        final ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("name", newName));
        httpParams.add(new BasicNameValuePair("lastname", newSurname));
        httpParams.add(new BasicNameValuePair("email", newEmail));
        httpParams.add(new BasicNameValuePair("password", userPassword));
        httpParams.add(new BasicNameValuePair("confirm", confirmPassword));
        httpParams.add(new BasicNameValuePair("data_kind", NetworkUtils.JOIN_LIXE_TOKEN));
        try {
            // UTF-8 form encoding, so non-ASCII names and passwords are percent-encoded as UTF-8
            // bytes.
            httpPost.setEntity(new UrlEncodedFormEntity(httpParams, "UTF-8"));
        } catch (final UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        AndroidHttpClient httpClient = null;
        try {
            httpClient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
            final HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                final ResponseHandler<String> handler = new BasicResponseHandler();
                // Lowercased so that any casing matches; for example a body {"Status":"ERROR"}
                // becomes {"status":"error"} and takes the error branch.
                final String body = handler.handleResponse(httpResponse).toLowerCase();
                if (body.indexOf("error") != -1) {
                    // The int from LixeUser is passed where the other branch passes an R.string
                    // id.
                    final int error_message = LixeUser.getErrorMessage(body);
                    LixeGenericDialog.showErrorDialog(error_message, fragmentManager, mContext);
                } else {
                    user_state = true;
                    // Only the first Set-Cookie header is passed on; getFirstHeader returns null
                    // when the reply has none.
                    final Header set_cookie_header = httpResponse.getFirstHeader("Set-Cookie");
                    LixeUser.logUserIn(mContext, set_cookie_header);
                }
            } else {
                // Non-200 replies show the generic error dialog here; onPostExecute then also
                // shows a toast with the same message.
                LixeGenericDialog.showErrorDialog(R.string.lixe_error_message, fragmentManager, mContext);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.close();
        }
        return user_state;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // Hidden for both outcomes, before navigating or reporting.
        progress.setVisibility(View.INVISIBLE);
        if (result) {
            goToMain();
        } else {
            // One generic message is used for every failure, including error bodies that already
            // have a dialog.
            showToast(mContext.getString(R.string.lixe_error_message));
        }
    }

    /**
     * Method to handle which activity to work with when user is logged in.
     */
    private void goToMain() {
        // From API 11, CLEAR_TASK together with NEW_TASK starts MainActivity as the root of a
        // fresh task, which removes the sign-up screens. CLEAR_TASK has no effect without
        // NEW_TASK. On older versions the current Activity is finished instead, so Back cannot
        // return to it.
        final Intent intent = new Intent(mContext, MainActivity.class);
        if (HONEYCOMB_OR_LATER) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
        if (!HONEYCOMB_OR_LATER) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * Method to handle toasts.
     *
     * @param message message to show on toast.
     */
    private void showToast(final String message) {
        // The toast's root layout is looked up by id in the current Activity's view tree.
        LixeToast lixeToast = new LixeToast(message, mContext,
                ((Activity) mContext).getLayoutInflater(), ((Activity) mContext).findViewById(R.id.toast_root_view));
        lixeToast.getToast().show();
    }
}
