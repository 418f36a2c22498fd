package team.uplink.app.model.helper.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Broadcasts intents to receivers within this process, like androidx's LocalBroadcastManager.
 * Receivers are matched when the intent is sent and called on the main thread, highest
 * IntentFilter priority first.
 */
public class OrderEnabledLocalBroadcastManager {

    private static final String TAG = "OrderEnabledLocalBroadcastManager";

    /**
     * Guarded by the synchronized getInstance.
     */
    private static OrderEnabledLocalBroadcastManager sInstance = null;

    private final Context mAppContext;
    private final Handler mHandler;

    /**
     * Keyed by receiver, so unregistering drops all its filters at once. Insertion order makes
     * iteration follow first registration.
     */
    private final LinkedHashMap<BroadcastReceiver, List<ReceiverRecord>> mReceivers = new LinkedHashMap<>();

    private OrderEnabledLocalBroadcastManager(Context context) {
        mAppContext = context;
        // Deliveries always run on the main thread, whatever thread sends.
        mHandler = new Handler(context.getMainLooper());
    }

    public static synchronized OrderEnabledLocalBroadcastManager getInstance(Context context) {
        // Keeps only the application context, so the singleton holds no activity.
        if (sInstance == null)
            sInstance = new OrderEnabledLocalBroadcastManager(context.getApplicationContext());

        return sInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            List<ReceiverRecord> records = mReceivers.get(receiver);
            if (records == null) {
                records = new ArrayList<>();
                mReceivers.put(receiver, records);
            }
            // A receiver registered with two matching filters is called twice per broadcast.
            records.add(new ReceiverRecord(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            List<ReceiverRecord> records = mReceivers.remove(receiver);
            if (records != null) {
                // A delivery already posted skips these records
                for (ReceiverRecord record : records) {
                    record.mDead = true;
                }
            }
        }
    }

    /**
     * Returns whether any registered filter matches the intent's action and categories (its data
     * is not looked at). The matching receivers are called later on the main thread.
     */
    public boolean sendBroadcast(final Intent intent) {
        // Matching happens under the lock and delivery happens outside it, so receivers may
        // register or unregister while being called.
        final List<ReceiverRecord> matches = new ArrayList<>();
        synchronized (mReceivers) {
            for (List<ReceiverRecord> records : mReceivers.values()) {
                for (ReceiverRecord record : records) {
                    // A negative result means no match.
                    if (record.mFilter.match(intent.getAction(), null, null, null, intent.getCategories(), TAG) >= 0) {
                        matches.add(record);
                    }
                }
            }
        }
        if (matches.isEmpty()) {
            return false;
        }

        // The sort is stable, so equal priorities keep the order of registration
        Collections.sort(matches, (a, b) -> Integer.compare(b.mFilter.getPriority(), a.mFilter.getPriority()));

        // All matches run in one main-thread message, in priority order.
        mHandler.post(() -> {
            for (ReceiverRecord record : matches) {
                if (!record.mDead) {
                    record.mReceiver.onReceive(mAppContext, intent);
                }
            }
        });
        return true;
    }

    private static class ReceiverRecord {
        final BroadcastReceiver mReceiver;
        final IntentFilter mFilter;
        /**
         * Volatile because it is set under the lock but read on the main thread without it.
         */
        volatile boolean mDead;

        ReceiverRecord(BroadcastReceiver receiver, IntentFilter filter) {
            mReceiver = receiver;
            mFilter = filter;
        }
    }
}
