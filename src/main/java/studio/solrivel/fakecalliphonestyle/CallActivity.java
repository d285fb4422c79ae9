/*
 * Shows a simulated incoming call that rings, can be answered or declined, and plays a saved voice
 * recording once answered. The call begins ringing in onCreate, and then one of three paths ends
 * it: answering (slide or button) moves to the talking layout with a running timer, while
 * declining, the 20 s ring timeout, a volume key pressed twice or a late pause all end in
 * onCancelCall. Both the declined and the ended paths wait one second, then go through App's
 * interstitial ad before finishing. The isRinging flag is shared by these paths and decides
 * whether back or pause declines or ends the call.
 */
package studio.solrivel.fakecalliphonestyle;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import java.io.IOException;
import java.util.Locale;

import studio.solrivel.fakecalliphonestyle.util.Prefs;
import studio.solrivel.fakecalliphonestyle.views.slideview.SlideView;

public class CallActivity extends AppCompatActivity {
    private static final String TAG = "CallActivity";
    private RelativeLayout beforeReceiveLayout, beforeReceiveLayoutCancelable, afterReceiveLayout;
    private MediaPlayer iphoneRingtone, voicePlayer;
    private SlideView slideView;
    private TextView counterText, callerNameText;
    private CountDownTimer countDownTimer, ringingTimer;
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;
    /**
     * True from launch until the call is answered or declined; onPause, onKeyDown and
     * onBackPressed read it to tell a ringing call from a finished or active one.
     */
    private boolean isRinging = true;
    /**
     * Start time in milliseconds, used by onPause to ignore pauses in the first 2 s.
     */
    private long onCreateTime;
    private AudioManager mAudioManager;
    private Vibrator vibrator;
    /**
     * The first volume press silences the ring, and the second declines the call.
     */
    private boolean volumeKeyPressed = false;
    private static final String SKU_REMOVE_ADS = "remove_ads";
    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing 0 for both animations makes the call screen appear without a transition.
        overridePendingTransition(0,0);

        setContentView(R.layout.activity_call);
        setSupportActionBar(findViewById(R.id.toolbar));

        Prefs.addCallsShown(this);
        Prefs.setLastStartTime(this, 0);

        Prefs.setWallpaperFragmentVisitStatus(this, 1);

        onCreateTime = System.currentTimeMillis();

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Read before aboveLockScreen and setTurnScreenOn can wake the display, so it reflects
        // whether the screen was on when the call arrived.
        boolean isScreenOn = mPowerManager != null && mPowerManager.isInteractive();
        aboveLockScreen();
        fullScreenCall();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        slideView = findViewById(R.id.slideView);
        slideView.setOnSlideCompleteListener(view -> onReceiveCall(null));
        counterText = findViewById(R.id.counter_text);
        callerNameText = findViewById(R.id.caller_name);
        callerNameText.setText(Prefs.getCallerName(this));
        beforeReceiveLayout = findViewById(R.id.before_receive_layout);
        beforeReceiveLayoutCancelable = findViewById(R.id.before_receive_layout_cancelable);
        afterReceiveLayout = findViewById(R.id.after_receive_layout);

        // A lit screen gets the layout with answer and decline controls, and a dark screen gets
        // the slide-to-answer control, the only way to answer in that layout.
        if (isScreenOn) {
            beforeReceiveLayoutCancelable.setVisibility(View.VISIBLE);
        } else {
            slideView.setVisibility(View.VISIBLE);
        }

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        voicePlayer = new MediaPlayer();
        iphoneRingtone = new MediaPlayer();
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.iphone_ringtone);
        // The ringtone loops on the notification stream until stop is called on answer, decline,
        // volume key or destroy.
        iphoneRingtone.reset();
        iphoneRingtone.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        iphoneRingtone.setLooping(true);
        try {
            iphoneRingtone.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                         afd.getLength());
            afd.close();
            iphoneRingtone.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        iphoneRingtone.start();


        // Counts up the talk time; the timer runs for 10000000 ms, and each tick turns the elapsed
        // time into mm:ss, e.g. 75000 ms elapsed gives difference 75, minutes 1 and seconds 15,
        // shown as "01:15".
        countDownTimer = new CountDownTimer(10000000, 1000) {
            public void onTick(long millisUntilFinished) {
                runOnUiThread(() -> {
                    long difference = (10000000 - millisUntilFinished) / 1000;
                    long tempSecs = difference % 60;
                    long tempMins = difference / 60;

                    counterText.setText(
                            String.format(Locale.getDefault(),
                                          "%02d:%02d",
                                          tempMins,
                                          tempSecs));
                });
            }

            public void onFinish() {

            }
        };

        // An unanswered call declines itself after 20 s. The timer is cancelled on answer, on
        // decline and on destroy.
        ringingTimer = new CountDownTimer(20000, 1000) {
            public void onFinish() {
                runOnUiThread(() -> onCancelCall(null));
            }

            public void onTick(long intervalCount) {

            }
        };
        ringingTimer.start();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Prefs.getVibration(this) && vibrator.hasVibrator()) {
            // Waits 500 ms, vibrates 1000 ms and waits 1000 ms; repeat index 0 restarts this 2.5 s
            // pattern until cancel is called.
            vibrator.vibrate(new long[]{500, 1000, 1000}, 0);
        }

        Log.i(TAG, "onCreate: ");

        // Selects the second interstitial unit for this load; App resets its choice to the first
        // unit after one load, and nothing loads until the Mobile Ads SDK has finished
        // initializing.
        App.loadInterstitialAd(this, 2);
        initInAppPurchase();
    }

    private void initInAppPurchase() {
        // When the billing service is missing, billingProcessor stays null and the ads setting is
        // left as it is.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            BillingProcessor.IBillingHandler iBillingHandler = new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(@NonNull final String productId,
                                               @Nullable final PurchaseInfo details) {
                    updatePurchases();
                }

                @Override
                public void onPurchaseHistoryRestored() {
                    updatePurchases();
                }

                @Override
                public void onBillingError(final int errorCode,
                                           @Nullable final Throwable error) {
                }

                @Override
                public void onBillingInitialized() {
                    // Purchases are only queried once the processor reports that it is
                    // initialized.
                    if (billingProcessor != null && billingProcessor.isInitialized()) {
                        updatePurchases();
                    }
                }
            };
            billingProcessor = new BillingProcessor(this,
                                                    "YOUR_LICENSE_KEY",
                                                    iBillingHandler);
            billingProcessor.initialize();
        }
    }

    private void updatePurchases() {
        // Only turns ads off; a missing purchase leaves an earlier true value in place.
        if (billingProcessor.isPurchased(SKU_REMOVE_ADS)) App.setRemovedAds(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0,0);
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0,0);
        Log.i(TAG, "onPause: ");
        // A pause in the first 2 s after onCreate is ignored; a later pause while ringing declines
        // the call, e.g. a pause at 1500 ms keeps ringing and a pause at 3000 ms declines.
        if (isRinging && System.currentTimeMillis() - 2000 > onCreateTime) onCancelCall(null);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && isRinging) {
            if (volumeKeyPressed) {
                onCancelCall(null);
            } else {
                iphoneRingtone.stop();
                vibrator.cancel();
                volumeKeyPressed = true;
            }
            // Consuming the key event stops the system from changing the volume while the call
            // rings.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back declines a ringing call and otherwise ends it.
        if (isRinging) {
            onCancelCall(null);
        } else {
            onFinishCall(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops both players before releasing them, then undoes the speakerphone and mute settings
        // that the call screen can change.
        iphoneRingtone.stop();
        voicePlayer.stop();
        iphoneRingtone.release();
        voicePlayer.release();
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        vibrator.cancel();

        // Cancelling both timers keeps onCancelCall and the counter from running on a destroyed
        // activity.
        ringingTimer.cancel();
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void aboveLockScreen() {
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets the layout draw under the system bars so the call fills the whole screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void fullScreenCall() {
        getWindow().getDecorView()
                   .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                 View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void onReceiveCall(View view) {
        isRinging = false;
        iphoneRingtone.stop();
        vibrator.cancel();
        // Cancelling the ring timer here keeps the 20 s timeout from declining a call that has
        // been answered.
        ringingTimer.cancel();
        afterReceiveLayout.setVisibility(View.VISIBLE);
        beforeReceiveLayout.setVisibility(View.GONE);
        beforeReceiveLayoutCancelable.setVisibility(View.GONE);
        countDownTimer.start();
        // A proximity wake lock blanks the screen while the phone is held to the ear; it is held
        // for up to 10000000 ms and released in onFinishCall or onDestroy.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                                              getPackageName() + "wakelock");
        mWakeLock.acquire(10000000);
        // With no saved voice, playVoice returns at once and the call runs silent.
        playVoice(Prefs.getVoiceData(this));
    }

    public void onCancelCall(View view) {
        isRinging = false;
        iphoneRingtone.stop();
        vibrator.cancel();
        ringingTimer.cancel();
        counterText.setText(getString(R.string.call_declined));
        counterText.setTextColor(Color.rgb(150, 150, 150));
        callerNameText.setTextColor(Color.rgb(150, 150, 150));
        beforeReceiveLayout.setVisibility(View.GONE);
        beforeReceiveLayoutCancelable.setVisibility(View.GONE);
        afterReceiveLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        // The declined state stays on screen for 1000 ms before the ad and finish.
        new Handler().postDelayed(this::finishActivity, 1000);
    }

    public void onFinishCall(View view) {
        // The wake lock exists only if the call was answered, so it is checked for null before
        // release.
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        voicePlayer.stop();
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
        countDownTimer.cancel();
        counterText.setText(getString(R.string.call_ended));
        counterText.setTextColor(Color.rgb(150, 150, 150));
        callerNameText.setTextColor(Color.rgb(150, 150, 150));
        beforeReceiveLayout.setVisibility(View.GONE);
        beforeReceiveLayoutCancelable.setVisibility(View.GONE);
        afterReceiveLayout.setVisibility(View.GONE);
        new Handler().postDelayed(this::finishActivity, 1000);
    }

    public void onActionClick(View view) {
        Button button = (Button) view;
        // The button tag holds the toggle state: "1" means off and any other number means on, and
        // setTag(2) or setTag(1) flips it for the next click.
        int imageTag = Integer.parseInt(button.getTag()
                                              .toString());
        switch (view.getId()) {
            case R.id.button_mute:
                if (imageTag == 1) {
                    button.setBackgroundResource(R.drawable.icon_mute_selected);
                    button.setTag(2);
                    // Mute silences only this player by setting its volume to 0; the device's
                    // voice stream is left unchanged.
                    voicePlayer.setVolume(0, 0);
                } else {
                    button.setBackgroundResource(R.drawable.icon_mute);
                    button.setTag(1);
                    voicePlayer.setVolume(1, 1);
                }
                break;
            case R.id.button_audio:
                if (imageTag == 1) {
                    button.setBackgroundResource(R.drawable.icon_audio_selected);
                    button.setTag(2);
                    mAudioManager.setSpeakerphoneOn(true);
                } else {
                    button.setBackgroundResource(R.drawable.icon_audio);
                    button.setTag(1);
                    mAudioManager.setSpeakerphoneOn(false);
                }
                break;
        }
    }

    private void finishActivity() {
        // App runs the listener after the ad closes or fails to show, or at once when ads are
        // removed or none is loaded, so finish is called in each case.
        App.showInterstitialAd(this, () -> {
            finish();
        });
    }

    private void playVoice(String voicePath) {
        if (voicePath == null) return;
        // The speakerphone is turned off before playback so the voice starts on the earpiece, as
        // on a real call; the audio button can switch it on later.
        mAudioManager.setSpeakerphoneOn(false);
        // Reset returns the player to its idle state, which setDataSource requires.
        voicePlayer.reset();
        voicePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        try {
            voicePlayer.setDataSource(voicePath);
            voicePlayer.prepare();
            voicePlayer.start();
        } catch (IOException e) {
            // An unreadable voice leaves the call silent, as with no saved voice.
            e.printStackTrace();
        }
    }
}
