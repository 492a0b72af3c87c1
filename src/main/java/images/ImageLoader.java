package images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import app.chat4.AppPrefs;

/**
 * Loads images into views with Glide. The caller's url object is the request's model, so a
 * listener can tell by reference whether a result is for the url it asked for.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * @param options  more request options, or null
     * @param circle   crop to a circle
     * @param cache    keep the image in the memory and disk caches
     * @param listener told of the result; it sets the image itself when it returns true
     * @param key      stands for the image in the caches (an author or sender id, or the url)
     */
    public static void load(ImageView view, String url, RequestOptions options, boolean circle, boolean cache,
                            RequestListener<Drawable> listener, Drawable placeholder, String key) {
        // The placeholder is shown until the result arrives. The listener sees both success and
        // failure.
        RequestBuilder<Drawable> request = Glide.with(view).load(url).placeholder(placeholder).listener(listener);
        if (options != null) {
            request = request.apply(options);
        }
        if (circle) {
            request = request.circleCrop();
        }
        if (!cache) {
            // Both caches are skipped, so every call fetches the image again.
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (key != null) {
            // The key becomes part of the cache key. The same url under another key is cached
            // apart, and a new key forces a fresh load.
            request = request.signature(new ObjectKey(key));
        }
        request.into(view);
    }

    /**
     * Loads src (a url, a data: url or a File) as it is.
     */
    public static void load(ImageView view, Object src) {
        Glide.with(view).load(src).into(view);
    }

    /**
     * Loads src with its corners rounded by radiusDp.
     */
    public static void load(ImageView view, Object src, float radiusDp) {
        // At least 1 px, since Glide's RoundedCorners rejects a radius of 0.
        Glide.with(view).load(src).transform(new RoundedCorners(Math.max(1, AppPrefs.dpToPx(radiusDp)))).into(view);
    }
}
