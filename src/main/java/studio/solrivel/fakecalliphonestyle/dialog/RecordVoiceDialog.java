/*
 * Shows a recording name with a running mm:ss elapsed-time counter. When the dialog is cancelled,
 * it tells a listener whether the user chose to save. showDialog opens it: it sets the name,
 * resets the save flag and starts the timer that cancel later stops. Both buttons end in cancel().
 */
package studio.solrivel.fakecalliphonestyle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import java.util.Locale;

import studio.solrivel.fakecalliphonestyle.R;

public class RecordVoiceDialog extends Dialog {

    private static final String TAG = RecordVoiceDialog.class.getSimpleName();

    private final RecordVoiceDialogListener recordVoiceDialogListener;
    private final TextView recordingName;
    private final TextView timeCounter;
    /**
     * Set only by the save button just before it calls cancel(), so any other route into cancel()
     * reports false.
     */
    private boolean save = false;

    private CountDownTimer countDownTimer;


    public RecordVoiceDialog(Context context, RecordVoiceDialogListener recordVoiceDialogListener) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_record_voice);
        this.recordVoiceDialogListener = recordVoiceDialogListener;

        recordingName = findViewById(R.id.recording_name);
        findViewById(R.id.button_save).setOnClickListener(v -> {
            save = true;
            cancel();
        });
        findViewById(R.id.button_cancel).setOnClickListener(v -> cancel());
        timeCounter = findViewById(R.id.counter_text);
    }

    public void showDialog(String recName) {
        recordingName.setText(recName);
        // Cleared on each show so a reused dialog does not report an earlier save.
        save = false;
        show();
        int minutes = 1;
        // Runs for 1 × 10000 × 1000 = 10,000,000 ms and ticks once a second.
        countDownTimer = new CountDownTimer((minutes * 10000) * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // elapsed recording time shown as mm:ss
                long passedTime = ((minutes * 10000) * 1000L) - millisUntilFinished;
                // Example: 9,925,000 ms left gives 75,000 ms passed, which is 75 s, shown as
                // "01:15". The local minutes below shadows the outer one.
                long passedValue = passedTime / 1000L;
                long seconds = passedValue % 60;
                long minutes = passedValue / 60;
                timeCounter.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    public void cancel() {
        // Stops the ticks before closing, so the counter stops updating once the dialog is gone.
        countDownTimer.cancel();
        super.cancel();
        Log.i(TAG, "cancel: ");
        if (recordVoiceDialogListener != null)
            recordVoiceDialogListener.onSave(save);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i(TAG, "dismiss: ");
    }

    @Override
    public void hide() {
        super.hide();
        Log.i(TAG, "hide: ");
    }

    public interface RecordVoiceDialogListener {
        void onSave(boolean isSave);
    }
}
