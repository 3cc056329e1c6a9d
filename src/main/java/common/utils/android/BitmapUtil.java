/*
 * Decodes a drawable resource for the screen density with default options; null if the resource
 * cannot be decoded as an image.
 */
package common.utils.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
