/*
 * Runs a two-step sign-up screen. The first step checks name, surname and email with
 * RegExConst.valid_user_input. If all three pass, it fades those views out and, after a 500 ms
 * timer, fades the password views in. The second step checks the password together with its
 * retype, and starts UserCreateAccountTask with all five inputs only when the first step has also
 * passed. A failed check shows an error dialog whose message LixeUser.getErrorMessage gives for a
 * short keyword. The set_one_valid flag and the three saved input strings carry the first step's
 * result into the second step's click handler.
 */
package co.evdalix.android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.evdalix.android.asynctasks.UserCreateAccountTask;
import co.evdalix.android.dialogs.LixeGenericDialog;
import co.evdalix.android.utils.LixeUser;
import co.evdalix.android.utils.RegExConst;

import java.util.Timer;
import java.util.TimerTask;

// This class is responsible to handle the creation of a new Lixe User
public class SignUpActivity extends ActionBarActivity {

    protected EditText nameField;
    /**
     * nameInput, surnameInput and newEmailInput are captured only when Continue is pressed, and
     * the sign-up click reuses them as they are, so later edits to those fields are not sent.
     */
    protected String nameInput;

    protected EditText surnameField;
    protected String surnameInput;

    protected EditText newEmailField;
    protected String newEmailInput;

    protected Button continueButton;
    protected Button cancelButton;

    /**
     * Faded out with newEmailField and buttonsBox1 when the first step passes, while passBox and
     * buttonsBox2 are faded in after it.
     */
    protected LinearLayout childBox;

    protected LinearLayout passBox;
    protected EditText passwordField;
    protected EditText retypeField;

    protected Button backButton;
    protected Button signUpButton;

    protected LinearLayout buttonsBox1;
    protected LinearLayout buttonsBox2;

    protected ProgressBar progressBar;

    private static final String TAG = SignUpActivity.class.getSimpleName();
    /**
     * True from API 11 on, since GINGERBREAD_MR1 is API 10. It gates both the centred field
     * gravity and the task-clearing flags in goToLogIn.
     */
    private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;

    /**
     * Set to true once name, surname and email all pass, and nothing in this class sets it back.
     * The sign-up click will not start the account task while it is false.
     */
    private boolean set_one_valid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, or they find no views.
        setContentView(R.layout.signup_layout);
        getSupportActionBar().hide();

        // Init the needed layout views
        nameField = (EditText) findViewById(R.id.name_field);
        surnameField = (EditText) findViewById(R.id.surname_field);
        newEmailField = (EditText) findViewById(R.id.email_field_new);
        continueButton = (Button) findViewById(R.id.next_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        childBox = (LinearLayout) findViewById(R.id.child_signup_box);
        passBox = (LinearLayout) findViewById(R.id.child_password_box);
        passwordField = (EditText) findViewById(R.id.password_field);
        retypeField = (EditText) findViewById(R.id.retypePass_field);
        backButton = (Button) findViewById(R.id.back_button);
        signUpButton = (Button) findViewById(R.id.signup_button);
        buttonsBox1 = (LinearLayout) findViewById(R.id.buttons_box);
        buttonsBox2 = (LinearLayout) findViewById(R.id.buttons_set2_box);
        progressBar = (ProgressBar) findViewById(R.id.signUpProgressBar);

        // method to align editText fields on API >= 11
        setEditTextGravity();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogIn();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and back do the same thing, so either button leaves sign-up for the
                // log-in screen.
                goToLogIn();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput = nameField.getText().toString();
                surnameInput = surnameField.getText().toString();
                newEmailInput = newEmailField.getText().toString();

                // Name and surname use the same user validation type. The third argument is null
                // because only the password check compares against a second value.
                boolean is_name_valid = RegExConst.valid_user_input(
                        nameInput,
                        RegExConst.VALIDATION_TYPE_USER,
                        null
                );

                boolean is_surname_valid = RegExConst.valid_user_input(
                        surnameInput,
                        RegExConst.VALIDATION_TYPE_USER,
                        null
                );

                boolean is_email_valid = RegExConst.valid_user_input(
                        newEmailInput,
                        RegExConst.VALIDATION_TYPE_EMAIL,
                        null
                );

                // All three checks must pass before the screen moves on to the password step.
                if (is_name_valid && is_surname_valid && is_email_valid) {
                    set_one_valid = true;
                    setAlphaAnimation(childBox, 1, 0);
                    setAlphaAnimation(newEmailField, 1, 0);
                    setAlphaAnimation(buttonsBox1, 1, 0);

                    // The 500 ms delay matches the fade duration in setAlphaAnimation, so the
                    // password step fades in only after the first step has faded out. The fade
                    // runs on the UI thread, and the timer's thread ends after this one task.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // A TimerTask runs on the Timer's own thread, so the view changes are
                            // posted to the UI thread, where Android requires them.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setAlphaAnimation(passBox, 0, 1);
                                    setAlphaAnimation(buttonsBox2, 0, 1);
                                }
                            });
                        }
                    }, 500);
                }
                else {
                    // Only the first failing field is reported, in the order name, surname, email.
                    // For example, a valid name with a bad surname and a bad email gives
                    // "lastname".
                    String body = "";
                    if (!is_name_valid) {body = "name";}
                    else if (!is_surname_valid) {body = "lastname";}
                    else if (!is_email_valid) {body = "correct email";}

                    // Turns the keyword into the int message that showErrorDialog takes.
                    int error_message = LixeUser.getErrorMessage(body);
                    LixeGenericDialog.showErrorDialog(
                            error_message,
                            getSupportFragmentManager(),
                            SignUpActivity.this
                    );
                }
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String passwordInput = passwordField.getText().toString();
                String retypeInput = retypeField.getText().toString();

                // The retype is passed as the third argument, so the password check sees both
                // values.
                boolean is_password_valid = RegExConst.valid_user_input(
                        passwordInput,
                        RegExConst.VALIDATION_TYPE_PASS,
                        retypeInput
                );

                // The first step's flag is checked again here, so a valid password alone cannot
                // start the task.
                if (set_one_valid && is_password_valid) {
                    // Show progress bar on sign up button click
                    progressBar.setVisibility(View.VISIBLE);
                    // prepare the asynctask for user creation
                    UserCreateAccountTask createAccount = new UserCreateAccountTask(
                            nameInput,
                            surnameInput,
                            newEmailInput,
                            passwordInput,
                            retypeInput,
                            getSupportFragmentManager(),
                            SignUpActivity.this,
                            progressBar
                    );
                    // The progress bar is shown just before this and is handed to the task;
                    // nothing in this class hides it again.
                    createAccount.execute();
                }
                else {
                    // For example, "abc" with retype "abd" gives "passwords" whatever the validity
                    // of "abc", while two equal but rejected passwords give "password".
                    String body = "";
                    // A retype that differs is reported as a mismatch; else an invalid password.
                    if (!passwordInput.equals(retypeInput)) { body = "passwords"; }
                    else if (!is_password_valid) { body = "password"; }

                    int err_message = LixeUser.getErrorMessage(body);
                    LixeGenericDialog.showErrorDialog(
                            err_message,
                            getSupportFragmentManager(),
                            SignUpActivity.this
                    );
                }
            }
        });
    }

    // Set the gravity option for api level > = 11
    private void setEditTextGravity() {
        if (HONEYCOMB_OR_LATER) {
            // The order of the fields does not matter, since each one gets the same gravity.
            EditText[] edit_views_array = {newEmailField, nameField, surnameField, passwordField,
                    retypeField};

            for (int i=0; i<edit_views_array.length; i++) {
                edit_views_array[i].setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    // Util method to set new animation to a widget
    private void setAlphaAnimation (View view, int start, int end) {
        // The int arguments become alpha values, so 1 to 0 fades a view out and 0 to 1 fades it
        // in.
        AlphaAnimation animation = new AlphaAnimation(start, end);
        // Fill-after keeps the final alpha once the animation ends, so faded-out views stay
        // invisible instead of snapping back.
        animation.setFillAfter(true);
        // Has to stay equal to the 500 ms Timer delay in the Continue handler, or the two steps'
        // fades overlap or leave a gap.
        animation.setDuration(500);
        view.setAnimation(animation);
    }

    // Take the user back to the LogIn screen
    private void goToLogIn() {
        // On API 11 and later, CLEAR_TASK with NEW_TASK starts log-in as the only activity in a
        // fresh task, which also removes this screen.
        Intent intent = new Intent(this, LogInActivity.class);
        if (HONEYCOMB_OR_LATER) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);

        // Those flags do not exist before API 11, so there finish() removes this screen from the
        // back stack instead.
        if (!HONEYCOMB_OR_LATER) {
            finish();
        }
    }



}
