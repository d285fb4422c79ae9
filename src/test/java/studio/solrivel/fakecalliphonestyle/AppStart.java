/*
 * Helpers shared by the Robolectric tests. They launch the app through its launcher intent, open
 * CallActivity as on a locked phone, look up a page fragment or a nested view by type, and advance
 * the paused main looper by a span of time.
 */
package studio.solrivel.fakecalliphonestyle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Starts the app as the launcher does, with the host's part Robolectric lacks. */
final class AppStart {

    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws Exception {
        // Sets up Picasso's provider before the activity is built, so code calling Picasso finds a
        // context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        // The class comes from the manifest's launcher entry rather than being named, so the cast
        // to MainActivity holds only while MainActivity is that entry.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<MainActivity>) Robolectric.buildActivity(launcher, intent).setup();
    }

    /** The incoming call as the phone shows it: locked, with media the player can prepare. */
    static ActivityController<CallActivity> callScreen(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // Every data source reports a 60000 ms length and a 0 ms preparation delay, so prepare
        // finishes at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return Robolectric.buildActivity(CallActivity.class, intent).setup();
    }

    static <T> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        // Fails the test with the type's name when no attached fragment matches.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first view of that type under root, depth first. */
    static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due; this
        // is how the tests pass the ringing, counting and closing delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
