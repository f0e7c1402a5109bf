package network;

import com.bumptech.glide.request.RequestOptions;

import asmr.videos.slicing.cutting.relaxing.R;

/**
 * Glide options shared by the image loads: a placeholder while an image loads.
 */
public class CacheUtils {
    private static final CacheUtils INSTANCE = new CacheUtils();

    public final RequestOptions placeholderImage = new RequestOptions().placeholder(R.drawable.tile_default_diet);

    public static CacheUtils getPlaceholderImage() {
        return INSTANCE;
    }
}
