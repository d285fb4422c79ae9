package studio.solrivel.fakecalliphonestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import studio.solrivel.fakecalliphonestyle.fragments.CallFragment;
import studio.solrivel.fakecalliphonestyle.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(app.getFilesDir(), "recorded_voices");
    private ActivityController<VoiceActivity> controller;
    private VoiceActivity voices;

    /** The device's recorder when stopped before it has captured any audio. */
    @Implements(MediaRecorder.class)
    public static class ShadowNothingCaptured extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Before
    public void setUp() {
        Prefs.isFirstLaunch(app);
        folder.mkdirs();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private String recording(String name, String durationMs) throws Exception {
        File file = new File(folder, name);
        file.createNewFile();
        if (durationMs != null) {
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        }
        return file.getAbsolutePath();
    }

    /** Opened as the app opens it: from the call page's voice row. */
    private void openVoices() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = AppStart.launch().get();
        AppStart.fragment(main, CallFragment.class).getView().findViewById(R.id.voice_text).performClick();
        controller = Robolectric.buildActivity(VoiceActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        voices = controller.get();
        AppStart.idle(100);
    }

    private ListView list() {
        return voices.findViewById(R.id.audio_files_list);
    }

    private View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.radio)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private RadioButton radio(String name) {
        return row(name).findViewById(R.id.radio);
    }

    private TextView dialogText(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppStart.idle(ViewConfiguration.getLongPressTimeout() + 100);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        AppStart.idle(100);
    }

    private void startRecording(String name) {
        ((EditText) dialogText(R.id.voice_name_edit)).setText(name);
        dialogText(R.id.button_start).performClick();
    }

    @Test
    public void listsRecordingsWithDurationsAndChecksTheChosenOne() throws Exception {
        recording("a.amr", "3725000");
        String b = recording("b.amr", null);
        Prefs.setVoice(app, "b.amr", b);
        openVoices();

        assertEquals(2, list().getChildCount());
        assertEquals("01:02:05", ((TextView) row("a.amr").findViewById(R.id.file_duration)).getText().toString());
        assertEquals("00:00:00", ((TextView) row("b.amr").findViewById(R.id.file_duration)).getText().toString());
        assertTrue(radio("b.amr").isChecked());
        assertFalse(radio("a.amr").isChecked());
        assertEquals(View.GONE, voices.findViewById(R.id.no_audio).getVisibility());
    }

    @Test
    public void withoutRecordingsTheNoAudioTextShows() throws Exception {
        openVoices();
        assertEquals(0, list().getChildCount());
        assertEquals(View.VISIBLE, voices.findViewById(R.id.no_audio).getVisibility());
    }

    @Test
    public void tapChoosesAndPlaysTheVoiceAndASecondTapClearsIt() throws Exception {
        String a = recording("a.amr", "1000");
        openVoices();

        radio("a.amr").performClick();
        assertEquals("a.amr", Prefs.getVoiceName(app));
        assertEquals(a, Prefs.getVoiceData(app));
        MediaPlayer player = ReflectionHelpers.getField(list().getAdapter(), "mPlayer");
        assertEquals(DataSource.toDataSource(a), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        AppStart.idle(100);
        radio("a.amr").performClick();
        assertNull(Prefs.getVoiceName(app));
        assertNull(Prefs.getVoiceData(app));
    }

    @Test
    public void recordButtonAsksForTheMicThenRecordsSavesOrDiscards() throws Exception {
        openVoices();
        voices.findViewById(R.id.fab).performClick();
        assertEquals(200, shadowOf(voices).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        voices.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});

        startRecording("hello");
        assertEquals("hello.amr", dialogText(R.id.recording_name).getText().toString());
        MediaRecorder recorder = ReflectionHelpers.getField(voices, "mRecorder");
        String hello = new File(folder, "hello.amr").getAbsolutePath();
        assertEquals(hello, shadowOf(recorder).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        AppStart.idle(2500);
        assertEquals("00:02", dialogText(R.id.counter_text).getText().toString());
        dialogText(R.id.button_save).performClick();
        assertEquals("hello.amr", Prefs.getVoiceName(app));
        assertEquals(hello, Prefs.getVoiceData(app));

        voices.findViewById(R.id.fab).performClick();
        startRecording("bye");
        File bye = new File(folder, "bye.amr");
        bye.createNewFile();
        dialogText(R.id.button_cancel).performClick();
        assertFalse(bye.exists());
        assertEquals(hello, Prefs.getVoiceData(app));

        voices.findViewById(R.id.fab).performClick();
        startRecording("  ");
        assertTrue(dialogText(R.id.recording_name).getText().toString().matches("\\d{13}\\.amr"));

        // closing the screen mid-recording discards it
        recorder = ReflectionHelpers.getField(voices, "mRecorder");
        controller.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    @Config(shadows = ShadowNothingCaptured.class)
    public void saveBeforeAnyAudioWasCapturedKeepsNoFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openVoices();
        voices.findViewById(R.id.fab).performClick();
        startRecording("quick");
        File quick = new File(folder, "quick.amr");
        quick.createNewFile();
        dialogText(R.id.button_save).performClick();
        assertFalse(quick.exists());
        assertNull(Prefs.getVoiceData(app));
    }

    @Test
    public void longPressAsksAndYesDeletesTheFileTheRowAndTheChoice() throws Exception {
        String a = recording("a.amr", "1000");
        recording("b.amr", "1000");
        Prefs.setVoice(app, "a.amr", a);
        openVoices();

        longPress(radio("a.amr"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete a.amr?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(a).exists());
        assertEquals(a, Prefs.getVoiceData(app));

        radio("a.amr").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(100);
        assertFalse(new File(a).exists());
        assertEquals(1, list().getChildCount());
        assertNull(Prefs.getVoiceData(app));
    }
}
