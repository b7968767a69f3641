/* Stand-in for a type of the Google ads SDK (not served here), with only the members ll calls. */
package com.google.android.gms.a;

public final class b implements a {
    private final Object object;

    private b(Object object) {
        this.object = object;
    }

    public static a a(Object object) {
        return new b(object);
    }

    public static Object a(a wrapper) {
        return ((b) wrapper).object;
    }
}
