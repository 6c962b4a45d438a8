package co.evdalix.android;

import co.evdalix.android.db.LixeDatabase;
import co.evdalix.android.utils.LixeUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void launchWithoutUserOpensLogIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertStarted(LogInActivity.class, activity);
    }

    @Test
    public void logOutEmptiesPreferencesAndTablesAndOpensLogIn() {
        String userId = logInNewUser();
        server.addBookmark(userId, "Bookmarks", "http://news.example/today", "News");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(activity).clickMenuItem(R.id.logout_item);
        assertNull(LixeUser.getCurrentUser(activity));
        assertEquals(0, LixeUser.getUserFolders(activity).size());
        LixeDatabase database = new LixeDatabase(activity);
        database.open();
        assertEquals(0, database.selectData("BOOKMARKS_LOCAL", null, false).getCount());
        assertEquals(0, database.selectData("FOLDERS_LOCAL", null, false).getCount());
        assertStarted(LogInActivity.class, activity);
    }
}
