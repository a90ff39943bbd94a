// Stand-in for com.bumptech.glide.load.engine.DiskCacheStrategy (Glide 3.7.0).
package com.a.a.d.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class c_2 {
    public static final c_2 SOURCE = new c_2(DiskCacheStrategy.SOURCE);

    public final DiskCacheStrategy strategy;

    private c_2(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
