/*
 * Drives the screen where the user sets up a fake incoming call (caller name or number, vibration,
 * voice and delay) and then starts or cancels it. The call button toggles between two states that
 * updateViewState switches, and the delay row's visibility is the record of which state is
 * showing. Starting stores the ring time and caller name in Prefs. It then starts TimerService for
 * delays under 10 seconds, or schedules CallActivity through AlarmManager for longer ones, and
 * cancelling undoes the same branch. While a call is pending, a CountDownTimer built from the
 * stored ring time refreshes the remaining-time label, and init must supply the host activity
 * first because permissions, pickers and UI-thread posts go through it.
 */
package studio.solrivel.fakecalliphonestyle.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import java.util.Locale;
import java.util.Objects;

import studio.solrivel.fakecalliphonestyle.CallActivity;
import studio.solrivel.fakecalliphonestyle.R;
import studio.solrivel.fakecalliphonestyle.TimerService;
import studio.solrivel.fakecalliphonestyle.VoiceActivity;
import studio.solrivel.fakecalliphonestyle.dialog.ContactPickerDialog;
import studio.solrivel.fakecalliphonestyle.util.Prefs;
import studio.solrivel.fakecalliphonestyle.util.TimerOption;
import studio.solrivel.fakecalliphonestyle.util.Utils;

public class CallFragment extends Fragment {

    private static final String TAG = "CallFragment";

    /**
     * Default text put in the field when the phone option is chosen, and the fallback when a
     * picked contact has no number.
     */
    private static final String unknownNumber = "202-555-0194";
    private static final String unknownName = "Unknown";

    /**
     * Taken from getActivity() in onCreate; the public update methods treat a null value as the
     * fragment not being attached, while activity below only comes from init.
     */
    private Context context;
    private Activity activity;

    private ContactPickerDialog contactPickerDialog;

    private Button callButton;
    private RadioGroup radioGroup;
    private AppCompatEditText nameEditText;
    private SwitchCompat vibrationSwitch;
    private ConstraintLayout wallpaperHintLayout;

    private TextView delayTime;
    private TextView voiceName;
    private TextView remainingTime;

    private TextView vibrationText;
    private TextView voiceText;

    private RelativeLayout delayLayout;
    private RelativeLayout incomingCallLayout;

    private RadioButton radioName;
    private RadioButton radioPhone;

    private ImageView contactImage;

    private NumberPicker picker;

    private CountDownTimer countDownTimer;
    /**
     * Set through init; when it is null, the idle call button does nothing at all.
     */
    private CallFragmentListener callFragmentListener;

    // set once the wallpaper hint was hidden, so it stays hidden on pause
    private boolean hintLayoutHidden = false;

    // last shown remaining time, the text is only updated once per second
    private long lastRemainingTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_call, container, false);

        callButton = v.findViewById(R.id.call_button);
        // The button reads its meaning from the current view state, not from Prefs; in the idle
        // state this handler never starts the call itself.
        callButton.setOnClickListener(view -> {
            // idle state: let the listener show the interstitial ad
            if (isViewStateEnabled()) {
                if (callFragmentListener != null) {
                    callFragmentListener.showInterstitialAd();
                }
            } else {
                // The threshold of 10 must match the one in startCall, since each branch only
                // undoes the mechanism that startCall chose for that delay.
                int delay = Prefs.getDelay(context);
                // if the delay is lower than 10 seconds, just stop the timer service
                if (delay < 10) {
                    Utils.stopServiceIfRunning(context, TimerService.class);
                    // Zeroing the stored ring time makes the running test in onCreateView fail, so
                    // a recreated view comes back idle.
                    Prefs.setLastStartTime(context, 0);
                    updateViewState(true);
                } else {
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (mgr != null) {
                        Prefs.setLastStartTime(context, 0);

                        Intent intent = new Intent(context, CallActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // This matches the pending intent made in startCall because the target
                        // class, request code 0 and flags are the same, so cancel removes that
                        // alarm.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
                                PendingIntent.FLAG_IMMUTABLE);
                        mgr.cancel(pendingIntent);

                        updateViewState(true);
                    }
                }
            }
        });

        // get elements by id from the view
        radioGroup = v.findViewById(R.id.radio);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Switching between name and number mode overwrites whatever was typed with that
            // mode's default text.
            nameEditText.setText(checkedId == R.id.radioName ? unknownName : unknownNumber);
        });

        delayTime = v.findViewById(R.id.delay_time);
        delayTime.setText(TimerOption.getShortText(Prefs.getDelay(context)));

        nameEditText = v.findViewById(R.id.name_edit_text);
        nameEditText.setOnEditorActionListener((textView, actionId, event) -> {
            // clear name edit focus when done is clicked
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                clearNameEditFocus();
            }

            // Returning false leaves the keyboard's own handling of the action in place.
            return false;
        });

        // switchcompat requires special treatment to have a colored track
        vibrationSwitch = v.findViewById(R.id.vibration_switch);
        vibrationSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        vibrationSwitch.setChecked(Prefs.getVibration(context));
        vibrationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Persisted on each toggle; there is no separate save step.
            Prefs.setVibration(context, isChecked);
        });

        voiceName = v.findViewById(R.id.voice_name);
        updateVoiceName();

        radioName = v.findViewById(R.id.radioName);
        radioPhone = v.findViewById(R.id.radioPhone);

        contactImage = v.findViewById(R.id.contact_image);

        vibrationText = v.findViewById(R.id.vibration_text);
        voiceText = v.findViewById(R.id.voice_text);

        delayLayout = v.findViewById(R.id.delay_layout);
        incomingCallLayout = v.findViewById(R.id.incoming_call_layout);
        remainingTime = v.findViewById(R.id.remaining_time);

        wallpaperHintLayout = v.findViewById(R.id.wallpaper_hint_layout);

        // handle clicks
        v.findViewById(R.id.delay_layout_text_view).setOnClickListener(view -> onDelayClick());
        contactImage.setOnClickListener(view -> onContactsClick());
        voiceText.setOnClickListener(view -> onVoiceClick());

        // if last start time is larger than current time, timer is running
        // so view state is not enabled, else it is
        updateViewState(!(Prefs.getLastStartTime(context) > System.currentTimeMillis()));

        return v;
    }

    // updates all elements enabled/disabled styling
    public void updateViewState(boolean enabled) {
        // don't update the view if the layout is not layed out
        if (delayLayout == null) {
            return;
        }

        // don't update the view state if it is already what we want
        if (isViewStateEnabled() == enabled) {
            // Because the state is read back from delayLayout's visibility, the first call from
            // onCreateView returns here when the inflated layout already matches, leaving the
            // layout's own styling in place; styles are only applied on a real change.
            return;
        }

        // update styling to corresponding enabled/disabled state
        if (enabled) {
            radioName.setTextColor(ContextCompat.getColor(context, R.color.textColorMain));
            radioName.setEnabled(true);

            radioPhone.setTextColor(ContextCompat.getColor(context, R.color.textColorMain));
            radioPhone.setEnabled(true);

            // use blue edit text colors
            nameEditText.setTextColor(ContextCompat.getColor(context, R.color.accentBlue));
            nameEditText.setEnabled(true);

            contactImage.setImageResource(R.drawable.ic_account_box_blue_700_36dp);
            contactImage.setEnabled(true);

            vibrationText.setTextColor(ContextCompat.getColor(context, R.color.textColorMain));
            // switchcompat requires special treatment to have a colored track
            vibrationSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            vibrationSwitch.setEnabled(true);

            voiceText.setTextColor(ContextCompat.getColor(context, R.color.textColorMain));
            voiceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_blue_grey_700_24dp, 0);
            voiceText.setEnabled(true);

            voiceName.setTextColor(ContextCompat.getColor(context, R.color.textColorMain));

            delayLayout.setVisibility(View.VISIBLE);
            incomingCallLayout.setVisibility(View.GONE);

            // Green with call_me marks the idle state; the other branch uses red with cancel_call
            // for a pending call.
            callButton.setBackgroundColor(ContextCompat.getColor(context, R.color.start_button_green));
            callButton.setText(getString(R.string.call_me));

            // Stops label updates from the pending call; the label keeps its last text but is
            // hidden along with incomingCallLayout.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } else {
            int grayColor = ContextCompat.getColor(context, R.color.disabled_gray);

            radioName.setTextColor(grayColor);
            radioName.setEnabled(false);

            radioPhone.setTextColor(grayColor);
            radioPhone.setEnabled(false);

            nameEditText.setTextColor(grayColor);
            nameEditText.setEnabled(false);

            contactImage.setImageResource(R.drawable.ic_account_box_blue_grey_300_36dp);
            contactImage.setEnabled(false);

            vibrationText.setTextColor(grayColor);
            vibrationSwitch.getTrackDrawable().setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
            vibrationSwitch.setEnabled(false);

            voiceText.setTextColor(grayColor);
            voiceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_blue_grey_300_24dp, 0);
            voiceText.setEnabled(false);

            voiceName.setTextColor(grayColor);

            delayLayout.setVisibility(View.GONE);
            incomingCallLayout.setVisibility(View.VISIBLE);

            callButton.setBackgroundColor(ContextCompat.getColor(context, R.color.start_button_red));
            callButton.setText(getString(R.string.cancel_call));

            // startTicker reads the delay and ring time from Prefs, so startCall stores both
            // before reaching this branch.
            startTicker();
        }
    }

    /**
     * The chosen mode decides both what the picker dialog offers and which value a picked contact
     * fills in.
     */
    private boolean isNameSelected() {
        return radioGroup.getCheckedRadioButtonId() == R.id.radioName;
    }

    public void clearNameEditFocus() {
        // Posting defers the clear until the current event, such as the editor action, has been
        // handled; before init the activity is null and nothing happens.
        new Handler().post(() -> {
            // make sure it is run on the UI
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    // clear focus for the name edit, so it is not focused anymore
                    if (nameEditText != null) {
                        nameEditText.clearFocus();
                    }
                });
            }
        });
    }

    // show the wallpaper hint layout
    public void showWallpaperHintLayout() {
        if (wallpaperHintLayout == null) {
            return;
        }

        // keep the wallpaper hint layout invisible until the animation starts
        wallpaperHintLayout.setVisibility(View.INVISIBLE);

        // The fade runs 300 ms, and setFillAfter keeps the full alpha after it ends.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                wallpaperHintLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The status is written to Prefs when the fade-in ends, not when it starts.
                Prefs.setWallpaperFragmentVisitStatus(context, 2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        wallpaperHintLayout.startAnimation(animation);
    }

    // returns true when wallpaper hint is visible, so that it can be hidden
    public boolean hideWallpaperHintLayout() {
        // Returns false without touching anything when the hint is absent or not VISIBLE, so
        // callers can tell whether a dismissal happened.
        if (wallpaperHintLayout == null || wallpaperHintLayout.getVisibility() != View.VISIBLE) {
            return false;
        }

        // remember to keep the wallpaper hint layout hidden on pause
        hintLayoutHidden = true;

        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // An alpha-zero view would still take up layout space, so the view is set GONE and
                // the retained animation is cleared.
                wallpaperHintLayout.setVisibility(View.GONE);
                wallpaperHintLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        wallpaperHintLayout.startAnimation(animation);

        return true;
    }

    public void updateVoiceName() {
        // View could be destroyed
        if (context == null) {
            return;
        }

        String voiceNameStr = Prefs.getVoiceName(context);
        // A null stored name clears the label instead of leaving the previous voice shown.
        if (voiceNameStr != null) {
            voiceName.setText(voiceNameStr);
        } else {
            voiceName.setText("");
        }
    }

    public void updateContactFromPicker(Intent data) {
        // View could be already destroyed
        if (context == null) {
            return;
        }

        ContentResolver cr = context.getContentResolver();
        Uri contactData = data.getData();
        if (contactData != null) {
            // The loop keeps the values of the last row returned, and the phone lookup runs once
            // for each row.
            Cursor c = cr.query(contactData, null, null, null, null);
            String name = "";
            String phone = "";
            if (c != null && c.getCount() > 0) {

                while (c.moveToNext()) {
                    name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER is read as a string and compared with 1; for a contact
                    // without a number, phone stays empty.
                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phones = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{contactId}, null);
                        if (phones != null) {
                            // Only the first phone row of the contact is used.
                            phones.moveToFirst();
                            phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();
                        }
                    }
                }
            }
            if (c != null) {
                c.close();
            }

            // fill fields from contact
            if (isNameSelected()) {
                // grab name
                nameEditText.setText(name);
            } else {
                // grab number
                if ("".equals(phone)) {
                    // no phone number found, use the default number
                    phone = unknownNumber;
                }

                // In number mode an empty result became unknownNumber just above; in name mode an
                // empty name is written as it is.
                nameEditText.setText(phone);
            }
        }
    }

    public void onContactsClick() {
        // View could have already destroyed
        if (context == null) {
            return;
        }

        // if read contacts permission is granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            // The dialog is kept in a field so its own callback can cancel it. The callback gets a
            // string: the literal Contacts opens the system contact picker, and any other value is
            // written straight into the field.
            contactPickerDialog = new ContactPickerDialog(context, isNameSelected(), which -> {
                contactPickerDialog.cancel();
                if (which.equals("Contacts")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    try {
                        // The result goes to the host activity under request code 1002, not to
                        // this fragment; if no app can handle the pick, the error is only printed.
                        activity.startActivityForResult(intent, 1002);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    nameEditText.setText(which);
                }
            });
            contactPickerDialog.show();
        } else {
            // ask the user for READ_CONTACTS permission
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    202);
        }
    }

    public void onVoiceClick() {
        // context may already be destroyed
        if (context == null) {
            return;
        }

        // Android 13 split media access, so reading audio needs READ_MEDIA_AUDIO there and
        // READ_EXTERNAL_STORAGE on earlier versions.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;

        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(context, VoiceActivity.class);
            // VoiceActivity's result arrives at the host activity as request 1001; the permission
            // requests use 201 here and 202 for contacts.
            activity.startActivityForResult(intent, 1001);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    201);
        }
    }

    private void onDelayClick() {
        // Picker positions are TimerOption indices: getId maps the stored delay in seconds to a
        // position, and get maps a position back.
        picker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(TimerOption.values().length - 1)
                .defaultValue(TimerOption.getId(Prefs.getDelay(context)))
                .textColor(ContextCompat.getColor(context, R.color.textColorMain))
                .textSize(18)
                .formatter(value -> TimerOption.get(value).getLongText())
                .build();

        new AlertDialog.Builder(context)
                .setTitle(null)
                .setView(picker)
                .setOnCancelListener(dialog -> {
                    Prefs.setDelay(context, TimerOption.get(picker.getValue()).getSeconds());
                    activity.runOnUiThread(() -> delayTime.setText(TimerOption.get(picker.getValue()).getShortText()));
                })
                .show();
    }

    // if delay layout is visible, then call state is not run yet, so we return true (else false)
    private boolean isViewStateEnabled() {
        return delayLayout.getVisibility() == View.VISIBLE;
    }

    private void updateRemainingTime(final long remainingTimeInMS) {
        // Skips work unless the whole-second value changed. Integer division makes the starting -1
        // count as second 0.
        if (lastRemainingTime / 1000 == remainingTimeInMS / 1000) {
            return;
        }

        lastRemainingTime = remainingTimeInMS;
        activity.runOnUiThread(() -> {
            // Example: 3725000 ms gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05; hours
            // are not wrapped.
            long seconds = (remainingTimeInMS / 1000) % 60;
            long minutes = ((remainingTimeInMS / (1000 * 60)) % 60);
            long hours = (remainingTimeInMS / (1000 * 60 * 60));
            remainingTime.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds));
            Log.i("TimerService", "onTick: " + remainingTimeInMS);
        });
    }

    public void startCall() {
        // Uses activity, so init must have run. If AlarmManager is unavailable, nothing is stored
        // and the view stays idle, even for the TimerService branch.
        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            // Set the alarm to start CallActivity after the configured delay.
            int delay = Prefs.getDelay(context);
            long duration = delay * 1000L;
            // The stored value is the moment the call should ring, not when the countdown began;
            // onCreateView and startTicker both rely on that.
            long time = System.currentTimeMillis() + duration;
            Prefs.setLastStartTime(context, time);
            // requireNonNull throws if the field's Editable is null rather than storing an empty
            // name.
            Prefs.setCallerName(context,  Objects.requireNonNull(nameEditText.getText()).toString());

            // if the delay is lower than 10 seconds, just start the timer service
            if (delay < 10) {
                Intent serviceIntent = new Intent(context, TimerService.class);
                activity.startService(serviceIntent);
            } else {
                Intent intent = new Intent(context, CallActivity.class);
                // Need this to start an Activity from outside
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                // set exact alarm, depending on android version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // From Android S on, the exact alarm is only set when
                        // canScheduleExactAlarms allows it. Otherwise an inexact alarm still
                        // brings the call, if a little late.
                        if (mgr.canScheduleExactAlarms()) {
                            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time,
                                    PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
                                            PendingIntent.FLAG_IMMUTABLE));
                        } else {
                            mgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time,
                                    PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
                                            PendingIntent.FLAG_IMMUTABLE));
                        }
                    } else {
                        // On Android M to R exact alarms need no extra check; the while-idle
                        // variant lets the alarm fire during Doze.
                        mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time,
                                PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
                                        PendingIntent.FLAG_IMMUTABLE));
                    }
                } else {
                    // otherwise, just set exact
                    mgr.setExact(AlarmManager.RTC_WAKEUP, time,
                            PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
                                    PendingIntent.FLAG_IMMUTABLE));
                }
            }
            // Switching the view starts the ticker, which reads the values stored just above.
            updateViewState(false);
        }
    }

    private void startTicker() {
        final int timerIntervalInMS = 100;
        final long timerDurationInMS = Prefs.getDelay(context) * 1000L;
        // Works back to the countdown's start from the stored ring time. Example: with a 30 s
        // delay, a ring time of T+30000, and the view opened 12000 ms after T, millisSpent is
        // 12000.
        long startedTimeMS = Prefs.getLastStartTime(context) - timerDurationInMS;
        final long millisSpent = System.currentTimeMillis() - startedTimeMS;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        updateRemainingTime(roundUp(timerDurationInMS - millisSpent));
        // The timer always counts the full delay, and each tick subtracts the time already spent
        // before it was created. In the example, a first tick near 29900 becomes 17900, which
        // rounds up to 18000 and shows 00:00:18.
        countDownTimer = new CountDownTimer(timerDurationInMS, timerIntervalInMS) {
            @Override
            public void onTick(long millisUntilFinished) {
                long remainingTime = millisUntilFinished - millisSpent;
                if (remainingTime < 0) {
                    // Once the remaining time goes negative the timer stops; the final update
                    // still rounds small negatives to zero.
                    countDownTimer.cancel();
                }
                updateRemainingTime(roundUp(remainingTime));
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    // rounds milliseconds up to the next full second
    private long roundUp(long value) {
        // Integer division truncates toward zero: 1001 gives 2000, 1000 stays 1000, and -500 gives
        // 0.
        return ((value + 999) / 1000) * 1000;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts the countdown again for the new view.
        if (countDownTimer != null) {
            // Cancelling here keeps the old timer from writing into views that no longer exist.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // keep the hint layout hidden once it was dismissed
        if (hintLayoutHidden && wallpaperHintLayout != null) {
            // This covers a fade-out that has not yet reached its end, where the view would
            // otherwise still be visible.
            wallpaperHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host; the fragment calls it only from the call button in the idle state.
     */
    public interface CallFragmentListener {
        void showInterstitialAd();
    }

    /**
     * Must run before clicks or the public methods are used, since those reach the host through
     * activity, which is otherwise null.
     */
    public void init(CallFragmentListener listener, Activity activity) {
        this.callFragmentListener = listener;
        this.activity = activity;
    }
}
