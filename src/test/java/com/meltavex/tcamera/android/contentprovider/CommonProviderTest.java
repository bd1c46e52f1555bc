/*
 * Runs the same insert, query, update, type and delete round trip on five shared tables, without
 * setting DeviceInfo.startTime the way the per-user test does.
 */
package com.meltavex.tcamera.android.contentprovider;

import com.meltavex.tcamera.android.db.AccountTable;
import com.meltavex.tcamera.android.db.DystickerChildTable;
import com.meltavex.tcamera.android.db.DystickerJsonTable;
import com.meltavex.tcamera.android.db.PictureStampTable;
import com.meltavex.tcamera.android.db.StampJsonTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonProviderTest {

	@Test
	public void eachTableTakesInsertQueryUpdateDelete() {
		ProviderRoundTrip.check(AccountTable.getInstance(), "account");
		ProviderRoundTrip.check(PictureStampTable.getInstance(), "stamp_id");
		ProviderRoundTrip.check(StampJsonTable.getInstance(), "business_type");
		ProviderRoundTrip.check(DystickerChildTable.getInstance(), "dysticker_chird_id");
		ProviderRoundTrip.check(DystickerJsonTable.getInstance(), "business_type");
	}
}
