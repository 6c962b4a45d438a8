/*
 * Covers the menu's import and about items. Import reads bookmarks from a browser content
 * provider. installChrome registers a package by that name and a provider class under its
 * authority, and chromeBookmark inserts rows into that provider. The tests check the toasts for a
 * missing package and for a provider holding only history rows. They then check that real
 * bookmarks are posted to the server's Bookmarks folder and reach the list after a pull to
 * refresh.
 */
package co.evdalix.android;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import standin.ChromeBookmarksProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ImportAndAboutTest extends AppTestCase {

    private static final Uri CHROME_BOOKMARKS = Uri.parse("content://com.android.chrome.browser/bookmarks");

    private void installChrome(MainActivity activity) {
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(activity.getPackageManager()).installPackage(chrome);
        // Registers ChromeBookmarksProvider under the authority that CHROME_BOOKMARKS uses, so
        // these inserts and the app's queries reach it.
        Robolectric.setupContentProvider(ChromeBookmarksProvider.class, "com.android.chrome.browser");
    }

    private void chromeBookmark(MainActivity activity, String title, String url, int bookmark) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // bookmark is 1 for a saved bookmark and 0 for a history-only row. Only 1s count toward
        // the import, as the first test shows.
        values.put("bookmark", bookmark);
        activity.getContentResolver().insert(CHROME_BOOKMARKS, values);
    }

    @Test
    public void importNeedsChromeAndItsBookmarks() {
        logInNewUser();
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.import_item);
        assertEquals("You need Google Chrome for this action.", toastText());

        installChrome(activity);
        // A provider holding only a 0 row gives the no-bookmarks toast, not the import dialog.
        chromeBookmark(activity, "History only", "http://visited.example/", 0);
        shadowOf(activity).clickMenuItem(R.id.import_item);
        assertEquals("You have no bookmarks saved in Google Chrome.", toastText());
    }

    @Test
    public void chromeBookmarksArePostedToTheChosenFolder() {
        String userId = logInNewUser();
        server.addBookmark(userId, "Bookmarks", "http://news.example/", "News");
        MainActivity activity = startMain();
        installChrome(activity);
        chromeBookmark(activity, "Recipes", "http://recipes.example/", 1);
        // A blank title is imported under its URL, as the third server title shows.
        chromeBookmark(activity, " ", "http://untitled.example/", 1);

        shadowOf(activity).clickMenuItem(R.id.import_item);
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.import_button).performClick();
        idle();
        // The dialog has closed once the import's post has run.
        assertFalse(dialog.isShowing());
        assertEquals("Chrome Bookmarks Imported.", toastText());
        assertEquals(Arrays.asList("News", "Recipes", "http://untitled.example/"), server.titles(userId, "Bookmarks"));

        // The list reaches 3 rows once a pull to refresh has fetched from the server.
        pullToRefresh(activity);
        assertEquals(3, titles((ListView) activity.findViewById(android.R.id.list)).size());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        logInNewUser();
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.about_item);
        assertStarted(AboutActivity.class, main);
        // assertStarted checks only the intent, so AboutActivity is built separately to read its
        // views. The version text is filled in from the manifest's versionName.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Lixe", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
