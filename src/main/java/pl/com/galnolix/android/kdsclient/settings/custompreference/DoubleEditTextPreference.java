/*
 * Keeps a single "host:port" string that DoubleEditTextFragment edits. It writes the string to
 * SharedPreferences on each setValue and reads it back when the preference is initialized.
 */
package pl.com.galnolix.android.kdsclient.settings.custompreference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import pl.com.galnolix.android.kdsclient.R;

public class DoubleEditTextPreference extends DialogPreference {
    private String value;
    public DoubleEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dialog has no title or icon; its content comes from preference_double_edit_text.
        setDialogTitle(null);
        setDialogIcon(null);

        setDialogMessage(getDialogMessage());
        setPositiveButtonText(getPositiveButtonText().toString());
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.preference_double_edit_text;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
        // Save to SharedPreferences
        persistString(value);
    }

    /**
     * Ignores the XML default and reads the stored string, falling back to "" when nothing is
     * stored.
     */
    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Read from SharedPreferences
        this.value = getPersistedString("");
    }
}
