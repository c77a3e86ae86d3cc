// Stand-in for the app's obfuscated image loader (entry class com.c.a.g): a thin facade over Glide 3.7.0.
package com.c.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class g_2 {
    public static Manager a(Context context) {
        return new Manager(Glide.with(context));
    }

    public static Manager a(Fragment fragment) {
        return new Manager(Glide.with(fragment));
    }

    public static Manager b(Context context) {
        return new Manager(Glide.with(context));
    }

    /** RequestManager: load(..). */
    public static class Manager {
        private final RequestManager manager;

        Manager(RequestManager manager) {
            this.manager = manager;
        }

        public Builder a(String url) {
            return new Builder(manager.load(url));
        }

        public Builder a(File file) {
            return new Builder(manager.load(file));
        }

        public Builder a(int resourceId) {
            return new Builder(manager.load(resourceId));
        }
    }

    /** DrawableRequestBuilder: placeholder, error, override, thumbnail, centerCrop, diskCacheStrategy, skipMemoryCache, into. */
    public static class Builder {
        private DrawableRequestBuilder<?> request;

        Builder(DrawableRequestBuilder<?> request) {
            this.request = request;
        }

        public Builder a(int placeholder) {
            request = request.placeholder(placeholder);
            return this;
        }

        public Builder b(int error) {
            request = request.error(error);
            return this;
        }

        public Builder a(int width, int height) {
            request = request.override(width, height);
            return this;
        }

        public Builder a(float thumbnail) {
            request = request.thumbnail(thumbnail);
            return this;
        }

        public Builder a() {
            request = request.centerCrop();
            return this;
        }

        public Builder a(com.c.a.d.b.b_2 strategy) {
            request = request.diskCacheStrategy(DiskCacheStrategy.valueOf(strategy.name()));
            return this;
        }

        public Builder a(boolean skipMemoryCache) {
            request = request.skipMemoryCache(skipMemoryCache);
            return this;
        }

        public ViewTarget a(ImageView view) {
            return new ViewTarget(request.into(view));
        }
    }

    /** The Target returned by into(ImageView): a(..) is onLoadFailed. */
    public static class ViewTarget {
        private final Target<GlideDrawable> target;

        ViewTarget(Target<GlideDrawable> target) {
            this.target = target;
        }

        public void a(Exception e, Drawable errorDrawable) {
            target.onLoadFailed(e, errorDrawable);
        }
    }
}
