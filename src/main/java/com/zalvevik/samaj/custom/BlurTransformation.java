/*
 * Picasso image transformation that swaps each loaded bitmap for the result of Constants.fastblur
 * and recycles the input; the context argument is not kept.
 */
package com.zalvevik.samaj.custom;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.zalvevik.samaj.constants.Constants;

/**
 * Picasso transformation that blurs the loaded image (used for header backgrounds).
 */
public class BlurTransformation implements Transformation {

    public BlurTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap blurred = Constants.fastblur(source);
        // Picasso expects a transformation that returns a new bitmap to recycle its input, and the
        // blurred copy is the one it keeps.
        source.recycle();
        return blurred;
    }

    @Override
    public String key() {
        // Picasso builds its cache key from this string, so all instances share one cached result
        // per image.
        return "blur";
    }
}
