/*
 * Drives CallActivity the way a real call arrives: ring() stores a caller and a start time of now,
 * lets TimerService fire, and opens the started intent on a locked screen. The tests answer by
 * button or by slide and check that the ringtone and vibration stop, the voice plays and the
 * counter runs. They also cover the mute and speaker toggles, declining by button, timeout, volume
 * key and back, and the ad state. tearDown clears the bought flag and App's removed-ads flag so a
 * purchase in one test does not carry into the next.
 */
package studio.solrivel.fakecalliphonestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import studio.solrivel.fakecalliphonestyle.util.Prefs;
import studio.solrivel.fakecalliphonestyle.views.slideview.SlideView;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    private CallActivity call;

    @After
    public void tearDown() {
        BillingProcessor.setPurchasedForTest("remove_ads", false);
        App.setRemovedAds(false);
    }

    /** Rings the way the app rings: TimerService starts the screen once the call time has come. */
    private void ring() {
        Prefs.setCallerName(app, "Boss");
        // A start time of now makes TimerService's delay max(0, now - now) = 0, so 10 ms of looper
        // time is enough for it to start CallActivity.
        Prefs.setLastStartTime(app, System.currentTimeMillis());
        Robolectric.buildService(TimerService.class).create().startCommand(0, 1);
        AppStart.idle(10);
        call = AppStart.callScreen(shadowOf(app).getNextStartedActivity()).get();
        assertEquals("Boss", text(R.id.caller_name));
        // Zero is the idle value that MainActivity.onResume checks for.
        assertEquals(0, Prefs.getLastStartTime(app));
    }

    private String text(int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return call.findViewById(id).getVisibility();
    }

    private MediaPlayer player(String field) {
        // Reads a private MediaPlayer field of CallActivity by name, "iphoneRingtone" or
        // "voicePlayer".
        return ReflectionHelpers.getField(call, field);
    }

    private void assertAnsweredAndCounting() {
        assertEquals(View.VISIBLE, visibility(R.id.after_receive_layout));
        assertEquals(View.GONE, visibility(R.id.before_receive_layout));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player("iphoneRingtone")).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        MediaPlayer voice = player("voicePlayer");
        assertEquals(DataSource.toDataSource("/voices/hello.amr"), shadowOf(voice).getDataSource());
        assertTrue(voice.isPlaying());
        // Three seconds of looper time after answering must read as 00:03, in minutes and seconds.
        AppStart.idle(3000);
        assertEquals("00:03", text(R.id.counter_text));
    }

    private void assertClosesAfterOneSecond(int textId) {
        assertEquals(app.getString(textId), text(R.id.counter_text));
        // The screen closes between 900 and 1100 ms after the text appears, which pins the delay
        // at about one second.
        AppStart.idle(900);
        assertFalse(call.isFinishing());
        AppStart.idle(200);
        assertTrue(call.isFinishing());
    }

    private void slide(SlideView slideView, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = slideView.getHeight() / 2f;
        // Down at x = 1, then a move, then up at toX; only the up event makes SlideView decide.
        slideView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        slideView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        slideView.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void screenOnRingsAndVibratesAndTheAcceptButtonAnswers() {
        Prefs.setVoice(app, "hello.amr", "/voices/hello.amr");
        ring();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player("iphoneRingtone")).getState());
        assertTrue(shadowOf(vibrator).isVibrating());
        // With the screen interactive the slider stays hidden and the two-button row is shown
        // instead.
        assertEquals(View.GONE, visibility(R.id.slideView));
        ViewGroup buttons = call.findViewById(R.id.before_receive_layout_cancelable);
        assertEquals(View.VISIBLE, buttons.getVisibility());

        // Child 1 of the button row is accept; child 0, used in declineButtonDeclines, is decline.
        buttons.getChildAt(1).performClick();
        assertAnsweredAndCounting();
    }

    @Test
    public void screenOffAnswersOnlyBySlidingToTheEnd() {
        Prefs.setVoice(app, "hello.amr", "/voices/hello.amr");
        // A non-interactive screen switches CallActivity to the slide-only layout.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ring();
        SlideView slideView = call.findViewById(R.id.slideView);
        assertEquals(View.VISIBLE, slideView.getVisibility());
        assertEquals(View.GONE, visibility(R.id.before_receive_layout_cancelable));

        // Half the width leaves progress below max, so the release resets it to 0 and nothing is
        // answered.
        slide(slideView, slideView.getWidth() / 2f);
        assertEquals(0, slideView.getProgress());
        assertEquals(View.GONE, visibility(R.id.after_receive_layout));

        // The full width reaches max, and the release answers the call.
        slide(slideView, slideView.getWidth());
        assertAnsweredAndCounting();
    }

    @Test
    public void unreadableVoiceAnswersSilently() {
        Prefs.setVoice(app, "gone.amr", "/voices/gone.amr");
        // setDataSource on this path throws the IOException, so the voice player never gets
        // prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/voices/gone.amr"), new IOException("gone"));
        ring();
        // as the framework documents it: start in a state that cannot play throws
        shadowOf(player("voicePlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // With ASSERT, starting the unprepared player would throw here; passing shows that
        // answering skips playback yet still starts the counter.
        call.onReceiveCall(null);
        assertFalse(player("voicePlayer").isPlaying());
        AppStart.idle(3000);
        assertEquals("00:03", text(R.id.counter_text));
    }

    @Test
    public void muteAndSpeakerToggleTheirStateAndIcon() {
        Prefs.setVoice(app, "hello.amr", "/voices/hello.amr");
        ring();
        call.onReceiveCall(null);
        MediaPlayer voice = player("voicePlayer");
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Button mute = call.findViewById(R.id.button_mute);
        Button speaker = call.findViewById(R.id.button_audio);

        mute.performClick();
        // The tag holds 2 while muted and 1 otherwise; muting sets the voice volume to 0 and
        // unmuting sets it back to 1.
        assertEquals(2, mute.getTag());
        assertEquals(R.drawable.icon_mute_selected, shadowOf(mute.getBackground()).getCreatedFromResId());
        assertEquals(0f, shadowOf(voice).getLeftVolume(), 0);
        mute.performClick();
        assertEquals(1, mute.getTag());
        assertEquals(R.drawable.icon_mute, shadowOf(mute.getBackground()).getCreatedFromResId());
        assertEquals(1f, shadowOf(voice).getLeftVolume(), 0);

        // The speaker button flips the AudioManager speakerphone and its icon together.
        speaker.performClick();
        assertEquals(R.drawable.icon_audio_selected, shadowOf(speaker.getBackground()).getCreatedFromResId());
        assertTrue(audioManager.isSpeakerphoneOn());
        speaker.performClick();
        assertEquals(R.drawable.icon_audio, shadowOf(speaker.getBackground()).getCreatedFromResId());
        assertFalse(audioManager.isSpeakerphoneOn());
    }

    @Test
    public void endShowsCallEndedThenClosesThroughTheInterstitial() {
        ring();
        call.onReceiveCall(null);
        ((ViewGroup) call.findViewById(R.id.after_receive_layout)).getChildAt(2).performClick();
        // The click above on child 2 of the answered layout is the end button.
        assertClosesAfterOneSecond(R.string.call_ended);
    }

    @Test
    public void declineButtonDeclines() {
        ring();
        ((ViewGroup) call.findViewById(R.id.before_receive_layout_cancelable)).getChildAt(0).performClick();
        assertClosesAfterOneSecond(R.string.call_declined);
    }

    @Test
    public void unansweredForTwentySecondsDeclines() {
        ring();
        // At 19 s the call still rings with an empty counter; the next second reaches the 20 s
        // limit and declines.
        AppStart.idle(19000);
        assertEquals("", text(R.id.counter_text));
        AppStart.idle(1000);
        assertClosesAfterOneSecond(R.string.call_declined);
    }

    @Test
    public void firstVolumeKeySilencesAndSecondDeclines() {
        ring();
        // The first volume key only silences the ringtone and vibration; the counter stays empty
        // because the call is still open.
        call.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player("iphoneRingtone")).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals("", text(R.id.counter_text));

        // The second key declines.
        call.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertClosesAfterOneSecond(R.string.call_declined);
    }

    @Test
    public void vibrationOffInPrefsDoesNotVibrate() {
        Prefs.setVibration(app, false);
        ring();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void unpaidKeepsAdsAndTheInterstitialCloseFinishes() throws Exception {
        // Launching MainActivity first runs App.initAds, so App's static mInterstitialAd is set
        // before the call.
        AppStart.launch();
        ring();
        assertFalse(App.getRemovedAds());
        assertNotNull(ReflectionHelpers.getStaticField(App.class, "mInterstitialAd"));
        // Back while ringing declines, and the close still comes after one second through the
        // interstitial path.
        call.onBackPressed();
        assertClosesAfterOneSecond(R.string.call_declined);
    }

    @Test
    public void boughtRemoveAdsRemovesAds() {
        // A recorded remove_ads purchase makes App report ads removed once the call screen is
        // built.
        BillingProcessor.setPurchasedForTest("remove_ads", true);
        ring();
        assertTrue(App.getRemovedAds());
        call.onBackPressed();
        assertClosesAfterOneSecond(R.string.call_declined);
    }
}
