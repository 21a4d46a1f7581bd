/*
 * Checks the screen that hands the user over to a tracked app. `handOver` opens that screen the
 * way the list does, with a view count, package name and title as extras, then runs its two-second
 * delay on the paused main looper and returns the intent it started. One test registers a launcher
 * activity for the package and expects that activity to be started in a new task. The other
 * registers nothing and expects a store page, first by market URI and then by web URL once only
 * the web link can resolve.
 */
package messenger.social.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: Accessapplication hands over to the tracked app, or to its store page. */
@RunWith(RobolectricTestRunner.class)
public class AccessapplicationTest {
    /**
     * This package must match both the intent extra and the fake package manager entries, or the
     * installed-app case resolves nothing.
     */
    private static final String PNAME = "com.whatsapp";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens Accessapplication as the list does and returns what it starts after 2 s. */
    private Intent handOver() {
        Intent intent = new Intent(app, Accessapplication.class)
                .putExtra("views", "3").putExtra("pname", PNAME).putExtra("title", "WhatsApp Messenger");
        Accessapplication activity = Robolectric.buildActivity(Accessapplication.class, intent).setup().get();
        // The count extra "3" is expected to show as "3th", a fixed suffix rather than a true
        // ordinal, and the title gains a trailing ellipsis.
        assertEquals("3th", ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
        assertEquals("WhatsApp Messenger...", ((TextView) activity.findViewById(R.id.textView7)).getText().toString());
        // The main looper is paused, so the delayed hand-over runs only when idled; two seconds
        // covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsTheInstalledApp() {
        // The app is found only with both the activity and a MAIN/LAUNCHER filter, as a
        // launch-intent lookup requires.
        ComponentName main = new ComponentName(PNAME, PNAME + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        Intent started = handOver();
        assertEquals(main, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void opensTheStorePageOfAMissingApp() {
        // With nothing registered, the first hand-over is expected to carry the market URI.
        assertEquals(Uri.parse("market://details?id=" + PNAME), handOver().getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + PNAME);
        // With activity checking on, starting an intent nothing resolves throws
        // ActivityNotFoundException. Only the web URL is made resolvable, so the screen is
        // expected to fall back to it.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        assertEquals(web, handOver().getData());
    }
}
