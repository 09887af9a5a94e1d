/*
 * Builds the main settings screen from the pref_main XML and adds behaviour the XML cannot
 * express. The client-number field gets a number keyboard and a change listener that rejects
 * non-positive or unparsable values with a dialog. An accepted value also clears the app's last
 * sync time. Preferences of type DoubleEditTextPreference open DoubleEditTextFragment instead of a
 * stock dialog.
 */
package pl.com.galnolix.android.kdsclient.settings;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.EditTextPreference.OnBindEditTextListener;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Objects;

import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;
import pl.com.galnolix.android.kdsclient.settings.custompreference.DoubleEditTextFragment;
import pl.com.galnolix.android.kdsclient.settings.custompreference.DoubleEditTextPreference;

public class MainSettingsFragment extends PreferenceFragmentCompat {

    // Set positive number validator to settings field
    // show dialog and interrupt flow if anything goes wrong
    private  boolean validateQuantity(Preference preference, Object newValue) {
        boolean result = false;
        if (!newValue.toString().isEmpty()) {
            try {
                if (Long.parseLong(newValue.toString()) < 1) {
                    TAppKDSClient.getDialogHelper().showMessageById(
                            getActivity(),
                            R.string.warning_wrong_quantity,
                            R.string.warning_quantity_not_greater_than_zero
                    );
                } else {
                    // An accepted value resets the last sync time to null before the preference
                    // saves the new value.
                    TAppKDSClient.getInstance().setLastSyncTime(null);
                    result = true;
                }
            } catch (Exception e) {
                TAppKDSClient.getDialogHelper().showMessageById(
                        getActivity(),
                        R.string.warning_wrong_quantity,
                        R.string.empty_string
                );
            }
        } else {
            TAppKDSClient.getDialogHelper().showMessageById(
                    getActivity(),
                    R.string.warning_wrong_quantity,
                    R.string.warning_empty_quantity
            );
        }
        return result;
    }


    private void setupClientNumberPreference() {
        // Validate client number value
        Preference clientField = this.findPreference("KDSClientNumber");
        // Throws NullPointerException at once if pref_main has no preference with this key; the
        // cast below also requires it to be an EditTextPreference.
        Objects.requireNonNull(clientField);
        final EditTextPreference clientNumber = (EditTextPreference) clientField;

        clientNumber.setOnBindEditTextListener(new OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                // Applied each time the edit dialog binds its EditText, so the dialog always opens
                // with a number keyboard.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });

        clientNumber.setOnPreferenceChangeListener((preference, newValue) -> {
            // Validate the new value
           return validateQuantity(preference, newValue);
        });
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.pref_main, rootKey);

        setupClientNumberPreference();


    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DoubleEditTextFragment f = null;
        // Only DoubleEditTextPreference gets the custom fragment; any other preference falls
        // through to the base class dialog.
        if (preference instanceof DoubleEditTextPreference) {
            f = DoubleEditTextFragment.newInstance(preference.getKey());
        }
        if (f!=null) {
            // Links the dialog to this fragment, which the dialog fragment uses together with the
            // key from newInstance to reach the preference.
            f.setTargetFragment(this, 0);
            f.show(getParentFragmentManager(), "DoubleEditTextPreference");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

}
