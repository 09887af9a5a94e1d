/*
 * Checks that the fontName attribute on CustomButton and CustomTextView selects the typeface
 * FontLoader gives for that name. An unknown name must leave the widget with the same default
 * typeface a plain TextView gets.
 */
package pl.com.galnolix.android.commonui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.com.galnolix.android.kdsclient.R;

@RunWith(RobolectricTestRunner.class)
public class CustomButtonTest {
    @Test
    public void fontAttributeNamesTheAssetTypefaceAndAnUnknownNameKeepsTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        CustomButton button = new CustomButton(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontName, "DejaVuSansMono-Oblique").build());
        CustomTextView unknown = new CustomTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontName, "NoSuchFont").build());

        assertNotNull(FontLoader.getTypeface(context, "DejaVuSansMono-Oblique"));
        assertEquals(FontLoader.getTypeface(context, "DejaVuSansMono-Oblique"), button.getTypeface());
        // Makes sure the named font differs from the default, otherwise the equality above would
        // prove nothing.
        assertNotEquals(new TextView(context).getTypeface(), button.getTypeface());
        assertEquals(new TextView(context).getTypeface(), unknown.getTypeface());
    }
}
