package studio.solrivel.fakecalliphonestyle.views.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * "Slide to answer": the listener is called once the thumb is let go at the end; let go anywhere
 * else, it springs back to the start.
 */
public class SlideView extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnSlideCompleteListener onSlideCompleteListener;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener onSlideCompleteListener) {
        this.onSlideCompleteListener = onSlideCompleteListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getProgress() < getMax()) {
            setProgress(0);
        } else if (onSlideCompleteListener != null) {
            onSlideCompleteListener.onSlideComplete(this);
        }
    }

    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideView slideView);
    }
}
