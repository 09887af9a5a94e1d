/*
 * Lists the supported device models, each with a family string, a variant string and a rate
 * quantity. A profile wraps one chosen model and answers whether that model is in the Next group.
 */
package app.device;

import app.math.decimal.Decimals;
import app.math.decimal.Quantity;

public class DeviceProfile {
	/**
	 * Only K30_NextPro takes RATE_HIGH, and only NexGo and Pax take RATE_LOW; every other model
	 * uses Decimals.ONE.
	 */
	private static final Quantity RATE_HIGH = Decimals.parse("0.88");
	private static final Quantity RATE_LOW = Decimals.parse("0.85");

	public enum DeviceModel {
		Common("mPos", "mPOS", Decimals.ONE),
		K17_Next("K17", "NEXT", Decimals.ONE),
		K17_NextOnline("K17", "NEXTOnline", Decimals.ONE),
		K19_One("K17", "ONE", Decimals.ONE),
		K30_NextPro("NextPro", "NEXTOnline", RATE_HIGH),
		K31_OnePro("OnePro", "ONE", Decimals.ONE),
		NexGo("NexGO", "", RATE_LOW),
		Pax("Pax", "", RATE_LOW),
		Sunmi("elzAPPos", "ELZAB", Decimals.ONE),
		SunmiPortrait("elzAPPos", "ELZAB", Decimals.ONE),
		K2Pay("K2Pay", "", Decimals.ONE);

		private final String family;
		private final String variant;
		private final Quantity rate;

		private DeviceModel(String family, String variant, Quantity rate) {
			this.family = family;
			this.variant = variant;
			this.rate = rate;
		}

		/**
		 * Compares by identity, so only the same constant matches; a null array returns false, as
		 * does an empty one.
		 */
		public boolean isAnyOf(DeviceModel... models) {
			if (models == null)
				return false;

			for (DeviceModel deviceModel : models)
				if (deviceModel == this)
					return true;

			return false;
		}
	}



	private DeviceModel deviceModel = null;

	public DeviceProfile(DeviceModel deviceModel) {
		this.deviceModel = deviceModel;
	}

	public DeviceModel getDeviceModel() {
		return deviceModel;
	}

	/**
	 * True for the five K17, K19, K30 and K31 constants and false for the rest; a profile built
	 * with a null model makes this switch throw NullPointerException.
	 */
	public boolean isNextFamily() {
		switch (getDeviceModel()) {
			case K17_Next:
			case K17_NextOnline:
			case K19_One:
			case K30_NextPro:
			case K31_OnePro:
				return true;
		}
		return false;
	}
}
