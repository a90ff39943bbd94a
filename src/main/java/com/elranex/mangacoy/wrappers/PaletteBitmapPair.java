/*
 * Holds a Palette and a Bitmap in final fields so both can travel as one value; the pairing cannot
 * be changed after construction.
 */
package com.elranex.mangacoy.wrappers;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

public class PaletteBitmapPair {
    private final Palette palette;
    private final Bitmap bitmap;

    public PaletteBitmapPair(Palette palette, Bitmap bitmap) {
        this.palette = palette;
        this.bitmap = bitmap;
    }

    public Palette getPalette() {
        return palette;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
