/*
 * Backs the recordings list. Each row is a tinted radio button showing the file's display name,
 * with its duration as HH:MM:SS beside it, and a row is checked when its path equals
 * selectedVoiceData. Tapping an unchecked row stores it as the voice in Prefs and plays it, while
 * tapping the checked row clears the choice. A long press asks for confirmation and passes the
 * file to the listener, which does the actual deletion. The owner fills rows through setData and
 * then calls notifyDataSetChanged, which also recomputes the selected position.
 */
package studio.solrivel.fakecalliphonestyle.adapters;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import studio.solrivel.fakecalliphonestyle.R;
import studio.solrivel.fakecalliphonestyle.model.AudioFile;
import studio.solrivel.fakecalliphonestyle.util.Prefs;

public class AudioFilesListAdapter extends ArrayAdapter {

    public interface AudioFilesListAdapterListener {
        void onDeleteFile(AudioFile file);
    }

    private Context context;
    private String selectedVoiceData;
    private ArrayList<AudioFile> data;
    /**
     * -1 means no row is chosen; mSelectedRB is the checked button of that row, or null.
     */
    private int mSelectedPosition = -1;
    private RadioButton mSelectedRB;
    /**
     * Null whenever nothing is loaded; playVoice and releaseMediaPlayer keep at most one player at
     * a time.
     */
    private MediaPlayer mPlayer;
    private AudioFilesListAdapterListener audioFilesListAdapterListener;
    /**
     * Set on each long press and read later when Yes is pressed in its dialog.
     */
    private AudioFile longPressFile;
    private ColorStateList radioButtonColorStateList;

    public AudioFilesListAdapter(Context context, int resource) {
        super(context, resource);
    }


    /**
     * The starting choice is read from Prefs. The rows come from data, which starts empty whatever
     * list is passed here, because getCount and getView read data. The state list tints unchecked
     * radios (the negative attribute) with textColorMain and checked ones with start_button_green.
     */
    public AudioFilesListAdapter(Context context, int resourceId, List<AudioFile> objects) {
        super(context, resourceId, objects);
        this.context = context;
        selectedVoiceData = Prefs.getVoiceData(context);
        data = new ArrayList<>();
        radioButtonColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                         ContextCompat.getColor(context, R.color.textColorMain),
                        ContextCompat.getColor(context, R.color.start_button_green)
                }
        );
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.audio_file_item, null);
        }

        TextView duration = rowView.findViewById(R.id.file_duration);
        AppCompatRadioButton radioButton = rowView.findViewById(R.id.radio);
        CompoundButtonCompat.setButtonTintList(radioButton,radioButtonColorStateList);
        // getView rewrites the tag on every bind, so the long-press handler resolves a recycled
        // view to its current row.
        radioButton.setTag(position);

        duration.setText(getFormattedDuration(data.get(position).getDuration()));
        radioButton.setText(data.get(position).getDisplayName());

        String filePath = data.get(position).getData();
        Log.i(ContentValues.TAG, "getView: " + selectedVoiceData + "," + filePath);
        // Cleared first because a recycled view may still carry an earlier row's checked state.
        radioButton.setChecked(false);
        if (selectedVoiceData != null && selectedVoiceData.equals(filePath)) {
            Log.i(ContentValues.TAG, "getView: checkujem:"+ radioButton);
            radioButton.setChecked(true);
            mSelectedPosition = position;
            mSelectedRB = radioButton;
        }

        // The captured position is compared with mSelectedPosition to choose between picking and
        // clearing. For example, with row 2 chosen, tapping row 2 stores nulls and unchecks
        // everything. Tapping row 4 instead unchecks row 2's button, stores row 4 and plays it.
        radioButton.setOnClickListener(rbView -> {
            if (mSelectedRB != null) {
                mSelectedRB.setChecked(false);
            }

            if (mSelectedPosition != position) {
                mSelectedPosition = position;
                mSelectedRB = (RadioButton) rbView;
                selectedVoiceData = data.get(position).getData();
                Prefs.setVoice(context, data.get(position).getDisplayName(), selectedVoiceData);
                playVoice(data.get(position).getData());
            }
            else{
                mSelectedPosition = -1;
                mSelectedRB = null;
                selectedVoiceData = null;
                Prefs.setVoice(context, null, null);
            }
            // Redraws so every row checks itself again against the new selectedVoiceData.
            notifyDataSetChanged();
        });

        radioButton.setOnLongClickListener(v -> {
            longPressFile = data.get((int) v.getTag());
            new AlertDialog.Builder(context)
                    .setTitle(R.string.delete_recording)
                    .setMessage(context.getString(R.string.delete_recording_message) + " " + longPressFile.getDisplayName() + "?")
                    .setIcon(R.drawable.ic_delete_blue_grey_700_24dp)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        if (audioFilesListAdapterListener != null) {
                            audioFilesListAdapterListener.onDeleteFile(longPressFile);
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            // Consumed, so the press does not also end as a click that picks or unpicks the voice.
            return true;
        });

        return rowView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the AudioFile; rows read their file from data directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * For example, 3,725,400 ms gives 3725 s, which is 62 min and so 1 h; 62 % 60 = 2 min and 3725
     * % 60 = 5 s, giving 01:02:05.
     */
    private String getFormattedDuration(int msec) {
        int seconds = msec / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        seconds = seconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public ArrayList<AudioFile> getData() {
        return data;
    }

    /**
     * Keeps the given list itself, so removals the owner makes through getData change the rows
     * directly.
     */
    public void setData(ArrayList<AudioFile> objects) {
        this.data = objects;
    }

    /**
     * A null path plays nothing. An IOException is logged and leaves the unstarted player in
     * mPlayer until the next release.
     */
    private void playVoice(String path) {
        if (path != null) {
            // A fresh idle player after the release, so setDataSource is legal.
            releaseMediaPlayer();
            mPlayer = new MediaPlayer();

            try {
                mPlayer.setDataSource(path);
                mPlayer.prepare();
                mPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works even before anything has played. It leaves no player behind.
     */
    public void releaseMediaPlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
        }
        mPlayer = null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Finds the chosen path again in the possibly changed list, so getSelectedPosition stays
        // in step after additions or removals.
        mSelectedPosition = selectedPosition(selectedVoiceData);
        Log.i(ContentValues.TAG, "notifyDataSetChanged: ");
    }

    private int selectedPosition(String path) {
        // Returns the index of the first row with this exact path, or -1 for a null or absent
        // path.
        if (path == null) return -1;
        for (int i = 0; i < data.size(); i++) {
            if (path.equals(getData().get(i).getData())) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * The selected position is not updated until the next notifyDataSetChanged.
     */
    public void setSelectedVoiceData(String selectedVoiceData) {
        this.selectedVoiceData = selectedVoiceData;
    }

    public String getSelectedVoiceData() {
        return selectedVoiceData;
    }

    public void setAudioFilesListAdapterListener(AudioFilesListAdapterListener audioFilesListAdapterListener) {
        this.audioFilesListAdapterListener = audioFilesListAdapterListener;
    }
}
