/*
 * Drives the call page inside a launched MainActivity. It covers the caller name from radio
 * presets, the preset dialog and a faked contacts picker, plus the vibration switch, the delay
 * picker and the voice row. It checks both ways a delayed call is scheduled, a TimerService for
 * short delays and an AlarmManager alarm for long ones, including cancelling each. It also checks
 * the wallpaper hint with the back key, and the TimerOption and visit-status lookups. Permission
 * answers and activity results are delivered by hand, so they travel through MainActivity's
 * forwarding.
 */
package studio.solrivel.fakecalliphonestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import studio.solrivel.fakecalliphonestyle.fragments.CallFragment;
import studio.solrivel.fakecalliphonestyle.util.Prefs;
import studio.solrivel.fakecalliphonestyle.util.TimerOption;

@RunWith(RobolectricTestRunner.class)
public class CallFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View page;

    @Before
    public void setUp() throws Exception {
        // Makes the first-launch check before the activity's own check in onCreate, which opens
        // HelpDialog when that check is true.
        Prefs.isFirstLaunch(app);
        start();
    }

    private void start() throws Exception {
        controller = AppStart.launch();
        activity = controller.get();
        // page is the call fragment's root view; every lookup below searches it.
        page = AppStart.fragment(activity, CallFragment.class).getView();
    }

    private TextView text(int id) {
        return page.findViewById(id);
    }

    private void grantAndAnswer(String permission, int requestCode) {
        // Robolectric only records the request; granting and calling onRequestPermissionsResult
        // here plays the user's answer, which MainActivity passes on to CallFragment.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertEquals(Arrays.asList(permission), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private void pickContact(String name, String phone) {
        Uri contact = Uri.parse("content://com.android.contacts/contacts/7");
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER));
        // One contact named name, id 7, with HAS_PHONE_NUMBER set; the phone cursor answers with
        // its number in column data1.
        contacts.setResults(new Object[][]{{name, "7", "1"}});
        RoboCursor phones = new RoboCursor();
        phones.setColumnNames(Arrays.asList("data1"));
        phones.setResults(new Object[][]{{phone}});
        shadowOf(app.getContentResolver()).setCursor(contact, contacts);
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phones);

        page.findViewById(R.id.contact_image).performClick();
        // option1 in the contact dialog opens the system picker; option4 in the other test picks a
        // preset.
        ShadowDialog.getLatestDialog().findViewById(R.id.option1).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The contact URI comes back with RESULT_OK and reaches updateContactFromPicker through
        // MainActivity's result handling.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
    }

    @Test
    public void callerComesFromRadiosPresetsAndContactsPicker() {
        EditText name = page.findViewById(R.id.name_edit_text);
        assertEquals("Unknown", name.getText().toString());
        text(R.id.radioPhone).performClick();
        // The phone radio swaps in a preset number, and the name radio swaps the preset name back.
        assertEquals("202-555-0194", name.getText().toString());
        text(R.id.radioName).performClick();
        assertEquals("Unknown", name.getText().toString());

        page.findViewById(R.id.contact_image).performClick();
        // The first tap on the contact image asks for READ_CONTACTS under code 202; after the
        // grant, the contacts dialog appears.
        grantAndAnswer(Manifest.permission.READ_CONTACTS, 202);
        ShadowDialog.getLatestDialog().findViewById(R.id.option4).performClick();
        assertEquals("Girlfriend", name.getText().toString());

        pickContact("Mom", "555-1234");
        assertEquals("Mom", name.getText().toString());
        text(R.id.radioPhone).performClick();
        // With the phone radio selected, the same contact fills in its number instead of its name.
        pickContact("Mom", "555-1234");
        assertEquals("555-1234", name.getText().toString());
    }

    @Test
    public void vibrationSwitchIsSaved() {
        SwitchCompat vibration = page.findViewById(R.id.vibration_switch);
        assertTrue(vibration.isChecked());
        // A click flips the switch from on to off and saves false at once.
        vibration.performClick();
        assertFalse(Prefs.getVibration(app));
    }

    @Test
    public void delayPickerListsTheOptionsAndSavesTheChoiceOnClose() {
        assertEquals("3s", text(R.id.delay_time).getText().toString());
        text(R.id.delay_layout_text_view).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = AppStart.find(dialog.getWindow().getDecorView(), NumberPicker.class);
        assertEquals(0, picker.getMinValue());
        // There are thirteen options with values 0 to 12, and 1 (3s) is selected by default; each
        // option's long text sits at the index of its value.
        assertEquals(12, picker.getMaxValue());
        assertEquals(1, picker.getValue());
        for (TimerOption option : TimerOption.values()) {
            assertEquals(option.getLongText(), picker.getDisplayedValues()[option.getValue()]);
        }
        picker.setValue(TimerOption.T5.getValue());
        // The choice is saved on closing; 100 ms of looper time lets the dismiss handling run
        // before T5 is read back as 60 s and shown as 1m.
        dialog.cancel();
        AppStart.idle(100);
        assertEquals(60, Prefs.getDelay(app));
        assertEquals("1m", text(R.id.delay_time).getText().toString());
    }

    @Test
    public void voiceRowAsksForAudioThenOpensVoicesAndShowsTheChosenName() {
        text(R.id.voice_text).performClick();
        // READ_MEDIA_AUDIO goes under code 201; once it is granted, the voice click runs again and
        // starts VoiceActivity under 1001.
        grantAndAnswer(Manifest.permission.READ_MEDIA_AUDIO, 201);
        ShadowActivity.IntentForResult voices = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, voices.requestCode);
        assertEquals(VoiceActivity.class.getName(), voices.intent.getComponent().getClassName());

        Prefs.setVoice(app, "hello.amr", "/voices/hello.amr");
        // The result carries no data; the shown name is read back from Prefs.
        shadowOf(activity).receiveResult(voices.intent, Activity.RESULT_OK, null);
        assertEquals("hello.amr", text(R.id.voice_name).getText().toString());
    }

    @Test
    public void shortDelayRunsTheServiceWhichStartsTheCallUnlessCancelled() {
        Prefs.setDelay(app, 5);
        ((EditText) page.findViewById(R.id.name_edit_text)).setText("Boss");
        text(R.id.call_button).performClick();
        assertEquals("Boss", Prefs.getCallerName(app));
        assertEquals(app.getString(R.string.cancel_call), text(R.id.call_button).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.incoming_call_layout).getVisibility());
        // Remaining time is shown as hh:mm:ss.
        assertEquals("00:00:05", text(R.id.remaining_time).getText().toString());

        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // Robolectric records started services without running them, so the recorded intent is
        // turned into a running TimerService by hand.
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, serviceIntent).create().startCommand(0, 1);
        AppStart.idle(2000);
        assertEquals("00:00:03", text(R.id.remaining_time).getText().toString());
        // At 4.5 s nothing has started; by 5.1 s the delayed call has started CallActivity with
        // FLAG_ACTIVITY_NEW_TASK.
        AppStart.idle(2500);
        assertNull(shadowOf(app).getNextStartedActivity());
        AppStart.idle(600);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a second call, cancelled before its time
        AppStart.callScreen(call).destroy();
        // Pausing and resuming lets onResume see the cleared start time and put the page back to
        // idle before the second call.
        controller.pause().resume();
        text(R.id.call_button).performClick();
        service = Robolectric.buildService(TimerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        // A second click cancels the call. The service is stopped, and destroying it removes the
        // pending callback, so six seconds later no call has started.
        text(R.id.call_button).performClick();
        assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        controller.pause().resume();
        assertEquals(app.getString(R.string.call_me), text(R.id.call_button).getText().toString());
        AppStart.idle(6000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void longDelaySetsAnExactAlarmThatStartsTheCallAndCancelRemovesIt() throws Exception {
        // A 30 s delay is scheduled as an alarm whose trigger time equals the stored start time.
        Prefs.setDelay(app, 30);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // without the exact-alarm grant an inexact alarm is set
        text(R.id.call_button).performClick();
        assertEquals(Prefs.getLastStartTime(app), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // Clicking again cancels, leaving no alarm.
        text(R.id.call_button).performClick();
        assertNull(alarms.peekNextScheduledAlarm());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        text(R.id.call_button).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(Prefs.getLastStartTime(app), alarm.getTriggerAtMs());
        assertEquals("00:00:30", text(R.id.remaining_time).getText().toString());

        // Firing the alarm's PendingIntent starts CallActivity directly.
        alarm.operation.send();
        assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        text(R.id.call_button).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        // After cancelling, the delay row is visible again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.delay_layout).getVisibility());
    }

    @Test
    public void afterACallTheWallpaperHintFadesInAndBackHidesItFirst() {
        Prefs.setWallpaperFragmentVisitStatus(app, 1);
        // onResume sees visit status 1 and shows the hint; one second covers its fade-in, after
        // which the status reads 2.
        controller.pause().resume();
        AppStart.idle(1000);
        View hint = page.findViewById(R.id.wallpaper_hint_layout);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(2, Prefs.getWallpaperFragmentVisitStatus(app));

        // The first back hides the hint and leaves the activity open; the second back finishes it.
        activity.onBackPressed();
        AppStart.idle(1000);
        assertEquals(View.GONE, hint.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timerOptionLookupsFallBackToThreeSecondsAndVisitStatusOnlyRises() {
        // 3600 s matches T10; 4 s and 99 match nothing and fall back to T1, the 3s option.
        assertEquals(TimerOption.T10.getValue(), TimerOption.getId(3600));
        assertEquals(TimerOption.T1.getValue(), TimerOption.getId(4));
        assertEquals(TimerOption.T1, TimerOption.get(99));
        assertEquals("2h", TimerOption.getShortText(7200));
        assertEquals("3s", TimerOption.getShortText(4));

        Prefs.setWallpaperFragmentVisitStatus(app, 2);
        // A lower status does not replace a higher one.
        Prefs.setWallpaperFragmentVisitStatus(app, 1);
        assertEquals(2, Prefs.getWallpaperFragmentVisitStatus(app));
    }
}
