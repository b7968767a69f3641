/* Stand-in for a type of the Google ads SDK (not served here), with only the members ll calls. */
package com.google.android.gms.a;

/** An object handed across in a wrapper; b wraps and unwraps it. */
public interface a {
}
