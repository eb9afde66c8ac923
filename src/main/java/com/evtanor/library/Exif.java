/*
 * Builds a TIFF structure in memory, with IFD0 (camera strings, orientation, resolution, date)
 * pointing to an Exif IFD (version, capture date, pixel size). It wraps that in an APP1 segment
 * right after SOI, then copies the source's leading APPn and COM segments, leaving out any old
 * Exif APP1, followed by the rest of the file. ifdSize and writeIfd must agree byte for byte,
 * because IFD0's pointer to the Exif IFD is computed from ifdSize before anything is written.
 */
package com.evtanor.library;

import android.graphics.Bitmap;
import android.location.Location;

import com.evtanor.datastruct.Ola_ExifUrational;
import com.evtanor.utils.PororoLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes a fresh EXIF block (APP1) into a JPEG: Make, Model, DateTime, orientation, resolution
 * and the picture's pixel size. The TIFF data is big-endian ("MM").
 */
public class Exif {
	private static final String TAG = "PORORO";

	private static final int TYPE_ASCII = 2;
	private static final int TYPE_SHORT = 3;
	private static final int TYPE_LONG = 4;
	private static final int TYPE_RATIONAL = 5;
	private static final int TYPE_UNDEFINED = 7;

	/** One IFD entry; value holds the raw big-endian bytes. */
	private static class Entry {
		int tag, type, count;
		byte[] value;

		Entry(int tag, int type, int count, byte[] value) {
			this.tag = tag;
			this.type = type;
			this.count = count;
			this.value = value;
		}
	}

	/**
	 * Returns the JPEG with any earlier EXIF block replaced by a new one. bitmap gives the pixel
	 * size (may be null). location is not written. On a non-JPEG input the input is returned.
	 */
	public static byte[] processNewExif(byte[] jpeg, Bitmap bitmap, Location location, String make, String model) {
		// Input shorter than four bytes, or not starting with the SOI marker FF D8, is returned
		// unchanged.
		if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8)
			return jpeg;

		try {
			String date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date());

			// Entries of each IFD in ascending tag order, as TIFF requires.
			List<Entry> exifIfd = new ArrayList<Entry>();
			exifIfd.add(new Entry(0x9000, TYPE_UNDEFINED, 4, "0220".getBytes("US-ASCII")));	// ExifVersion
			exifIfd.add(ascii(0x9003, date));												// DateTimeOriginal
			if (bitmap != null) {
				exifIfd.add(new Entry(0xA002, TYPE_LONG, 1, int32(bitmap.getWidth())));		// PixelXDimension
				exifIfd.add(new Entry(0xA003, TYPE_LONG, 1, int32(bitmap.getHeight())));	// PixelYDimension
			}

			List<Entry> ifd0 = new ArrayList<Entry>();
			if (make != null)
				ifd0.add(ascii(0x010F, make));
			if (model != null)
				ifd0.add(ascii(0x0110, model));
			ifd0.add(new Entry(0x0112, TYPE_SHORT, 1, int16(1)));							// Orientation: normal
			ifd0.add(rational(0x011A, new Ola_ExifUrational(72, 1)));						// XResolution
			ifd0.add(rational(0x011B, new Ola_ExifUrational(72, 1)));						// YResolution
			ifd0.add(new Entry(0x0128, TYPE_SHORT, 1, int16(2)));							// ResolutionUnit: inch
			ifd0.add(ascii(0x0132, date));													// DateTime
			Entry exifPointer = new Entry(0x8769, TYPE_LONG, 1, int32(0));	// ExifIFDPointer, set below
			ifd0.add(exifPointer);

			// TIFF header (8 bytes), IFD0 right after it, then the Exif IFD.
			exifPointer.value = int32(8 + ifdSize(ifd0));
			ByteArrayOutputStream tiff = new ByteArrayOutputStream();
			tiff.write(new byte[] { 'M', 'M', 0, 42, 0, 0, 0, 8 });
			writeIfd(tiff, ifd0, 8);
			// tiff.size() here equals 8 + ifdSize(ifd0), the offset already stored in the pointer.
			writeIfd(tiff, exifIfd, tiff.size());

			ByteArrayOutputStream out = new ByteArrayOutputStream(jpeg.length + tiff.size() + 10);
			out.write(0xFF);
			out.write(0xD8);
			out.write(0xFF);
			out.write(0xE1);
			out.write(int16(2 + 6 + tiff.size()));	// segment length counts itself
			out.write(new byte[] { 'E', 'x', 'i', 'f', 0, 0 });
			tiff.writeTo(out);

			// Copy the header segments except an old EXIF block, then the rest unchanged.
			int pos = 2;
			// Walks only the leading APPn (E0..EF) and COM (FE) segments; the first other marker
			// ends the walk, and everything from there on is copied unchanged.
			while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xFF) {
				int marker = jpeg[pos + 1] & 0xff;
				if (!((marker >= 0xE0 && marker <= 0xEF) || marker == 0xFE))
					break;
				// Big-endian length that includes its own two bytes, so with the marker the
				// segment takes 2 + len bytes.
				int len = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
				boolean oldExif = marker == 0xE1 && len >= 8 && jpeg[pos + 4] == 'E' && jpeg[pos + 5] == 'x'
						&& jpeg[pos + 6] == 'i' && jpeg[pos + 7] == 'f';
				if (!oldExif)
					out.write(jpeg, pos, Math.min(2 + len, jpeg.length - pos));
				pos += 2 + len;
			}
			if (pos < jpeg.length)
				out.write(jpeg, pos, jpeg.length - pos);
			return out.toByteArray();
		} catch (IOException e) {
			PororoLog.e(TAG, "processNewExif failed", e);
			return jpeg;
		}
	}

	// Entry count, 12 bytes per entry, next-IFD offset, then values longer than 4 bytes (even size).
	private static int ifdSize(List<Entry> entries) {
		// Example: a single ASCII entry of 5 bytes gives 2 + 12 + 4 + 6 = 24, with the odd value
		// rounded up to even because writeIfd pads it.
		int size = 2 + 12 * entries.size() + 4;
		for (Entry e : entries) {
			if (e.value.length > 4)
				size += (e.value.length + 1) & ~1;
		}
		return size;
	}

	// offset is where this IFD starts, counted from the TIFF header.
	private static void writeIfd(ByteArrayOutputStream out, List<Entry> entries, int offset) throws IOException {
		// Out-of-line values start after the count, the entries and the next-IFD link, in entry
		// order.
		int dataOffset = offset + 2 + 12 * entries.size() + 4;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		out.write(int16(entries.size()));
		for (Entry e : entries) {
			out.write(int16(e.tag));
			out.write(int16(e.type));
			out.write(int32(e.count));
			if (e.value.length > 4) {
				// Offsets count from the start of the TIFF header, not from the APP1 segment.
				out.write(int32(dataOffset + data.size()));
				data.write(e.value);
				if ((e.value.length & 1) != 0)
					data.write(0);
			} else {
				// Short values sit left-justified in the 4-byte field.
				out.write(e.value);
				out.write(new byte[4 - e.value.length]);
			}
		}
		out.write(int32(0));	// no next IFD
		data.writeTo(out);
	}

	private static Entry ascii(int tag, String s) throws IOException {
		// The count includes the terminating NUL.
		byte[] b = (s + '\0').getBytes("US-ASCII");
		return new Entry(tag, TYPE_ASCII, b.length, b);
	}

	private static Entry rational(int tag, Ola_ExifUrational r) {
		byte[] b = new byte[8];
		System.arraycopy(int32(r.numerator), 0, b, 0, 4);
		System.arraycopy(int32(r.denominator), 0, b, 4, 4);
		return new Entry(tag, TYPE_RATIONAL, 1, b);
	}

	/**
	 * Big-endian to match the MM header; only the low 16 bits are kept here, and the low 32 bits
	 * in int32.
	 */
	private static byte[] int16(int v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	private static byte[] int32(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}
}
