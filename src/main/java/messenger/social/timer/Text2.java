/*
 * Second guide page, built the same way as the first. It shows the asset text2.txt, its button
 * moves on to Text3, and it loads a banner ad plus an interstitial that pops up once loaded.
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

public class Text2 extends AppCompatActivity {
        String result ;
        InputStream inputStream;
        StringBuilder contentBuilder;
        BufferedReader reader;
        TextView Text;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.text);
            Button nextButton = (Button)findViewById(R.id.button1);

            try {


                result = "";
                contentBuilder = new StringBuilder();
                // The asset is opened by file name from the app's assets and decoded as UTF-8 by
                // the reader below.
                inputStream = this.getAssets().open("text2.txt");
                reader = new BufferedReader( new InputStreamReader( inputStream, "UTF8"));
                if (inputStream != null) {
                    // Each line comes back without its terminator, so a newline is appended to
                    // keep the file's line breaks in the text view.
                    while ((result = reader.readLine()) != null) {
                        contentBuilder.append(result + "\n");
                    }
                }
                Text = (TextView)findViewById(R.id.textView2);
                Text.setText(contentBuilder);

                inputStream.close();
            }catch (IOException e){

            }
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Text2 stays on the back stack, so pressing Back on the next page comes back
                    // here.
                    Intent intent = new Intent(Text2.this, Text3.class);
                    startActivity(intent);
                }
            });
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);

            final InterstitialAd mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.inter));
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialRequest);
            mInterstitialAd.setAdListener(new AdListener(){
                // The interstitial is shown from the load callback, as soon as the ad is ready.
                public void onAdLoaded(){
                    if (mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
                }
            });

        }
    }
