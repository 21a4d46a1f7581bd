/*
 * Shows a splash layout for three seconds, then opens the first guide page on the first run or
 * MainActivity on later runs, and finishes so Back does not return to it.
 */
package messenger.social.timer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class Splash extends AppCompatActivity {
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        handler.postDelayed(new Runnable() {
            public void run() {
                Boolean isFirstRun = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                        .getBoolean("isFirstRunguide", true);

                if (isFirstRun) {
                    Intent intent = new Intent(getApplicationContext(), Text1.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
                // Cleared after the first navigation, so the guide is shown only once even if the
                // user leaves it early.
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
                        .putBoolean("isFirstRunguide", false).commit();
                finish();

            }
        }, 3000);

    }

    @Override
    protected void onDestroy() {
        // Removes the pending navigation so nothing starts if the splash is destroyed within the
        // three seconds.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
