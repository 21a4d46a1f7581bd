/*
 * Main screen of the app. It starts the polling service, opens the usage-access settings on the
 * very first launch, and builds a DAO that creates and seeds the applications table and loads it
 * into listData sorted by views. The list shows each app's icon, title, last date, view count and
 * percentage share. Tapping a row raises its count by one, recomputes every row's share, launches
 * Accessapplication with that app's details, and then reopens the database and rebuilds the list.
 * mDb is shared by the activity and its DAO, and each new DAO replaces it.
 */
package messenger.social.timer;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {


    /**
     * Same file name as the service uses, so both work on one table.
     */
    public static final String DBname = "applications.db";
    SQLiteDatabase mDb;
    SQLiteDatabaseDao dao;
    SimpleAdapter listItemAdapter;
    ArrayList<HashMap<String, Object>> listData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Called on every onCreate; the service's own first-start flag keeps a single polling
        // loop.
        Intent serviceIntent = new Intent(this, Bougassa.class);
        startService(serviceIntent);

        Boolean isFirstRun = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("isFirstRunaForPermission", true);

        // The flag is cleared right after this check, so the settings screen opens only once,
        // whether or not access is granted.
        if (isFirstRun)
        {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivity(intent);
        }
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
                .putBoolean("isFirstRunaForPermission", false).commit();

        // Must run before the adapter is created, because the DAO constructor fills listData.
        dao = new SQLiteDatabaseDao();


        final ListView list = (ListView) findViewById(R.id.list);
        final TextView textView = (TextView)findViewById(R.id.textView);
        // The number shown in the header is the sum of views over all rows.
        textView.setText("Total Used \n" + '('+dao.total()+')');

        // Keys map by position to view ids, for example "image" to R.id.img. "image" holds a
        // drawable resource id as text, which SimpleAdapter binds to an ImageView.
        listItemAdapter = new SimpleAdapter(this,listData,R.layout.stylelist,new String[]{"image","title","date","views","sumviews"},new int[]{R.id.img,R.id.title,R.id.date,R.id.views,R.id.sumviews});
        list.setAdapter(listItemAdapter);

        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdLoaded(){
                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> map = listData.get(position);

                    // Values in the map are strings, so they are parsed back. The new count is the
                    // displayed value plus one rather than a fresh read; for example, a row
                    // showing 4 stores 5.
                    int _id = Integer.valueOf(map.get("id").toString());
                    int views = Integer.valueOf(map.get("views").toString());
                    views= views+1;

                    String pname = map.get("pname").toString();
                    String title = map.get("title").toString();
                    // Writes the new count and recomputes all shares before the header reads the
                    // total again, so the header shows the new sum.
                    dao.views(views, _id);
                textView.setText("Total Used \n" + '('+dao.total()+')');
                    Intent i = new Intent(getBaseContext(), Accessapplication.class);
                    // Passed as a string because Accessapplication reads it with getStringExtra.
                    i.putExtra("views", ""+views);
                    i.putExtra("pname", pname);
                    i.putExtra("title", title);
                    startActivity(i);

                // Creating a new DAO reopens the database and reloads listData as a new list in
                // the updated order. A new adapter is needed because the old one still holds the
                // previous list.
                mDb.close();
                dao = new SQLiteDatabaseDao();

                listItemAdapter = new SimpleAdapter(MainActivity.this,listData,R.layout.stylelist,new String[]{"image","title","date","views","sumviews"},new int[]{R.id.img,R.id.title,R.id.date,R.id.views,R.id.sumviews});
                list.setAdapter(listItemAdapter);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

            }
        });

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }
    @Override
    public void finish(){
        super.finish();
    }
    @Override
    protected void onDestroy(){
        // Closes the database opened by the most recent DAO.
        mDb.close();
        super.onDestroy();
    }
    /**
     * The constructor's steps must stay in order: the table must exist before seeding, and the
     * seed rows must exist before the list is loaded.
     */
    class SQLiteDatabaseDao {
        int amount ;
        Cursor c;

        @SuppressLint("WrongConstant")
        public SQLiteDatabaseDao() {
            mDb = openOrCreateDatabase(DBname, SQLiteDatabase.CREATE_IF_NECESSARY, null);
            createTable(mDb, "applications");
            insert(mDb, "applications");
            getAllData("applications");

        }

        public void createTable(SQLiteDatabase mDb, String table) {
            try {
            // Column positions (id 0, title 1, date 2, image 3, pname 4, views 5, sumviews 6,
            // stute 7) are what the index-based reads here and in Bougassa rely on. Seeded apps
            // start at 1 view and "0%", and start with stute "true" so they can be counted.
            mDb.execSQL("create table if not exists " + table
                    + " (id integer primary key autoincrement, title text not null, date text not null,image text,pname text,views integer DEFAULT 1,sumviews text DEFAULT '0%',stute text DEFAULT 'true');");
            }catch (SQLException e){
                Toast.makeText(getApplicationContext(), "Error Create table ? please send message to support", Toast.LENGTH_LONG).show();

            }

        }

        /**
         * Seeds nine rows only while the "isFirstRun" preference is true, then clears it, so later
         * DAO constructions add no duplicates. One ContentValues is reused, and each put
         * overwrites the previous title, date, image and pname before the next insert.
         */
        public void insert(SQLiteDatabase mDb, String table) {

            getPackageManager().getLaunchIntentForPackage("");
            Boolean isFirstRun = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .getBoolean("isFirstRun", true);
            if (isFirstRun) {
                ContentValues values = new ContentValues();
                values.put("title", "Facebook");
                values.put("date", getDateTime());
                // Stores the drawable's resource id, which the list later binds as the row's icon.
                values.put("image", R.drawable.facebook);
                values.put("pname", "com.facebook.katana");

                mDb.insert(table, null, values);

                values.put("title", "Instagram");
                values.put("date", getDateTime());
                values.put("image", R.drawable.instagram);
                values.put("pname", "com.instagram.android");
                mDb.insert(table, null, values);
                values.put("title", "Messenger");
                values.put("date", getDateTime());
                values.put("image", R.drawable.messenger);
                values.put("pname", "com.facebook.orca");
                mDb.insert(table, null, values);

                values.put("title", "Hangouts");
                values.put("date", getDateTime());
                values.put("image", R.drawable.hangouts);
                values.put("pname", "com.google.android.talk");
                mDb.insert(table, null, values);
                values.put("title", "WhatsApp Messenger");
                values.put("date", getDateTime());
                values.put("image", R.drawable.whatsapp);
                values.put("pname", "com.whatsapp");
                mDb.insert(table, null, values);
                values.put("title", "Telegram");
                values.put("date", getDateTime());
                values.put("image", R.drawable.telegram);
                values.put("pname", "org.telegram.messenger");
                mDb.insert(table, null, values);
                values.put("title", "Twitter");
                values.put("date", getDateTime());
                values.put("image", R.drawable.twitter);
                values.put("pname", "com.twitter.android");
                mDb.insert(table, null, values);
                values.put("title", "Snapchat");
                values.put("date", getDateTime());
                values.put("image", R.drawable.snapchat);
                values.put("pname", "com.snapchat.android");
                mDb.insert(table, null, values);
                values.put("title", "VK");
                values.put("date", getDateTime());
                values.put("image", R.drawable.vk);
                values.put("pname", "com.vkontakte.android");
                mDb.insert(table, null, values);
            }
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
                    .putBoolean("isFirstRun", false).commit();
        }

        /**
         * Replaces listData with a new list holding one map per row, ordered by views with the
         * highest first. Every column is stored as a string under a key named after it.
         */
        public void getAllData(String table){

            Cursor c = mDb.rawQuery("select * from "+table+" ORDER BY views DESC" ,null);

            int columnsSize = c.getColumnCount();
            listData = new ArrayList<>();
            while( c.moveToNext() ) {

                HashMap<String,Object> map=new HashMap<>();
                for (int i = 0; i < columnsSize; i++) {
                    map.put("id",c.getString(0));
                    map.put("title",c.getString(1));
                    map.put("date",c.getString(2));
                    map.put("image",c.getString(3));
                    map.put("pname",c.getString(4));
                    map.put("views",c.getString(5));
                    map.put("sumviews",c.getString(6));
                    map.put("stute",c.getString(7));
                }listData.add(map);

            }
            c.close();
        }

        /**
         * Same calculation as the service's version: for example, 2 views out of a total of 8
         * gives "25%".
         */
        public void recalculviews() {

            Cursor c = mDb.rawQuery("select * from applications" ,null);

            int columnsSize = c.getColumnCount();

            while( c.moveToNext() ) {
                for( int i = 0; i < columnsSize; i++ ) {

                    int _idx = Integer.valueOf(c.getString(0));
                    int views = Integer.valueOf(c.getString(5));
                    ContentValues values = new ContentValues();

                    values.put("sumviews", views * 100 / dao.total() + "%");
                    mDb.update("applications", values, "id="+_idx, null);

                }

            }
            c.close();
        }

        /**
         * Returns 1 only if the sum query yields no row.
         */
        public int total() {
            c = mDb.rawQuery("select sum(views) from applications ", null);
            if (c.moveToFirst()) {
                amount = c.getInt(0);
            }else {
                amount = 1;
            }

            c.close();
            return amount;

        }

        /**
         * Sets the count to the given value rather than incrementing it, stamps the current time,
         * then recomputes every row's share.
         */
        public void views(int views,int id) {
            ContentValues values = new ContentValues();
            values.put("views", views);
            values.put("date", getDateTime());
            mDb.update("applications", values, "id="+id, null);

            recalculviews();

        }
        public void testet(String test) {
            Toast.makeText(getApplicationContext(), "ggfg "+dao.total()+" t ", Toast.LENGTH_LONG).show();
        }
        /**
         * Produces the local-time text stored in the date column and shown in the list.
         */
        public String getDateTime() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            return dateFormat.format(date);
        }

    }
}
