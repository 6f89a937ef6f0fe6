/*
 * Turns text into a black and white QR code bitmap with zxing, encoding the text as UTF-8.
 */
package com.evrilin.yixin.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class BarCodeUtil {
	/**
	 * A width by height QR code of the text; null for empty text or text too long to encode.
	 */
	public static Bitmap createBarCode(String text, int width, int height) {
		// Utils.isNull also rejects blank text and the word null, so those return null too.
		if (Utils.isNull(text)) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			// Holds one int per pixel in row-major order, so (x, y) sits at y * width + x. With
			// width 200, the point (3, 1) lands at index 203.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// matrix.get takes x first, then y, and a set module is painted black.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The stride equals width, which matches the row-major layout filled above.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			return null;
		}
	}
}
