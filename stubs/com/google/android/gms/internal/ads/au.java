/* Stand-in for a type of the Google ads SDK (not served here), with only the members ll calls. */
package com.google.android.gms.internal.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/** An image item: its drawable, its address and its scale. */
public class au implements cf {
    public final Drawable drawable;
    public final Uri uri;
    public final double scale;

    public au(Drawable drawable, Uri uri, double scale) {
        this.drawable = drawable;
        this.uri = uri;
        this.scale = scale;
    }
}
