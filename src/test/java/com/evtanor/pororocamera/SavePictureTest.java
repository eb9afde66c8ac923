/*
 * Runs the capture save path on Robolectric and reads the result back. A yellow 640x480 bitmap is
 * compressed, given EXIF twice, written into photoDir() by Util.saveToJpeg, then checked through
 * ExifInterface and ImageUtil.makeBitmap. The second test gives saveToJpeg null data and expects
 * neither a Uri nor a file.
 */
package com.evtanor.pororocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import com.evtanor.library.Exif;
import com.evtanor.library.ImageUtil;
import com.evtanor.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The save path every capture screen uses: Exif.processNewExif, then Util.saveToJpeg. */
public class SavePictureTest extends AppHost {

	/**
	 * Compresses the bitmap to JPEG at quality 90; these bytes are the input that processNewExif
	 * stamps.
	 */
	private static byte[] jpegOf(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void savedPictureIsReadableJpegWithExif() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.YELLOW);
		// Run twice: the second EXIF block must replace the first, not sit beside it.
		byte[] jpeg = Exif.processNewExif(jpegOf(bmp), bmp, null, "OldMaker", "OldModel");
		jpeg = Exif.processNewExif(jpeg, bmp, null, "Maker", "Model 1");

		long dateTaken = System.currentTimeMillis();
		String name = Util.getFileName(dateTaken);
		// The same name fills both name arguments, and the checks below open new File(photoDir(),
		// name), so the file must land under exactly that name in the directory passed here.
		Uri uri = Util.saveToJpeg(resolver(), name, dateTaken, jpeg, null, photoDir().getPath(), name, 0);

		assertNotNull(uri);
		File file = new File(photoDir(), name);
		ExifInterface exif = new ExifInterface(file.getPath());
		assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));
		assertEquals("Model 1", exif.getAttribute(ExifInterface.TAG_MODEL));
		assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
		assertEquals(640, exif.getAttributeInt(ExifInterface.TAG_PIXEL_X_DIMENSION, 0));
		assertEquals(480, exif.getAttributeInt(ExifInterface.TAG_PIXEL_Y_DIMENSION, 0));
		// ISO-8859-1 maps each byte to one char, so the binary data survives the decode. Split
		// with limit -1 keeps trailing empty pieces, so pieces minus one counts the headers: one
		// EXIF block gives 2 pieces, so 1; a first block left in place would give 3 pieces, so 2.
		assertEquals(1, new String(jpeg, "ISO-8859-1").split("Exif\0\0", -1).length - 1);
		// read back as the after-capture screens do
		Bitmap saved = ImageUtil.makeBitmap(file.getPath());
		assertEquals(640, saved.getWidth());
		assertEquals(480, saved.getHeight());
	}

	@Test
	public void nothingIsSavedWithoutAPicture() {
		// Deco and frame pass null when there is no picture.
		long dateTaken = System.currentTimeMillis();
		String name = Util.getFileName(dateTaken);
		assertNull(Util.saveToJpeg(resolver(), name, dateTaken, null, null, photoDir().getPath(), name, 0));
		// Null data must not leave an empty or partial file behind under that name.
		assertFalse(new File(photoDir(), name).exists());
	}
}
