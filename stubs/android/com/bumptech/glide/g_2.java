// Stand-in for the shrunk name under which the app calls Glide: each call hands on to the served Glide 3.7.0.
package com.bumptech.glide;

import android.app.Activity;
import android.widget.ImageView;

public final class g_2 {
    private final RequestManager requestManager;
    private DrawableRequestBuilder<String> request;

    private g_2(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static g_2 a(Activity activity) {
        return new g_2(Glide.with(activity));
    }

    public g_2 a(String url) {
        request = requestManager.load(url);
        return this;
    }

    public g_2 d() {
        request = request.centerCrop();
        return this;
    }

    public void a(ImageView imageView) {
        request.into(imageView);
    }
}
