/* Stand-in for a type of the Google ads SDK (not served here), with only the members ll calls. */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

import com.google.android.gms.a.a;

import java.util.List;

public abstract class ky {
    public abstract String a();

    public abstract List b();

    public abstract String c();

    public abstract cf d();

    public abstract String e();

    public abstract double f();

    public abstract String g();

    public abstract String h();

    public abstract void i();

    public abstract boolean j();

    public abstract boolean k();

    public abstract Bundle l();

    public abstract btb m();

    public abstract a n();

    public abstract ca o();

    public abstract a p();

    public abstract a q();

    public abstract void a(a view);

    public abstract void b(a view);

    public abstract void c(a view);

    public abstract void a(a view, a firstMap, a secondMap);
}
