/*
 * Shows the contents of the bundled asset text3.txt in a TextView, loads a banner ad and an
 * interstitial ad, and opens Splash when the button is pressed. The asset is read in full inside
 * onCreate before any ad work starts. If reading fails, the IOException is caught and the ad and
 * button setup below still runs.
 */
package messenger.social.timer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Text3 extends AppCompatActivity {
    TextView Text;
    String result;
    StringBuilder contentBuilder;
    InputStream assetStream;
    BufferedReader reader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text);
        Button nextButton=(Button) findViewById(R.id.button1);
        try {
            result ="";
            contentBuilder = new StringBuilder();
            assetStream = getAssets().open("text3.txt");
            reader = new BufferedReader(new InputStreamReader(assetStream, "UTF8"));
            if (assetStream != null) {

                // readLine strips line terminators, so "\n" is appended again; a file holding
                // "a\nb" ends up as "a\nb\n", with a trailing newline.
                while ((result = reader.readLine()) != null) {
                    contentBuilder.append(result + "\n");

                }}
            Text = (TextView)findViewById(R.id.textView2);
            Text.setText(contentBuilder);
            assetStream.close();

        } catch (IOException e) {
        }
        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);
        // The interstitial is shown from onAdLoaded, so it appears as soon as loading finishes,
        // with no user action.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text3 is not finished here, so it stays on the back stack under the new Splash.
                Intent intent = new Intent(Text3.this, Splash.class);
                Text3.this.startActivity(intent);
            }
        });
        AdView mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }
}
