/*
 * Runs PhotoSaveService.onHandleIntent directly on a one-item "photo_list" of EditedPhotoInfo and
 * decodes the file it writes. The source is a 320 by 240 JPEG and version is 640. The expected
 * output at editedPath is 640 by 480: the width goes to version and the aspect ratio is kept (640
 * / 320 = 2, so the height is 240 × 2 = 480).
 */
package com.meltavex.tcamera.android.publisher.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The service the editor starts after a save: each photo is upscaled to its display width and
 * watermarked (the watermark itself does not show under Robolectric's legacy graphics).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSaveServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesAnUpscaledCopyOfEachPhoto() throws Exception {
        EditedPhotoInfo info = new EditedPhotoInfo();
        info.originalPath = PhotoEditActivityTest.writeJpeg(folder.newFile("a.jpg"), 320, 240);
        info.editedPath = new File(folder.getRoot(), "marked.jpg").getAbsolutePath();
        info.version = 640;
        ArrayList<EditedPhotoInfo> list = new ArrayList<EditedPhotoInfo>();
        list.add(info);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("photo_list", list);

        // The service is only created. onHandleIntent is then called by hand on the test thread,
        // so the file is complete before it is decoded.
        PhotoSaveService service = Robolectric.buildService(PhotoSaveService.class, intent).create().get();
        service.onHandleIntent(intent);

        // decodeFile returns null if the file is missing or cannot be decoded. assertNotNull
        // catches that case.
        Bitmap saved = BitmapFactory.decodeFile(info.editedPath);
        assertNotNull(saved);
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
    }
}
