/*
 * Checks the app list screen. The first test sets it up twice and expects nine seeded rows, each
 * with an icon, and a header showing the summed view count. It also expects the usage-access
 * settings and the polling service to be requested only on the first setup. The second test
 * backdates one row, clicks it, and checks the database counts and shares, the header, the
 * reloaded list order and the hand-over intent.
 */
package messenger.social.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 3 and 4: the app list, and opening an app from it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String header(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void listsTheNineSeededAppsOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Nine seeded apps, each rendered with an icon drawable.
        assertEquals(9, list.getAdapter().getCount());
        for (int i = 0; i < 9; i++) {
            ImageView image = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.img);
            assertNotNull(image.getDrawable());
        }
        // The header shows the sum of views, nine rows at 1 each.
        assertEquals("Total Used \n(9)", header(activity));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadow.getNextStartedActivity().getAction());
        assertEquals(Bougassa.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        // A second setup must not reseed, so the count stays nine and no settings screen is
        // opened.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(9, ((ListView) again.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Total Used \n(9)", header(again));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void rowClickCountsTheAppAndOpensIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This discards the settings intent so the next read returns the click's intent.
        shadowOf(activity).getNextStartedActivity();
        ListView list = (ListView) activity.findViewById(R.id.list);
        String pname = (String) ((Map<?, ?>) list.getAdapter().getItem(4)).get("pname");
        SQLiteDatabase db = activity.openOrCreateDatabase(MainActivity.DBname, 0, null);
        // An old date makes the click's date update visible.
        db.execSQL("update applications set date = ? where pname = ?", new Object[] {"2000-01-01 00:00:00", pname});

        list.performItemClick(null, 4, 4);

        Cursor c = db.rawQuery("select pname, date, views, sumviews from applications", null);
        while (c.moveToNext()) {
            boolean clicked = pname.equals(c.getString(0));
            // The clicked row goes from 1 to 2 views out of 10 (20%); the others stay at 1 of 10
            // (10%).
            assertEquals(clicked ? 2 : 1, c.getInt(2));
            assertEquals(clicked ? "20%" : "10%", c.getString(3));
            if (clicked) {
                assertNotEquals("2000-01-01 00:00:00", c.getString(1));
            }
        }
        c.close();
        assertEquals("Total Used \n(10)", header(activity));
        ListAdapter adapter = list.getAdapter();
        // After the click, the reloaded list is expected to put the clicked app first with its new
        // count.
        assertEquals(pname, ((Map<?, ?>) adapter.getItem(0)).get("pname"));
        assertEquals("2", ((Map<?, ?>) adapter.getItem(0)).get("views"));

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Accessapplication.class.getName(), open.getComponent().getClassName());
        // The hand-over carries the new count as the string "2", plus the row's package and title.
        assertEquals("2", open.getStringExtra("views"));
        assertEquals(pname, open.getStringExtra("pname"));
        assertEquals(((Map<?, ?>) adapter.getItem(0)).get("title"), open.getStringExtra("title"));
    }
}
