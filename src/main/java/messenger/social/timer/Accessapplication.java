/*
 * Shows the launch count and app title passed in as intent extras, then after two seconds opens
 * the app named by the "pname" extra. If no launch intent exists for that package, it opens the
 * app's store listing instead.
 */
package messenger.social.timer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class Accessapplication extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewsapp);

        final TextView viewsText = (TextView) findViewById(R.id.textView5);
        final TextView titleText = (TextView) findViewById(R.id.textView7);
        Intent intent = getIntent();
        String views = intent.getStringExtra("views");
        final String pname = intent.getStringExtra("pname");
        String title = intent.getStringExtra("title");
        // A fixed "th" suffix is appended whatever the number, so a "views" extra of "5" is shown
        // as "5th".
        viewsText.setText(views+"th");
        titleText.setText(title+"...");
                // Launch the app after a short delay, or open its store page if it isn't installed
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pname);
                            if(launchIntent !=null){
                                // NEW_TASK makes the target app start in its own task instead of
                                // being stacked on top of this activity.
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(launchIntent);
                            }else {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + pname)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + pname)));
                                }
                            }
                    }
                }, 2000);
    }
}
