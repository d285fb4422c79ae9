// Replacement for biz.kasual:materialnumberpicker, which is not served: a NumberPicker set up by a
// Builder, with android.widget.NumberPicker doing the work.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.util.TypedValue;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public static class Builder {
        private final MaterialNumberPicker picker;
        private Formatter formatter;

        public Builder(Context context) {
            picker = new MaterialNumberPicker(context);
        }

        public Builder minValue(int minValue) {
            picker.setMinValue(minValue);
            return this;
        }

        public Builder maxValue(int maxValue) {
            picker.setMaxValue(maxValue);
            return this;
        }

        public Builder defaultValue(int defaultValue) {
            picker.setValue(defaultValue);
            return this;
        }

        public Builder textColor(int color) {
            picker.setTextColor(color);
            return this;
        }

        /** The size in sp. */
        public Builder textSize(float size) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                    picker.getResources().getDisplayMetrics()));
            return this;
        }

        public Builder formatter(Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        /**
         * The formatted texts become the displayed values: NumberPicker's own formatter text would
         * be cut to digits by its input filter.
         */
        public MaterialNumberPicker build() {
            if (formatter != null) {
                String[] texts = new String[picker.getMaxValue() - picker.getMinValue() + 1];
                for (int i = 0; i < texts.length; i++) {
                    texts[i] = formatter.format(picker.getMinValue() + i);
                }
                picker.setDisplayedValues(texts);
            }
            return picker;
        }
    }
}
