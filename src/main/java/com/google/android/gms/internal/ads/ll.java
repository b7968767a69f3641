/*
 * Wraps the mediation object passed to the constructor and serves the ky interface by forwarding
 * each call to one of that object's methods. Outgoing views are passed through
 * com.google.android.gms.a.b.a, and a null view gives null rather than a wrapped value. Incoming
 * wrappers go through the same call and are cast to View or HashMap before being forwarded. Items
 * from the wrapped object are copied into new au instances from their three accessor results,
 * singly in d and as a list in b. The field a is the only state, and o and q always return null.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@qk
public final class ll extends ky {
    /**
     * Assigned once in the constructor and never reassigned; every overridden method reads it.
     */
    private final com.google.android.gms.ads.mediation.g a;

    public ll(com.google.android.gms.ads.mediation.g mapper) {
        this.a = mapper;
    }

    @Override
    public final com.google.android.gms.a.a n() {
        View view = this.a.d();
        if (view == null) {
            return null;
        }
        return com.google.android.gms.a.b.a(view);
    }

    @Override
    public final ca o() {
        return null;
    }

    @Override
    public final com.google.android.gms.a.a p() {
        View view = this.a.f();
        if (view == null) {
            return null;
        }
        return com.google.android.gms.a.b.a(view);
    }

    @Override
    public final cf d() {
        // A null item gives null; otherwise only the three values are carried over into the new
        // au.
        com.google.android.gms.ads.formats.a.b item = this.a.l();
        if (item != null) {
            return new au(item.a(), item.b(), item.c());
        }
        return null;
    }

    @Override
    public final void c(com.google.android.gms.a.a viewWrapper) {
        this.a.b((View) com.google.android.gms.a.b.a(viewWrapper));
    }

    @Override
    public final com.google.android.gms.a.a q() {
        return null;
    }

    @Override
    public final String a() {
        return this.a.i();
    }

    @Override
    public final List b() {
        // A null list is passed on as null rather than turned into an empty list, while an empty
        // list gives a new empty ArrayList.
        List<com.google.android.gms.ads.formats.a.b> items = this.a.j();
        if (items == null) {
            return null;
        }
        List arrayList = new ArrayList();
        for (com.google.android.gms.ads.formats.a.b item : items) {
            arrayList.add(new au(item.a(), item.b(), item.c()));
        }
        return arrayList;
    }

    @Override
    public final String c() {
        return this.a.k();
    }

    @Override
    public final String e() {
        return this.a.m();
    }

    @Override
    public final double f() {
        return this.a.n();
    }

    @Override
    public final String g() {
        return this.a.o();
    }

    @Override
    public final String h() {
        return this.a.p();
    }

    @Override
    public final void i() {
        this.a.e();
    }

    @Override
    public final boolean j() {
        return this.a.a();
    }

    @Override
    public final boolean k() {
        return this.a.b();
    }

    @Override
    public final Bundle l() {
        return this.a.c();
    }

    @Override
    public final btb m() {
        // g() is called again to read the value instead of being held in a local.
        if (this.a.g() != null) {
            return this.a.g().a();
        }
        return null;
    }

    @Override
    public final void a(com.google.android.gms.a.a viewWrapper, com.google.android.gms.a.a firstMapWrapper, com.google.android.gms.a.a secondMapWrapper) {
        // Each wrapper is unwrapped on its own and cast, so a wrapper holding anything other than
        // a View or a HashMap throws ClassCastException here.
        this.a.a((View) com.google.android.gms.a.b.a(viewWrapper), (HashMap) com.google.android.gms.a.b.a(firstMapWrapper), (HashMap) com.google.android.gms.a.b.a(secondMapWrapper));
    }

    @Override
    public final void a(com.google.android.gms.a.a viewWrapper) {
        this.a.c((View) com.google.android.gms.a.b.a(viewWrapper));
    }

    @Override
    public final void b(com.google.android.gms.a.a viewWrapper) {
        this.a.a((View) com.google.android.gms.a.b.a(viewWrapper));
    }
}
