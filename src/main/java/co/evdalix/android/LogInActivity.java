package co.evdalix.android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.evdalix.android.asynctasks.UserLogInTask;
import co.evdalix.android.dialogs.LixeGenericDialog;
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.NetworkUtils;
import co.evdalix.android.utils.RegExConst;

/**
 * Login screen that validates email and password. It starts UserLogInTask only when a network is
 * available, otherwise it shows an error dialog. It also links to SignUpActivity.
 */
public class LogInActivity extends ActionBarActivity {

    protected Button loginButton;
    protected TextView jumpSignUp;
    protected EditText emailField;
    protected EditText passwordField;
    protected ProgressBar progress;
    
    // Is this API 11 (Honeycomb) or later?
    private final static boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        getSupportActionBar().hide();

        // Getting the views
        passwordField = (EditText) findViewById(R.id.pass_field);
        emailField = (EditText) findViewById(R.id.email_field);
        jumpSignUp = (TextView) findViewById(R.id.signup_jump);
        loginButton = (Button) findViewById(R.id.login_button);
        progress = (ProgressBar) findViewById(R.id.progress_view_login);

        // Setting the listeners
        jumpSignUp.setOnClickListener(new View.OnClickListener() {
            // Jump to the signup activity, that doesnt have history
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogInActivity.this, SignUpActivity.class);
                // On API 11 and later, don't save activity in the stack
                if (HONEYCOMB_OR_LATER) {
                    // CLEAR_TASK only works together with NEW_TASK, and it exists only from API
                    // 11, which HONEYCOMB_OR_LATER guards. The two flags empty the task, so this
                    // screen is dropped without calling finish().
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // On older versions no flags are set, so the finish() below removes this screen
                // instead. Either way, back does not return to login.
                LogInActivity.this
                        .startActivity(intent);
                // Kill this one on older versions
                if (!HONEYCOMB_OR_LATER)
                    LogInActivity.this.finish();
            }

        });

        // Log In button click listener
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both inputs are trimmed, so leading or trailing spaces never reach validation or
                // the login task.
                String passwordInput = passwordField.getText().toString()
                        .trim();
                String emailInput = emailField.getText().toString().trim();

                // Check the email and password
                boolean is_email_valid = RegExConst.valid_user_input(emailInput,
                        RegExConst.VALIDATION_TYPE_EMAIL, null);
                // is_pass_valid is true if the password is valid
                boolean is_pass_valid = RegExConst.valid_user_input(passwordInput,
                        RegExConst.VALIDATION_TYPE_PASS, passwordInput);

                if (is_email_valid && is_pass_valid) {
                    if (NetworkUtils.isNetworkAvailable(LogInActivity.this)) {
                        // Log in the user from the server
                        progress.setVisibility(View.VISIBLE);
                        // The progress bar is made visible just above and passed to the task.
                        // Nothing in this class hides it again.
                        UserLogInTask userLogInTask = new UserLogInTask(
                                emailInput, passwordInput, LogInActivity.this, 
                                getSupportFragmentManager(), progress);
                        userLogInTask.execute();
                    } else {
                        LixeGenericDialog.showErrorDialog(
                                R.string.no_network_string,
                                getSupportFragmentManager(), LogInActivity.this);
                    }
                } else {
                    // Show the error if invalid email or password
                    String body = "";
                    // This branch runs only when at least one field is invalid, so body is never
                    // left empty. When both fields are invalid, the email message is shown.
                    if (!is_email_valid)
                        body = "correct email";
                    else if (!is_pass_valid)
                        body = "password";
                    int error_message = LixeUser.getErrorMessage(body);
                    LixeGenericDialog.showErrorDialog(error_message,
                            getSupportFragmentManager(), LogInActivity.this);
                }
            }
        });

        // On API 11 and later, center the fields horizontally
        if (HONEYCOMB_OR_LATER) {
            passwordField.setGravity(Gravity.CENTER_HORIZONTAL);
            emailField.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

}
