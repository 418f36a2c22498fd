package team.uplink.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.evernote.android.job.JobManager;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import net.gotev.uploadservice.UploadService;

import team.uplink.app.mqtt.bcreceiver.UploadStatusReceiver;

/**
 * Keeps the application context for the static helpers and counts the started activities, so
 * background code can tell whether the app is in front.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate; it stays null until then, so static helpers called earlier get a null
     * context.
     */
    private static Context sContext;

    /**
     * Written on the main thread, read from timer and service threads.
     */
    private static volatile int sStartedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the setup below runs, so code started there can already use getContext().
        sContext = getApplicationContext();
        registerActivityLifecycleCallbacks(this);

        JobManager.create(this);
        UploadService.NAMESPACE = getPackageName();
        new UploadStatusReceiver().register(this);
        EmojiManager.install(new GoogleEmojiProvider());
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * True while at least one activity is between onStart and onStop.
     */
    public static boolean isInForeground() {
        // A counter rather than a flag: when switching screens, the next activity starts before
        // the previous one stops, so the count never drops to zero in between.
        return sStartedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the main thread writes this field, so the increment on the volatile field loses no
        // updates.
        sStartedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStartedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
