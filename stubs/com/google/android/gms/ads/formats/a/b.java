/* Stand-in for a type of the Google ads SDK (not served here), with only the members ll calls. */
package com.google.android.gms.ads.formats.a;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/** An image of a native ad: its drawable, its address and its scale. */
public abstract class b {
    public abstract Drawable a();

    public abstract Uri b();

    public abstract double c();
}
