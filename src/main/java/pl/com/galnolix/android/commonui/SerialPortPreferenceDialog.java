package pl.com.galnolix.android.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.R;

import app.base.BaseApplication;
import app.device.DeviceProfile;
import app.endpoint.ConnectionEndpoint;
import app.endpoint.EndpointFactory;
import app.res.AppStrings;
import app.res.LayoutRes;

/**
 * Preference storing a port as an endpoint string, kept here as a type and a name.
 */
public class SerialPortPreferenceDialog extends DialogPreference
{
	private final int defaultLayout = LayoutRes.serialPortDialogLayout;

	/**
	 * These defaults hold until onSetInitialValue parses the stored value.
	 */
	private ConnectionEndpoint.ConnectionType portType = ConnectionEndpoint.ConnectionType.Native;
	private String portName = ""; 

	public SerialPortPreferenceDialog(Context context, AttributeSet attrs)
	{
		// Passes the dialog preference style attribute.
		this(context, attrs, R.attr.dialogPreferenceStyle);
	}

	public SerialPortPreferenceDialog(Context context, AttributeSet attrs, int defStyle)
	{
		// defStyle is a style attribute; no style resource is given beside it.
		this(context, attrs, defStyle, 0);
	}

	public SerialPortPreferenceDialog(Context context, AttributeSet attrs, int defStyle, int defStyleRes) 
	{
		super(context, attrs, defStyle, defStyleRes);
		
		setDialogLayoutResource(defaultLayout);
		setPositiveButtonText(AppStrings.dialogPositiveButton);
		setNegativeButtonText(AppStrings.dialogNegativeButton);
	} 
	
	@Override
	public int getDialogLayoutResource() 
	{
		// Must stay equal to the layout given to setDialogLayoutResource, so both read defaultLayout.
		return defaultLayout;
    }

    @Override 
    protected Object onGetDefaultValue(TypedArray a, int index) 
    {
        // The default value is kept as a string, because onSetInitialValue casts it back to String.
        return a.getString(index);
    } 

    /**
     * On next-family devices, one device model uses ext2 and all other models use ext1.
     */
    @Override
    protected void onSetInitialValue(Object defaultValue) 
    {
    	// Next-family devices use a fixed port address instead of the stored value
    	
    	ConnectionEndpoint endpoint = EndpointFactory.create(
    			getPersistedString(BaseApplication.getInstance().getEdition().isNextFamily() 
    			
    					? (BaseApplication.getInstance().getEdition().getDeviceModel() == DeviceProfile.DeviceModel.K30_NextPro) ? "UNIX:pl.novitus.k17.ports.ext2"
    					: "UNIX:pl.novitus.k17.ports.ext1"

    					: (String)defaultValue));

    	// Type and name come from the same parsed endpoint, so they always match.
    	portName = endpoint.getAddress();
    	portType = endpoint.getType();
    } 
}
