/*
 * Runs in the background after its first start and re-posts a Handler message every second, each
 * time sampling the package name of the most recently used app. When that name is one of nine
 * tracked packages whose "stute" column is "true", it adds one to that row's views, recomputes
 * every row's percentage share and sets stute to "false", so a single stay in the app is counted
 * once. Seeing one particular launcher package in the foreground sets stute back to "true" on all
 * rows. At four fixed clock minutes it posts a notification naming the most-viewed app. The inner
 * DAO works on the same applications table that MainActivity creates, through the shared mDb
 * field.
 */
package messenger.social.timer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class Bougassa extends Service {
    public static final String DBname = "applications.db";
    /**
     * Only the first onStartCommand schedules message 1, so repeated startService calls do not
     * start extra polling loops.
     */
    private boolean isFirst = true;
    /**
     * Scratch fields shared by the DAO methods; each query overwrites them, so a value is only
     * meaningful right after the call that set it.
     */
    int amount ;
    SQLiteDatabaseDao dao;
    Cursor c;
    SQLiteDatabase mDb;
    String text;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isFirst) {
            isFirst = false;
            handler.sendEmptyMessageDelayed(1, 1000);
        }

        return super.onStartCommand(intent, flags, startId);
    }
    // Polls the foreground app once per second and counts launches of the tracked apps
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The current time is formatted to minute precision, so the notification check matches
            // on every one-second tick during that minute. Each post replaces the previous one
            // because the id is always 0.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());

            Date date = new Date();
            // Each tick builds a new DAO, which reopens the database into mDb; the database is
            // closed again at the end of the tick.
            dao = new SQLiteDatabaseDao();

                String[] timecheck = { "12:00", "18:00","00:00","06:00" };

                for (int i=0; i<=timecheck.length-1; i++) {

                    if (timecheck[i].equals(df.format(date))) {

                        addNotification();
                    }
                }
                String[] elements = { "com.google.android.talk", "com.whatsapp","com.facebook.katana","com.instagram.android","com.facebook.orca","org.telegram.messenger","com.twitter.android","com.snapchat.android","com.vkontakte.android" };
                for (int i=0; i<=elements.length-1; i++) {
                        if (elements[i].equals(getTaskPackname())) {
                        // checkpname returns the stute column. "true" means the app has not been
                        // counted since the launcher was last in the foreground.
                        if ("true".equals(dao.checkpname(elements[i]))) {

                            dao.viewsplaus(elements[i]);
                            dao.recalculviews();
                            // Order matters here: views is incremented first, so recalculviews
                            // divides by the new total, and only then is the row marked as
                            // counted.
                            dao.markCounted(elements[i]);
                        }
                    }else if ("com.sec.android.app.launcher".equals(getTaskPackname())){
                           dao.restorepnameall();

                     }
                }


            mDb.close();
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    };
    /**
     * From Lollipop on, reads daily usage stats for roughly the last 16.7 minutes (1000 * 1000 ms)
     * and returns the package with the largest last-used time; a null or empty list leaves the
     * default "NULL". On older versions it returns the name of the first running process.
     */
    private String getTaskPackname() {
        String currentApp = "NULL";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    // Entries are keyed by last-used time, so for equal times the later entry in
                    // the list replaces the earlier one. lastKey then picks the most recent entry.
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            currentApp = tasks.get(0).processName;
        }
        return currentApp;
    }

    /**
     * Builds a notification whose text is "Top " followed by the title of the row with the highest
     * views. Tapping it opens MainActivity.
     */
    private void addNotification() {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("App Usage Statistics")
                        .setContentText("Top "+dao.topusing());

        // Creates an explicit intent for an activity in your app
        Intent resultIntent = new Intent(this, MainActivity.class);


        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(0, builder.build());


    }
    class SQLiteDatabaseDao {

        @SuppressLint("WrongConstant")
        public SQLiteDatabaseDao() {
            mDb = openOrCreateDatabase(DBname, SQLiteDatabase.CREATE_IF_NECESSARY, null);


        }
        /**
         * Sets each row's sumviews to views * 100 / total with integer division plus "%"; for
         * example, 3 views out of a total of 9 gives "33%". Column 0 is read as the id and column
         * 5 as views, following the schema in MainActivity.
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
         * Sums views over all rows. The fallback of 1 applies only when the query returns no row.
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
         * Reads the current views for the package, then writes views + 1 and the current timestamp
         * to every row with that pname; for example, 4 becomes 5. A SQLException is swallowed and
         * leaves the rows unchanged.
         */
        public void viewsplaus(String pname) {
            try {
                c = mDb.rawQuery("select sum(views) from applications where pname = '" + pname + "'", null);
                c.moveToFirst();
                amount = c.getInt(0);
                c.close();
                ContentValues values = new ContentValues();
                values.put("views", amount + 1);
                values.put("date", getDateTime());
                mDb.update("applications", values, "pname = '" + pname + "'", null);
            }catch (SQLException e) {
            }
        }

        public String getDateTime() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            return dateFormat.format(date);
        }
        /**
         * Returns column 7 (stute) of the first row with this pname, which requires such a row to
         * exist.
         */
        public String checkpname(String pname) {
            c = mDb.rawQuery("select * from applications where pname = '"+pname+"'", null);
            c.moveToFirst();
            text = c.getString(7);
            c.close();
            return text;
        }
        public void markCounted(String pname) {
            ContentValues values = new ContentValues();
            values.put("stute", "false");
            mDb.update("applications", values, "pname = '"+pname+"'", null);
        }
        public void restorepnameall() {
            ContentValues values = new ContentValues();
            values.put("stute", "true");
            // The empty where clause applies the update to every row.
            mDb.update("applications", values, "", null);
        }
        /**
         * Returns the title (column 1) of the row with the most views.
         */
        public String topusing() {
            c = mDb.rawQuery("select * from applications  ORDER BY views DESC limit 1", null);
            c.moveToFirst();
            text = c.getString(1);
            c.close();
            return text;
        }
    }
}
