/*
 * Round-trips a PhotoInfoModel through an Android Parcel and checks that each edit field set
 * before writing, including a one-stamp list, comes back through CREATOR.
 */
package com.meltavex.tcamera.android.photo.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoInfoModelTest {

	@Test
	public void photoCrossesAParcelWithItsEdits() {
		PhotoInfoModel photo = new PhotoInfoModel("1", "/sdcard/a.jpg");
		photo.caption = "caption";
		photo.privacy = 2;
		photo.filterType = 5;
		photo.filterProgress = 40;
		photo.editedPath = "/cache/edited.jpg";
		photo.stickerInfo = "[1001]";
		photo.savePath = "/sdcard/out.jpg";
		photo.displayWidth = 720;
		Stamp stamp = new Stamp();
		stamp.stampId = "1001";
		stamp.rotation = 30f;
		// A raw list holding one Stamp, the element type the read-back side casts to.
		photo.stamps = new ArrayList();
		photo.stamps.add(stamp);

		Parcel parcel = Parcel.obtain();
		photo.writeToParcel(parcel, 0);
		// Rewinding is needed because createFromParcel reads from the current position, which sits
		// at the end of what writeToParcel wrote.
		parcel.setDataPosition(0);
		PhotoInfoModel back = (PhotoInfoModel) PhotoInfoModel.CREATOR.createFromParcel(parcel);

		// originalPath is taken from the second constructor argument.
		assertEquals("/sdcard/a.jpg", back.originalPath);
		assertEquals("caption", back.caption);
		assertEquals(2, back.privacy);
		assertEquals(5, back.filterType);
		assertEquals(40, back.filterProgress);
		assertEquals("/cache/edited.jpg", back.editedPath);
		assertEquals("[1001]", back.stickerInfo);
		assertEquals("/sdcard/out.jpg", back.savePath);
		assertEquals(720, back.displayWidth);
		assertEquals("1001", ((Stamp) back.stamps.get(0)).stampId);
		assertEquals(30f, ((Stamp) back.stamps.get(0)).rotation, 0f);
	}
}
