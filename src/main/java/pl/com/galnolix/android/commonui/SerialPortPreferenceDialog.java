package pl.com.galnolix.android.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.m;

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
	private final int defaultLayout = LayoutRes.mainLayout;

	/**
	 * These defaults hold until q0 parses the stored value.
	 */
	private ConnectionEndpoint.ConnectionType portType = ConnectionEndpoint.ConnectionType.Native;
	private String portName = ""; 

	public SerialPortPreferenceDialog(Context context, AttributeSet attrs)
	{
		// Passes m.i as both style arguments.
		this(context, attrs, m.i);
	}

	public SerialPortPreferenceDialog(Context context, AttributeSet attrs, int defStyle)
	{
		this(context, attrs, defStyle, defStyle);
	}

	public SerialPortPreferenceDialog(Context context, AttributeSet attrs, int defStyle, int defStyleR) 
	{
		super(context, attrs, defStyle, defStyleR);
		
		a1(defaultLayout);
		f1(AppStrings.dialogPositiveButton);
		d1(AppStrings.dialogNegativeButton);
	} 
	
	@Override
	public int V0() 
	{
		// Must stay equal to the layout given to a1, so both read defaultLayout.
		return defaultLayout;
    }

    @Override 
    protected Object l0(TypedArray a, int index) 
    {
        // The default value is kept as a string, because q0 casts it back to String.
        return a.getString(index);
    } 

    /**
     * On next-family devices, one device model uses ext2 and all other models use ext1.
     */
    @Override
    protected void q0(Object defaultValue) 
    {
    	// Next-family devices use a fixed port address instead of the stored value
    	
    	ConnectionEndpoint params = EndpointFactory.parse(
    			H(BaseApplication.getInstance().getEdition().isNextFamily() 
    			
    					? (BaseApplication.getInstance().getEdition().getDeviceModel() == DeviceProfile.DeviceModel.K30_NextPro) ? "UNIX:pl.novitus.k17.ports.ext2"
    					: "UNIX:pl.novitus.k17.ports.ext1"

    					: (String)defaultValue));

    	// Type and name come from the same parsed endpoint, so they always match.
    	portName = params.getAddress();
    	portType = params.getType();
    } 
}
