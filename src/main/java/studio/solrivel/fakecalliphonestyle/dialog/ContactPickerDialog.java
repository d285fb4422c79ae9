/*
 * Shows five tappable text options and hands the text of the tapped one to a
 * ContactPickerListener. The constructor builds the layout, makes itself the click handler for
 * every option and fills their labels from getOptionLabel, where nameSelected switches options 2
 * to 5 between name labels and number labels. Tapping does not close the dialog.
 */
package studio.solrivel.fakecalliphonestyle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import studio.solrivel.fakecalliphonestyle.R;

public class ContactPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Read by getOptionLabel while the constructor fills the labels, so it is assigned before
     * that. True gives name labels and false gives number labels.
     */
    private final boolean nameSelected;

    private final ContactPickerListener contactPickerListener;

    public ContactPickerDialog(Context context, boolean nameSelected, ContactPickerListener contactPickerListener) {
        super(context);
        this.nameSelected = nameSelected;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_contact_picker);
        this.contactPickerListener = contactPickerListener;
        findViewById(R.id.option1).setOnClickListener(this);
        findViewById(R.id.option2).setOnClickListener(this);
        findViewById(R.id.option3).setOnClickListener(this);
        findViewById(R.id.option4).setOnClickListener(this);
        findViewById(R.id.option5).setOnClickListener(this);
        ((TextView) findViewById(R.id.option1)).setText(getOptionLabel(1));
        ((TextView) findViewById(R.id.option2)).setText(getOptionLabel(2));
        ((TextView) findViewById(R.id.option3)).setText(getOptionLabel(3));
        ((TextView) findViewById(R.id.option4)).setText(getOptionLabel(4));
        ((TextView) findViewById(R.id.option5)).setText(getOptionLabel(5));
    }

    @Override
    public void onClick(View v) {
        // With no listener a tap does nothing. Otherwise the listener gets the tapped view's
        // label, such as "Police" or "911" for option 2.
        if (contactPickerListener != null)
            contactPickerListener.onContactChosen(((TextView) v).getText().toString());
    }

    public interface ContactPickerListener {
        void onContactChosen(String selectedContact);
    }

    private String getOptionLabel(int option) {
        switch (option) {
            case 1:
                return "Contacts";
            case 2:
                return nameSelected ? "Police" : "911";
            case 3:
                return nameSelected ? "Unknown" : "202-555-0194";
            case 4:
                return nameSelected ? "Girlfriend" : "12345-67890";
            case 5:
                return nameSelected ? "Boyfriend" : "555-0100";
            default:
                // The constructor passes only 1 to 5, so this empty label is not reached from it.
                return "";
        }
    }
}
