package studio.solrivel.fakecalliphonestyle;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import studio.solrivel.fakecalliphonestyle.util.Prefs;

/**
 * Runs short delays: waits until the call time stored in Prefs, then starts CallActivity and stops
 * itself. Stopped before then, it starts nothing.
 */
public class TimerService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable startCall = () -> {
        Intent intent = new Intent(this, CallActivity.class);
        // Need this to start an Activity from outside
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(startCall);
        handler.postDelayed(startCall, Math.max(0, Prefs.getLastStartTime(this) - System.currentTimeMillis()));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(startCall);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
