/*
 * Image view that is always measured as a square whose side is the width the layout gives it.
 */
package studio.solrivel.fakecalliphonestyle.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first so the width honours the layout constraints.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height the superclass chose is discarded: a view measured 200px wide becomes 200 by
        // 200.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

    }
}
