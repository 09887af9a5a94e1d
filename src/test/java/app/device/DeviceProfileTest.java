/*
 * Checks how DeviceProfile groups models: isNextFamily must be true for exactly the five listed
 * models and false for every other enum value, and isAnyOf must match only the models it is given.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.Test;

import app.device.DeviceProfile.DeviceModel;

public class DeviceProfileTest {
    @Test
    public void nextFamilyIsTheK17ToK31Models() {
        EnumSet<DeviceModel> next = EnumSet.of(DeviceModel.K17_Next, DeviceModel.K17_NextOnline, DeviceModel.K19_One,
                DeviceModel.K30_NextPro, DeviceModel.K31_OnePro);
        for (DeviceModel model : DeviceModel.values())
            assertEquals(model.name(), next.contains(model), new DeviceProfile(model).isNextFamily());
    }

    @Test
    public void isAnyOfMatchesOnlyListedModels() {
        assertTrue(DeviceModel.Pax.isAnyOf(DeviceModel.NexGo, DeviceModel.Pax));
        assertFalse(DeviceModel.Sunmi.isAnyOf(DeviceModel.SunmiPortrait, DeviceModel.K2Pay));
        // Both an empty argument list and a null array give false rather than throwing.
        assertFalse(DeviceModel.Common.isAnyOf());
        assertFalse(DeviceModel.Common.isAnyOf((DeviceModel[]) null));
    }
}
