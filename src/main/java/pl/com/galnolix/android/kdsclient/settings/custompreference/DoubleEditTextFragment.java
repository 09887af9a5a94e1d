/*
 * Edits a host-and-port pair stored as one "host:port" string in a DoubleEditTextPreference.
 * onBindDialogView splits the stored value into two fields and wires the buttons and the
 * keyboard-type switch; onDialogClosed joins the fields back and saves them. dialogResult carries
 * the outcome: onCreateDialog sets it to negative, a save click sets it to positive, and onDismiss
 * saves only when it is positive. The connection test reads the same fields and runs the network
 * check on a separate thread while a loading dialog is shown.
 */
package pl.com.galnolix.android.kdsclient.settings.custompreference;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.base.BaseApplication;
import app.base.LoadingDialog;
import app.ui.UiDialogPresenter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;

public class DoubleEditTextFragment extends PreferenceDialogFragmentCompat {

    TextInputEditText hostInput;
    TextInputEditText portInput;

    MaterialButton saveButton;
    MaterialButton closeButton;
    MaterialButton checkConnectionButton;
    SwitchMaterial inputTypeSwitch;

    /**
     * The button that ended the dialog; reset to BUTTON_NEGATIVE on each creation and read in
     * onDismiss.
     */
    private int dialogResult;

    private String preferenceKey = "";


    private static class CommaToDotWatcher implements TextWatcher {
        boolean isUpdating = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (isUpdating) {
                return;
            }
            // Clearing and appending the Editable fires afterTextChanged again on this same
            // watcher; the flag makes that nested call return at once instead of recursing.
            isUpdating = true;

            if (editable != null && editable.length() > 0) {
                String input = editable.toString();
                if (input.contains(",")) {
                    try {
                        String newInput = input.replace(',', '.');
                        editable.clear();
                        editable.append(newInput);
                    } catch (Exception ignore) {

                    }
                }
            }
            isUpdating = false;
        }
    }

    private void onInputTypeToggled(CompoundButton buttonView, boolean isChecked) {
        // Checked gives a URI text keyboard, unchecked the phone keypad. Both fields change
        // together, and the choice is stored under "SwitchAddressInputType" and read back the next
        // time the dialog binds.
        int inputType = isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI : InputType.TYPE_CLASS_PHONE;
        hostInput.setInputType(inputType);
        portInput.setInputType(inputType);

        SharedPreferences preferences = TAppKDSClient.getInstance().getDefaultPreferences();
        preferences.edit()
                .putBoolean("SwitchAddressInputType", isChecked)
                .apply();
    }

    private void onSaveClicked(View v) {
        // Make sure dialog return OK when dismissed
        onClick(getDialog(), Dialog.BUTTON_POSITIVE);
        dismiss();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Tests the address in the fields and ignores clicks less than two seconds apart. Empty fields
     * get a message and no test. Otherwise a loading dialog is shown and the check runs on a
     * worker thread, which reports success as a snackbar and failure as an error dialog.
     */
    private class ConnectionTestClickListener implements View.OnClickListener {

        private final View anchorView;

        public ConnectionTestClickListener(View anchorView) {
            this.anchorView = anchorView;
        }

        private void testConnection(String host, String port, UiDialogPresenter presenter) {
            try {
                try {
                    // A false result becomes an Exception with message "TIMEOUT"; the general
                    // catch below matches that message to show the timeout text.
                    if (!TAppKDSClient.getInstance().checkConnection(
                            host + ":" + port,
                            5000,
                            presenter
                    ))
                        throw new Exception("TIMEOUT");
                    // Alert
                    showMessage(anchorView, BaseApplication.getAppContext().getString(R.string.connection_established));

                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    // Parsing and indexing failures are reported as a wrong server address, with
                    // the exception's message appended.
                    TAppKDSClient.getDialogHelper().showErrorDetails(
                            getActivity(),
                            BaseApplication.getAppContext().getString(R.string.alertUi_error),
                            BaseApplication.getAppContext().getString(R.string.wrong_server_address) + "\n" + e.getMessage(),
                            e
                    );

                } catch (Exception e) {
                    if ((e.getMessage() != null) && (e.getMessage().equals("TIMEOUT"))) {
                        TAppKDSClient.getDialogHelper().showErrorDetails(
                                getActivity(),
                                BaseApplication.getAppContext().getString(R.string.alertUi_error),
                                BaseApplication.getAppContext().getString(R.string.connection_timeout) + "\n",
                                e
                        );

                    } else {
                        TAppKDSClient.getDialogHelper().showErrorDetails(
                                getActivity(),
                                BaseApplication.getAppContext().getString(R.string.alertUi_error),
                                e.getClass() + e.getMessage(),
                                e
                        );
                    }
                }
            } finally {
                // Runs whether the check succeeded, failed or threw, so the presenter is notified
                // in every case.
                presenter.notifyChanged();
            }
        }

        /**
         * Elapsed-realtime time of the last accepted click. For example, clicks at 10000 and 11500
         * ms mean the second is ignored, because 1500 is under 2000.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            String host = hostInput.getText().toString();
            String port = portInput.getText().toString();

            if (host.isEmpty() || port.isEmpty()) {
                TAppKDSClient.getDialogHelper().showMessage(
                        getActivity(),
                        BaseApplication.getAppContext().getString(R.string.no_host_address),
                        BaseApplication.getAppContext().getString(R.string.no_host_address_check_fields)
                );
                return;
            }

            LoadingDialog loadingDialog = new LoadingDialog(requireContext());
            loadingDialog.setTitle(BaseApplication.getAppContext().getString(R.string.testConnection));
            loadingDialog.show();
            final UiDialogPresenter presenter = new UiDialogPresenter(loadingDialog, getActivity());


            // Host and port are read above on the calling thread and passed in, so the worker does
            // not read the input fields itself.
            new Thread(() -> testConnection(host, port, presenter), "DoubleEditTextFragment.ConnectionTest").start();
        }
    }

    /**
     * The preference key goes under "key", which onBindDialogView copies into preferenceKey.
     */
    public static DoubleEditTextFragment newInstance(String key) {
        DoubleEditTextFragment fragment = new DoubleEditTextFragment();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    private void showMessage(View v, String message) {
        // Runs on the connection-test worker thread, which is given a Looper here before the
        // snackbar or toast is created.
        Looper.prepare();
        if (v != null) {
            Snackbar.make(v, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Starts each new dialog as not confirmed; a save click or a positive button click moves
        // it to positive.
        dialogResult = Dialog.BUTTON_NEGATIVE;

        return super.onCreateDialog(savedInstanceState);
    }



    @Override
    @SuppressLint("RestrictedApi")
    protected boolean needInputMethod() {
        // Tells the base dialog fragment that this dialog needs the soft keyboard.
        return true;
    }

    @Override
    protected void onBindDialogView(@NonNull View view) {

        super.onBindDialogView(view);

        if (getArguments()!=null) {
            preferenceKey = getArguments().getString("key");
        }

        hostInput = view.findViewById(R.id.host);
        portInput = view.findViewById(R.id.port);
        saveButton = view.findViewById(R.id.btn_save);
        closeButton = view.findViewById(R.id.btn_close);
        checkConnectionButton = view.findViewById(R.id.btn_check_connection);
        inputTypeSwitch = view.findViewById(R.id.switch_input_type);

        hostInput.addTextChangedListener(new CommaToDotWatcher());
        portInput.addTextChangedListener(new CommaToDotWatcher());

        inputTypeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onInputTypeToggled(buttonView, isChecked);
        });

        saveButton.setOnClickListener(v -> onSaveClicked(v));
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        checkConnectionButton.setOnClickListener(new ConnectionTestClickListener(view));

        // Retrieve the current value from the preference
        DialogPreference preference = this.getPreference();
        String currentValue = null;
        if (preference instanceof DoubleEditTextPreference) {
            DoubleEditTextPreference doublePref = (DoubleEditTextPreference) this.getPreference();
            currentValue = doublePref.getValue();
        }

        // Split the current value into parts and populate the EditTextPreferences
        if (currentValue!=null && currentValue.length()>0) {
            String[] parts = currentValue.split(":");
            if (parts.length == 1) {
                hostInput.setText(parts[0]);
            } else if (parts.length != 0) {
                hostInput.setText(parts[0]);
                portInput.setText(parts[1]);
            }
        }

        SharedPreferences preferences = TAppKDSClient.getInstance().getDefaultPreferences();
        boolean useTextInput = preferences.getBoolean("SwitchAddressInputType", false);
        // Runs after the listener is attached, so a stored true fires onInputTypeToggled and
        // applies the text keyboard. If the stored value matches the switch's current state, the
        // listener is not called and the fields keep the layout's input type.
        inputTypeSwitch.setChecked(useTextInput);


        EditText focusOnEdit = hostInput;
        // The cursor starts in the port field when a port is already filled, otherwise in the host
        // field.
        if (portInput.getText()!=null && portInput.getText().toString().length()>0) {
            focusOnEdit = portInput;
        }
        focusOnEdit.requestFocus(View.FOCUS_RIGHT);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Get the new values of the EditTextPreferences
            String newHost = hostInput.getText().toString();
            // The fields are joined with a colon even when empty, so a blank host and port save as
            // ":" and a host alone saves as "host:".
            String newPort = portInput.getText().toString();

            // Combine the new values into a single string
            String newValue = newHost + ":" + newPort;

            // Save the new value to the preference
            DialogPreference preference = this.getPreference();
            if (preference instanceof DoubleEditTextPreference) {
                DoubleEditTextPreference doublePref = (DoubleEditTextPreference) preference;
                doublePref.setValue(newValue);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only records the button; saving waits for onDismiss.
        dialogResult = which;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismiss handling and saves only if the recorded button is positive.
        onDialogClosed(dialogResult==Dialog.BUTTON_POSITIVE);
    }

}
