/*
 * Asks for a recording name and passes the typed text to a RecordVoiceNameListener when start is
 * tapped. The field is cleared on each show, and tapping start leaves the dialog open.
 */
package studio.solrivel.fakecalliphonestyle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Objects;

import studio.solrivel.fakecalliphonestyle.R;

public class RecordVoiceNameDialog extends Dialog {

    private final AppCompatEditText voiceName;
    private final RecordVoiceNameListener recordVoiceNameListener;

    public RecordVoiceNameDialog(Context context, RecordVoiceNameListener recordVoiceNameListener) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_record_voice_name);
        this.recordVoiceNameListener = recordVoiceNameListener;
        voiceName = findViewById(R.id.voice_name_edit);
        findViewById(R.id.button_start).setOnClickListener(v -> {
            if (recordVoiceNameListener != null)
                recordVoiceNameListener.onStart(Objects.requireNonNull(voiceName.getText()).toString());
        });
    }

    @Override
    public void show() {
        // Clearing the field before super.show() means a reused dialog never shows the previous
        // name.
        voiceName.setText("");
        super.show();
    }

    public interface RecordVoiceNameListener {
        void onStart(String recName);
    }
}
