/*
 * Turns a Base64 string into a repeating-tile drawable: it decodes the text, keeps only bytes that
 * start with the fixed signature, builds a bitmap and wraps it with repeat tiling. Empty input, a
 * prefix mismatch, an undecodable bitmap and any exception all end in null.
 */
package com.velvovik.exchange.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Arrays;

public abstract class WatermarkDecoder {

    private static final byte[] PNG_SIGNATURE = {-119, 80, 78, 71, 13, 10, 26, 10};

    public static Drawable decodeWatermark(Context activity, String watermark) {

        try {
            if (TextUtils.isEmpty(watermark)) {
                return null;
            }
            // Malformed Base64 makes decode throw IllegalArgumentException, which the catch below
            // turns into null.
            byte[] bytes = Base64.decode(watermark, Base64.DEFAULT);

            // Inputs shorter than the signature fail the length test before any copy is made; the
            // rest must match the signature byte for byte.
            if (bytes.length < PNG_SIGNATURE.length ||
                    !Arrays.equals(Arrays.copyOf(bytes, PNG_SIGNATURE.length), PNG_SIGNATURE)) {
                return null;
            }

            // decodeByteArray returns null for data it cannot decode, which falls through to the
            // final return null.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                // Repeat tiling in both directions lets a small image fill a large view instead of
                // being stretched.
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                return drawable;
            }
        } catch (Exception e) {
            Logger.debug("WatermarkDecoder", "Exception in watermark decoding: " + e.getMessage());
        }
        return null;
    }
}
