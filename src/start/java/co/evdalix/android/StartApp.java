/*
 * Runs the app once as a plain JUnit test under Robolectric. It starts LixeServer, launches
 * MainActivity with the launcher's MAIN intent, and follows one hop if that activity started
 * another. It then prints the shown activity's class and title, and the text of each visible
 * TextView in its view tree.
 */
package co.evdalix.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LixeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: launches MainActivity as Android's launcher does, follows the
 * activity it opens, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        // The app's requests go to the server stand-in at lixe.url
        LixeServer.start();
        // setup() takes the activity through create, start and resume, so an activity it starts in
        // those steps is already recorded on its shadow.
        Activity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Only one hop is followed: an activity that the second one starts is not built.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view returns before its children are visited, so a hidden group
        // hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty TextView prints its hint in parentheses, for example "(null)" when it has
            // no hint either.
            String text = textView.getText().length() > 0 ? textView.getText().toString()
                    : "(" + textView.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
