/*
 * Maps a band's product type code to one of six colours. The lowercase constant names also form
 * drawable names such as ic_band_red in ConnectedBandFragment.
 */
package com.elrirel.tracker.pedometer.user.band;

import com.elrirel.tracker.pedometer.database.BandBean;

public enum BandColorType {
	black(0), white(1), blue(2), yellow(3), orange(4), red(5);
	private int mIndex;

	private BandColorType(int index) {
		mIndex = index;
	}

	public int getType() {
		return mIndex;
	}

	/**
	 * The colour is the last digit of the band's product type code; any other code gives -1.
	 */
	public static int getIndexOfBand(BandBean mBandBean) {
		String productType = mBandBean.getProductType();
		return productType.isEmpty() ? -1 : Character.digit(productType.charAt(productType.length() - 1), 10);
	}

	public static BandColorType getbandTypeFromIndex(BandBean mBandBean) {
		BandColorType type;
		// Character.digit gives 6 to 9, or -1, for codes outside the table, and all of these fall
		// back to black. So a code ending in 3 gives yellow, and one ending in 8 gives black.
		switch (getIndexOfBand(mBandBean)) {
			case 0:
				type = BandColorType.black;
				break;
			case 1:
				type = BandColorType.white;
				break;
			case 2:
				type = BandColorType.blue;
				break;
			case 3:
				type = BandColorType.yellow;
				break;
			case 4:
				type = BandColorType.orange;
				break;
			case 5:
				type = BandColorType.red;
				break;

			default:
				type = BandColorType.black;
				break;
		}
		return type;
	}
}
