/*
 * Signs a user in by posting email, password and the sign-in token as a UTF-8 form to the shared
 * service URL on a background thread. On a 200 reply whose body has no "error", it hands the first
 * Set-Cookie header to LixeUser.logUserIn and returns true. onPostExecute then hides the progress
 * bar and opens MainActivity. Every other outcome reaches onPostExecute as false and shows a
 * single login error dialog there. Account creation, by contrast, reports some errors from the
 * background thread.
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
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;

/**
 * <b>UserLogInTask</b> Async Task that will perform Log In.<br/>
 */
public class UserLogInTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * Sent under the form key user_sign_in and not checked here.
     */
    protected String emailInput;

    protected String passwordInput;

    /**
     * Must be an Activity, because goToMain casts it to finish it below API 11.
     */
    protected Context mContext;

    protected FragmentManager fragmentManager;

    protected ProgressBar progress;

    private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;

    /**
     * Constructor with parameters.
     *
     * @param emailInput      Entered Email.
     * @param passwordInput   Entered Password.
     * @param mContext        Context of Login Activity.
     * @param fragmentManager Fragment Manager to handle dialogs.
     * @param progress        Progress bar to mimic on progress when loading state.
     */
    public UserLogInTask(final String emailInput,
                         final String passwordInput,
                         final Context mContext,
                         final FragmentManager fragmentManager,
                         final ProgressBar progress) {
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.mContext = mContext;
        this.fragmentManager = fragmentManager;
        this.progress = progress;
    }

    @Override
    protected Boolean doInBackground(final Object... arg0) {
        boolean userState = false;
        // The same endpoint as account creation; the SIGN_IN_TOKEN sent as data_kind selects
        // sign-in.
        final HttpPost httpPost = new HttpPost(NetworkUtils.LIXE_URL);
        final ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("user_sign_in", emailInput));
        httpParams.add(new BasicNameValuePair("password", passwordInput));
        httpParams.add(new BasicNameValuePair("data_kind", NetworkUtils.SIGN_IN_TOKEN));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(httpParams, "UTF-8"));
        } catch (final UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        AndroidHttpClient httpClient = null;
        try {
            httpClient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
            final HttpResponse httpResponse = httpClient.execute(httpPost);
            // A 200 reply counts as a successful login unless its body contains "error", in any
            // case, as with account creation.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // Returns the body as a string, or null when the reply has no entity; only 2xx
                // replies reach here, so the handler does not throw for the status.
                final String body = new BasicResponseHandler().handleResponse(httpResponse);
                // A null body also counts as success, so an empty 200 reply logs the user in.
                if (body == null || body.toLowerCase().indexOf("error") == -1) {
                    // The first Set-Cookie header, or null when there is none.
                    final Header set_cookie_header = httpResponse.getFirstHeader("Set-Cookie");
                    LixeUser.logUserIn(mContext, set_cookie_header);
                    // Set only after logUserIn returns, so an exception thrown there leaves the
                    // result false.
                    userState = true;
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            // Any other exception, including one from logUserIn, also ends as a failed login.
            e.printStackTrace();
        } finally {
            httpClient.close();
        }
        return userState;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // Hidden for both outcomes before navigating or showing the dialog.
        progress.setVisibility(View.INVISIBLE);
        if (result) {
            goToMain();
        } else {
            // The single failure path; it covers non-200 replies, error bodies and exceptions alike.
            LixeGenericDialog.showErrorDialog(R.string.login_error_message, fragmentManager, mContext);
        }
    }

    /**
     * Method to handle with which activity to work with when user is logged in.
     */
    private void goToMain() {
        // From API 11, CLEAR_TASK with NEW_TASK makes MainActivity the root of a fresh task and
        // removes the login screen. On older versions the login Activity is finished instead, so
        // Back cannot return to it.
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
}
