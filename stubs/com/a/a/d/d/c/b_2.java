// Stand-in for com.bumptech.glide.load.resource.drawable.GlideDrawable (Glide 3.7.0): holds the drawable Glide produced.
package com.a.a.d.d.c;

import android.graphics.drawable.Drawable;

public class b_2 {
    private final Drawable drawable;

    public b_2(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
