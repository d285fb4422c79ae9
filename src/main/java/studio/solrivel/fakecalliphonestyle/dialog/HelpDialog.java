/*
 * Shows the help layout in a dialog without a title bar and adds no behaviour beyond that.
 */
package studio.solrivel.fakecalliphonestyle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import studio.solrivel.fakecalliphonestyle.R;

public class HelpDialog extends Dialog {
    public HelpDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_help);
    }
}
