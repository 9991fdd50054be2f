/*
 * Inserts a size, crop and scale suffix into an image URL's file name, leaving any query string
 * unchanged after it.
 */
package ecommerce.plobalapps.shopify.common;

import android.text.TextUtils;

/**
 * Sized variants of the shop's CDN image URLs: the size, crop and scale go into the file name
 * before its extension, so ".../shirt.jpg?v=2" at 300 x 450, "crop_top", "2x" becomes
 * ".../shirt_300x450_crop_top@2x.jpg?v=2".
 */
public class ImageUtility {

    public static String getSizedImageUrl(String url, int width, int height, String crop, String scale) {
        // A null or empty URL yields an empty string rather than a bare suffix.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The query is split off first, so a dot inside it is never taken for the extension.
        int queryStart = url.indexOf('?');
        String path = queryStart < 0 ? url : url.substring(0, queryStart);
        String query = queryStart < 0 ? "" : url.substring(queryStart);
        int dot = path.lastIndexOf('.');
        // A last dot before the last slash belongs to a directory, so a name without an extension
        // gets the suffix at its end: .../files/shirt at 100 x 100 becomes
        // .../files/shirt_100x100.
        if (dot <= path.lastIndexOf('/')) {
            dot = path.length();
        }
        StringBuilder suffix = new StringBuilder("_").append(width).append('x').append(height);
        if (!TextUtils.isEmpty(crop)) {
            suffix.append('_').append(crop);
        }
        if (!TextUtils.isEmpty(scale)) {
            suffix.append('@').append(scale);
        }
        return path.substring(0, dot) + suffix + path.substring(dot) + query;
    }
}
