/*
 * Stand-in for the device's delivery of sticky broadcasts (a Robolectric shadow over its
 * ShadowContextImpl, which hands them to a new receiver at once, inside registerReceiver): the
 * system keeps the last sticky broadcast of each action (such as the connectivity state that
 * StartEnv.prepare() gives the device) and hands it to each newly registered receiver later, on
 * the main thread, as a phone does.
 */
package standin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowStickyBroadcasts extends ShadowContextImpl {
    private static final Map<String, Intent> STICKY = new ConcurrentHashMap<>();

    @RealObject
    private Context context;

    @Resetter
    public static void reset() {
        STICKY.clear();
    }

    @Implementation
    @Override
    protected void sendStickyBroadcast(Intent intent) {
        STICKY.put(intent.getAction(), intent);
        if (!Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).isEmpty()) {
            context.sendBroadcast(intent);
        }
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Intent result = super.registerReceiver(receiver, filter);
        for (Intent sticky : STICKY.values()) {
            if (filter.matchAction(sticky.getAction())) {
                result = sticky;
                if (receiver != null) {
                    Application app = RuntimeEnvironment.getApplication();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (Shadows.shadowOf(app).getReceiversForIntent(sticky).contains(receiver)) {
                            receiver.onReceive(context, sticky);
                        }
                    });
                }
            }
        }
        return result;
    }
}
