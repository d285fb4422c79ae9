/*
 * Lets the user record voice clips, list them together with the device's other audio, and pick one
 * as the stored voice. The add button checks the microphone permission. The name dialog then
 * starts a MediaRecorder that writes AMR into a recorded_voices folder under the app's files
 * directory, while the record dialog stays open. That dialog's save or cancel result reaches
 * stopRecording on the UI thread. readMedia rebuilds the adapter's list from that folder plus the
 * MediaStore audio table, and runs again after a saved file has been scanned. Deletes arrive from
 * the adapter's long-press dialog and also clear the stored voice when the deleted file was the
 * chosen one.
 */
package studio.solrivel.fakecalliphonestyle;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import studio.solrivel.fakecalliphonestyle.adapters.AudioFilesListAdapter;
import studio.solrivel.fakecalliphonestyle.dialog.RecordVoiceDialog;
import studio.solrivel.fakecalliphonestyle.dialog.RecordVoiceNameDialog;
import studio.solrivel.fakecalliphonestyle.model.AudioFile;
import studio.solrivel.fakecalliphonestyle.util.Prefs;

public class VoiceActivity extends AppCompatActivity {

    private static final String TAG = VoiceActivity.class.getSimpleName();
    /**
     * Subfolder of getFilesDir; startRecording writes into it and readMedia lists it, each
     * building the same path from this name.
     */
    private final String VOICES_FOLDER = "recorded_voices";
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    /**
     * Non-null only between a successful startRecording and the matching stopRecording; onDestroy
     * uses that to tell whether a recording is still running.
     */
    private MediaRecorder mRecorder = null;
    private RecordVoiceDialog recordVoiceDialog;
    private RecordVoiceNameDialog recordVoiceNameDialog;
    private AudioFilesListAdapter audioFilesListAdapter;
    private ListView audioFilesList;
    private TextView noAudioText;
    /**
     * Name with the .amr extension, set by startRecording and stored as the voice name when
     * stopRecording saves.
     */
    private String fileName;
    /**
     * Absolute output path of the current recording; stopRecording either stores it as the voice
     * or deletes the file at it.
     */
    private String fullFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        // A blank name falls back to the current time in milliseconds as digits. The name dialog
        // is cancelled before recording, and if startRecording returns false the record dialog
        // never opens.
        recordVoiceNameDialog = new RecordVoiceNameDialog(this, fileName -> {
            String trimmedName = fileName.trim();
            if ("".equals(trimmedName)) {
                trimmedName = String.valueOf(System.currentTimeMillis());
            }
            recordVoiceNameDialog.cancel();
            if (startRecording(trimmedName)) {
                recordVoiceDialog.showDialog(trimmedName + ".amr");
            }
        });

        Window window = recordVoiceNameDialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // runOnUiThread makes stopRecording, and through it the list and view updates, run on the
        // UI thread whatever thread the dialog reports from.
        recordVoiceDialog = new RecordVoiceDialog(this, save -> runOnUiThread(() -> stopRecording(save)));

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            // Without the permission nothing opens here; onRequestPermissionsResult opens the name
            // dialog once the grant arrives.
            if (ContextCompat.checkSelfPermission(VoiceActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                recordVoiceNameDialog.show();
            } else {
                ActivityCompat.requestPermissions(VoiceActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);
            }
        });

        noAudioText = findViewById(R.id.no_audio);
        audioFilesListAdapter = new AudioFilesListAdapter(this, R.layout.audio_file_item, new ArrayList<>());
        // When the deleted file is the chosen voice, the stored voice and the adapter's choice are
        // cleared first so neither keeps pointing at a removed file. The scan lets MediaStore drop
        // its entry. The row is removed from the adapter's own list, which is the same list
        // object, so no full readMedia is needed.
        audioFilesListAdapter.setAudioFilesListAdapterListener(file -> {
            if (file.getData().equals(audioFilesListAdapter.getSelectedVoiceData())) {
                Prefs.setVoice(VoiceActivity.this, null, null);
                audioFilesListAdapter.setSelectedVoiceData(null);
            }
            new File(file.getData()).delete();
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getData()}, null, null);
            ArrayList<AudioFile> files = audioFilesListAdapter.getData();
            files.remove(file);
            audioFilesListAdapter.notifyDataSetChanged();
            updateNoAudioText(files.size());
        });

        audioFilesList = findViewById(R.id.audio_files_list);
        audioFilesList.setAdapter(audioFilesListAdapter);

        readMedia();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (audioFilesListAdapter != null) {
            // Stops any preview clip so audio does not keep playing while the screen is hidden.
            audioFilesListAdapter.releaseMediaPlayer();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen closes is discarded, as Cancel does.
        if (mRecorder != null) {
            recordVoiceDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // An empty grantResults means the request was interrupted; only a grant of the single
            // requested permission opens the name dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recordVoiceNameDialog.show();
            }
        }
    }

    /**
     * On Android N and later this returns a FileProvider URI whose authority is the package name,
     * and an IllegalArgumentException from the provider is rethrown as a SecurityException. Older
     * versions get a plain file URI.
     */
    private static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName(), file);
            } catch (IllegalArgumentException e) {
                throw new SecurityException();
            }
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Builds a fresh list, with the private recordings first in folder-listing order and then
     * every external MediaStore audio row sorted by display name. The list replaces the adapter's
     * data outright.
     */
    private void readMedia() {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor;
        String sortBy = MediaStore.Audio.AudioColumns.DISPLAY_NAME + " ASC";

        cursor = getContentResolver().query(uri, null, null, null, sortBy);
        int duration;
        String data, displayName, size;
        ArrayList<AudioFile> audioFiles = new ArrayList<>();

        // The folder listing gives bare names, so each full path is rebuilt and its duration read
        // with MediaMetadataRetriever.
        File dir = getFilesDir();
        File childDir = new File(dir, VOICES_FOLDER);
        if (childDir.exists()) {
            String[] fileList = childDir.list();
            if (fileList != null) {
                for (String filename : fileList) {
                    String fullName = childDir.getAbsolutePath() + "/" + filename;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(fullName);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A file whose metadata has no duration shows as 0 instead of failing the
                    // parse.
                    int timeInMillisec = time == null ? 0 : Integer.parseInt(time);
                    Log.i(TAG, "onCreate: " + filename + "," + timeInMillisec + "," + fullName);
                    AudioFile audioFile = new AudioFile(filename, fullName, timeInMillisec);
                    audioFiles.add(audioFile);
                }
            }
        }

        // Column indexes are looked up by name on every row; SIZE is read only for the log line.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                size = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
                Log.i(TAG, "onCreate: " + displayName + "," + duration + "," + size + "," + data);
                AudioFile audioFile = new AudioFile(displayName, data, duration);
                audioFiles.add(audioFile);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // notifyDataSetChanged also makes the adapter recompute its selected position from the
        // stored voice path, which the posted setSelection below relies on.
        audioFilesListAdapter.setData(audioFiles);
        audioFilesListAdapter.notifyDataSetChanged();
        updateNoAudioText(audioFiles.size());
        // nastavi zvolenu poziciu zoznamu ak ma nejaku pamatat
        new Handler().post(() -> runOnUiThread(() -> {
            Log.i(TAG, "run: seting selection");
            // Runs after the current message, so the ListView has taken the new data first; a
            // position of -1 means the stored voice is not in the list.
            audioFilesList.setSelection(audioFilesListAdapter.getSelectedPosition());
        }));
    }

    /**
     * Returns true only when the recorder has started. A failed mkdirs or a failing prepare or
     * start returns false and leaves mRecorder null, so onDestroy and stopRecording see no running
     * recording.
     */
    private boolean startRecording(String fileName) {
        File dir = getFilesDir();
        File childDir = new File(dir, VOICES_FOLDER);
        if (!childDir.exists()) {
            if (!childDir.mkdirs()) {
                return false;
            }
        }
        this.fileName = fileName + ".amr";
        this.fullFileName = dir.getAbsolutePath() + "/" + VOICES_FOLDER + "/" + this.fileName;
        mRecorder = new MediaRecorder();
        // Setter order follows MediaRecorder's state rules: the audio source comes before the
        // output format, and the output file and encoder come after it, all before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(this.fullFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
            mRecorder.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
        return false;
    }

    /**
     * Saving makes the new file the chosen voice and rescans it. The scan callback arrives off the
     * UI thread, hence runOnUiThread before readMedia. Discarding deletes the file, and so does a
     * stop that fails because no audio was captured yet.
     */
    private void stopRecording(boolean save) {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            save = false;
        }
        // Released on both paths so the microphone is freed; clearing mRecorder marks that no
        // recording is running.
        mRecorder.release();
        mRecorder = null;
        if (save) {
            Prefs.setVoice(this, fileName, fullFileName);
            // Set on the adapter as well, so the readMedia rebuild after the scan checks the new
            // row.
            audioFilesListAdapter.setSelectedVoiceData(fullFileName);
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fullFileName}, null,
                    (path, uri) -> runOnUiThread(this::readMedia));
        } else {
            new File(fullFileName).delete();
        }
    }

    /**
     * Shows the empty-list text for a count of zero or less. It is posted through runOnUiThread so
     * callers on any thread may use it.
     */
    private void updateNoAudioText(int count) {
        runOnUiThread(() -> {
            if (count <= 0) {
                noAudioText.setVisibility(View.VISIBLE);
            } else {
                noAudioText.setVisibility(View.GONE);
            }
        });
    }
}
