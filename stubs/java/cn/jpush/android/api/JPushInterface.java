// Stand-in for the JPush client: no push service here, the work is done locally. Alias and tags are stored and
// answered through TagAliasCallback (code 0) on the main looper; local notifications are posted through
// NotificationManager at their broadcast time (a main-looper Handler), at most the latest N stay shown;
// stop/resume, push time (days 0 = Sunday .. 6, hours start..end) and silence time (no sound or vibration)
// are kept and obeyed when a notification falls due.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPush";
    private static final String CHANNEL_ID = "jpush_local";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean debug = false;
    private static int latestNotificationNumber = 5;
    private static boolean stopped = false;
    private static Set<Integer> pushDays = null;
    private static int pushStartHour = 0;
    private static int pushEndHour = 23;
    private static int silenceStart = -1;
    private static int silenceEnd = -1;
    private static String alias = null;
    private static Set<String> tags = null;
    private static int resumeCount = 0;
    private static int pauseCount = 0;
    private static final Map<Long, Runnable> pending = new HashMap<Long, Runnable>();
    private static final List<Integer> shown = new ArrayList<Integer>();

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        debug("init");
    }

    public static void setDebugMode(boolean isDebug) {
        debug = isDebug;
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
        latestNotificationNumber = maxNum;
    }

    public static void stopPush(Context context) {
        stopped = true;
        debug("push stopped");
    }

    public static void resumePush(Context context) {
        stopped = false;
        debug("push resumed");
    }

    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        pushDays = weekDays;
        pushStartHour = startHour;
        pushEndHour = endHour;
    }

    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        silenceStart = startHour * 60 + startMinute;
        silenceEnd = endHour * 60 + endMinute;
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags = newTags;
        answer(callback);
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        answer(callback);
    }

    /**
     * Only counts and logs the call; the JPush client uses onResume and onPause to report usage
     * statistics to its service.
     */
    public static void onResume(Context context) {
        resumeCount++;
        debug("onResume " + resumeCount);
    }

    public static void onPause(Context context) {
        pauseCount++;
        debug("onPause " + pauseCount);
    }

    /** Posts the notification at its broadcast time (at once if that has passed); the same id replaces a pending one. */
    public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
        final Context app = context.getApplicationContext();
        Runnable fire = new Runnable() {
            @Override
            public void run() {
                pending.remove(notification.getNotificationId());
                show(app, notification);
            }
        };
        Runnable old = pending.put(notification.getNotificationId(), fire);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        handler.postDelayed(fire, Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis()));
    }

    /** Cancels the notifications this client has shown. */
    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : shown) {
            nm.cancel(id);
        }
        shown.clear();
    }

    /** Drops the local notifications still waiting for their time. */
    public static void clearLocalNotifications(Context context) {
        for (Runnable fire : pending.values()) {
            handler.removeCallbacks(fire);
        }
        pending.clear();
    }

    /**
     * Never checks the alias or tags, so every call succeeds, whereas JPush rejects invalid or
     * over-long values and reports network failures with non-zero codes.
     */
    private static void answer(final TagAliasCallback callback) {
        final String a = alias;
        final Set<String> t = tags;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, a, t);
            }
        });
    }

    private static void show(Context context, JPushLocalNotification n) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(Math.max(n.getBroadcastTime(), System.currentTimeMillis()));
        int hour = at.get(Calendar.HOUR_OF_DAY);
        if (stopped || (pushDays != null && (!pushDays.contains(at.get(Calendar.DAY_OF_WEEK) - 1)
                || hour < pushStartHour || hour > pushEndHour))) {
            debug("not posted (push stopped or outside push time): " + n.getNotificationId());
            return;
        }
        int minute = hour * 60 + at.get(Calendar.MINUTE);
        boolean silent = silenceStart >= 0 && (silenceStart <= silenceEnd
                ? minute >= silenceStart && minute < silenceEnd
                : minute >= silenceStart || minute < silenceEnd);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(n.getTitle())
                .setContentText(n.getContent())
                .setWhen(n.getBroadcastTime())
                .setAutoCancel(true)
                .setDefaults(silent ? 0 : Notification.DEFAULT_ALL);
        int id = (int) n.getNotificationId();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
        shown.remove(Integer.valueOf(id));
        shown.add(id);
        while (shown.size() > latestNotificationNumber) {
            nm.cancel(shown.remove(0));
        }
        debug("posted " + id + (silent ? " silently" : ""));
    }

    private static void debug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
