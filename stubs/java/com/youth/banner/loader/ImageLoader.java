/*
 * Stand-in written for this project for the Banner library (com.youth.banner);
 * it is not the library's code. The app subclasses it to load one banner image
 * (whatever object the app put in the image list) into the ImageView that Banner gives it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
