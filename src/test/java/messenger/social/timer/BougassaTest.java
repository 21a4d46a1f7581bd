/*
 * Runs the background polling service against the database the list screen seeds. Each `tick` adds
 * a fake daily usage entry for one package with a newer last-used time, then advances the main
 * looper one second so one poll runs. `row` reads back the count, share and flag columns. The
 * first test expects a launch to count once per stretch in the foreground, with shares recomputed
 * over the new total. The second test shifts the default time zone so the poll happens just after
 * local noon, and expects a notification naming the most-viewed app.
 */
package messenger.social.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** Jobs 6 and 7: the Bougassa service counts launches and posts the usage notification. */
@RunWith(RobolectricTestRunner.class)
public class BougassaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;
    /**
     * This field is pre-incremented on each tick, so every new entry is the most recently used
     * one.
     */
    private long lastUsed;

    @Before
    public void seedTheList() {
        // Setting up the list screen creates and seeds the database the service reads, and the
        // test opens it by the same name.
        Robolectric.buildActivity(MainActivity.class).setup();
        db = app.openOrCreateDatabase(MainActivity.DBname, 0, null);
    }

    private void tick(String foreground) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // First and last timestamps of 0 and Long.MAX_VALUE make the entry overlap any query
        // window.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName(foreground).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
                .setLastTimeUsed(++lastUsed).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String row(String pname) {
        // The columns are joined with spaces, e.g. "2 20% false".
        Cursor c = db.rawQuery("select views, sumviews, stute from applications where pname = ?", new String[] {pname});
        c.moveToFirst();
        String row = c.getString(0) + " " + c.getString(1) + " " + c.getString(2);
        c.close();
        return row;
    }

    @Test
    public void countsEachLaunchOnce() {
        ServiceController<Bougassa> service = Robolectric.buildService(Bougassa.class).create().startCommand(0, 1);
        // the list screen starts the service again: still one poll
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        // The queue size must not change when the service is started again, so a second start adds
        // no second poll.
        int pending = queue.internalGetSize();
        service.startCommand(0, 2);
        assertEquals(pending, queue.internalGetSize());
        tick("com.whatsapp");
        // The nine seeded rows start at 1 view each. One launch makes the total 10, so this app is
        // 2/10 = 20% and the others are 1/10 = 10%. The flag reads false only for the app in the
        // foreground.
        assertEquals("2 20% false", row("com.whatsapp"));
        assertEquals("1 10% true", row("com.facebook.katana"));
        // The same app staying in front must not count again.
        tick("com.whatsapp");
        assertEquals("2 20% false", row("com.whatsapp"));
        // After a poll the service's cursor and database handle are expected to be closed.
        assertTrue(service.get().c.isClosed());
        assertFalse(service.get().mDb.isOpen());
        // The launcher coming to the front resets the flag without changing the count.
        tick("com.sec.android.app.launcher");
        assertEquals("2 20% true", row("com.whatsapp"));
        tick("com.whatsapp");
        // A fresh launch gives 3 of 11 = 27.27, shown as a whole "27%".
        assertEquals("3 27% false", row("com.whatsapp"));
    }

    @Test
    public void postsTheTopAppAtNoon() {
        // Five views makes this row the clear top app.
        db.execSQL("update applications set views = 5 where pname = ?", new Object[] {"org.telegram.messenger"});
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Milliseconds since UTC midnight. For example, at 08:00 UTC this is 28,800,000, so the
        // offset becomes 43,230,000 − 28,800,000 = 14,430,000 ms (+4:00:30). Local time then reads
        // 12:00:30.
        int sinceMidnight = (int) (now % 86_400_000L);
        // in this zone the current time reads 12:00:30
        TimeZone.setDefault(new SimpleTimeZone(12 * 3_600_000 + 30_000 - sinceMidnight, "noon"));
        try {
            Robolectric.buildService(Bougassa.class).create().startCommand(0, 1);
            // A package not in the list changes no counts; the tick only makes one poll run at
            // local noon.
            tick("NULL");
        } finally {
            // The default zone is JVM-wide, so it is restored even if the poll throws, to keep
            // other tests unaffected.
            TimeZone.setDefault(zone);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The usage notification is expected under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("App Usage Statistics", shadowOf(notification).getContentTitle().toString());
        assertEquals("Top Telegram", shadowOf(notification).getContentText().toString());
        // Tapping the notification is expected to open the list screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
