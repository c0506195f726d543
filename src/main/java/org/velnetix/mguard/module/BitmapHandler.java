/*
 * Decodes a picture file, crops a bitmap to its centred square scaled to a given size, and writes
 * a bitmap out as a JPEG. The three static helpers share no state, so a caller decodes, crops and
 * then saves.
 */
package org.velnetix.mguard.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHandler {

	/** The picture in the file, or null when it can't be read. */
	public static Bitmap decodeFile(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** A new size by size picture of the centre square of bitmap. */
	public static Bitmap getSquarePic(Bitmap bitmap, int size) {
		// The side is the shorter edge, and the crop is centred along the longer one: a 640 by 480
		// picture gives side 480, left 80 and top 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		new Canvas(square).drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), null);
		return square;
	}

	public static void savePic(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Quality is 90. An IOException from opening or closing the file is only printed, and
			// the method returns normally either way.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
