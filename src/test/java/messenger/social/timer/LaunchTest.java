/*
 * Checks the launch path and the guide. `launch` starts Splash from the app's own launcher intent,
 * lets three seconds pass, and returns what Splash opened. The first run should lead to the guide
 * and store a first-run flag in shared preferences, so later runs lead to the list. The second
 * test walks the three guide pages, expecting each to show its asset text exactly and its button
 * to open the next page, with the last returning to Splash.
 */
package messenger.social.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the launcher start through Splash, and the three guide pages. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts Splash from the launcher intent and returns what it opens after 3 s. */
    private Intent launch() {
        // The launcher intent is resolved from the manifest, so this confirms Splash is the entry
        // point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        // Reading from the application shadow catches a start made from any context, including the
        // finished Splash.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensGuideThenLaterRunsOpenTheList() {
        // the user leaves the splash before 3 s: it opens nothing and the guide is still to come
        Robolectric.buildActivity(Splash.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent guide = launch();
        assertEquals(Text1.class.getName(), guide.getComponent().getClassName());
        Text1 page = Robolectric.buildActivity(Text1.class, guide).setup().get();
        assertFalse(((TextView) page.findViewById(R.id.textView2)).getText().toString().isEmpty());
        // With a default of true, a missing key counts as first run, so false proves the flag was
        // written.
        assertFalse(app.getSharedPreferences("PREFERENCE", 0).getBoolean("isFirstRunguide", true));
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void guidePagesShowTheirTextAndLeadOn() throws Exception {
        // Each pair is a page and the page its button is expected to open.
        Class<?>[][] pages = {{Text1.class, Text2.class}, {Text2.class, Text3.class}, {Text3.class, Splash.class}};
        for (int i = 0; i < pages.length; i++) {
            @SuppressWarnings("unchecked")
            android.app.Activity page = Robolectric.buildActivity(
                    (Class<android.app.Activity>) pages[i][0]).setup().get();
            StringBuilder expected = new StringBuilder();
            // Pages map to text1.txt through text3.txt by index. Every line is rebuilt with a
            // trailing '\n', so the shown text must end in one too.
            try (InputStream in = app.getAssets().open("text" + (i + 1) + ".txt")) {
                Scanner lines = new Scanner(in, "UTF-8");
                while (lines.hasNextLine()) {
                    expected.append(lines.nextLine()).append('\n');
                }
            }
            assertEquals(expected.toString(),
                    ((TextView) page.findViewById(R.id.textView2)).getText().toString());
            ((Button) page.findViewById(R.id.button1)).performClick();
            assertEquals(pages[i][1].getName(),
                    shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
