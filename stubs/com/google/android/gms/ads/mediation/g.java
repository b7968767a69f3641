/* Stand-in for a type of the Google ads SDK (not served here), with only the members ll calls. */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.ads.btb;

import java.util.HashMap;
import java.util.List;

/** The mediation mapper that ll forwards to; an ad network's adapter supplies it. */
public abstract class g {
    /** What g() hands out: it gives the btb that ll passes on. */
    public abstract static class Source {
        public abstract btb a();
    }

    public abstract boolean a();

    public abstract boolean b();

    public abstract Bundle c();

    public abstract View d();

    public abstract void e();

    public abstract View f();

    public abstract Source g();

    public abstract String i();

    public abstract List<com.google.android.gms.ads.formats.a.b> j();

    public abstract String k();

    public abstract com.google.android.gms.ads.formats.a.b l();

    public abstract String m();

    public abstract double n();

    public abstract String o();

    public abstract String p();

    public abstract void a(View view);

    public abstract void b(View view);

    public abstract void c(View view);

    public abstract void a(View view, HashMap firstMap, HashMap secondMap);
}
