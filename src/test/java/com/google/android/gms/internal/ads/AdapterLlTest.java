/*
 * Checks, under Robolectric, that an ll built on a recording Mapper gives back the mapper's
 * strings, numbers, extras, view and video source. It also expects each Image to come back as an
 * au with the same drawable, uri and scale, and each tracking call to be passed through with its
 * arguments. Mapper answers every getter with fixed values and appends one entry per callback to
 * calls, so that list shows the order in which the adapter made the calls. A second test overrides
 * the optional getters to return null and expects null back.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.a.b;
import com.google.android.gms.ads.mediation.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The adapter ll hands each call of the ad SDK's interface on to the mediation mapper it adapts. */
@RunWith(RobolectricTestRunner.class)
public class AdapterLlTest {
    /**
     * A fixed image whose three getters return an opaque green ColorDrawable, the parsed uri and
     * the scale, so the test can compare the adapter's result field by field.
     */
    static class Image extends com.google.android.gms.ads.formats.a.b {
        final Drawable drawable = new ColorDrawable(0xff00ff00);
        final Uri uri;
        final double scale;

        Image(String uri, double scale) {
            this.uri = Uri.parse(uri);
            this.scale = scale;
        }

        public Drawable a() { return drawable; }
        public Uri b() { return uri; }
        public double c() { return scale; }
    }

    /** A mapper as an ad network's adapter gives it, recording what it is handed. */
    static class Mapper extends g {
        /**
         * The one view instance; the callbacks below record v == view, so each entry shows whether
         * this same object was handed on.
         */
        View view = new View(RuntimeEnvironment.getApplication());
        Image image = new Image("http://localhost/a.png", 2);
        /**
         * One entry per callback, in call order; the first test compares the whole list at the
         * end.
         */
        List<String> calls = new ArrayList<>();
        btb video = new btb();

        public boolean a() { return true; }
        public boolean b() { return false; }
        public Bundle c() { Bundle extras = new Bundle(); extras.putString("k", "v"); return extras; }
        public View d() { return view; }
        public void e() { calls.add("recordImpression"); }
        public View f() { return null; }
        /**
         * Answers with an anonymous Source whose a() returns the shared video, so the test can
         * check adapter.m() by identity.
         */
        public Source g() { return new Source() { public btb a() { return video; } }; }
        public String i() { return "headline"; }
        /**
         * Two images: the shared icon first, then a second whose uri the test checks at index 1.
         */
        public List<com.google.android.gms.ads.formats.a.b> j() { return Arrays.asList(image, new Image("http://localhost/b.png", 1)); }
        public String k() { return "body"; }
        public com.google.android.gms.ads.formats.a.b l() { return image; }
        public String m() { return "action"; }
        public double n() { return 4.5; }
        public String o() { return "store"; }
        public String p() { return "price"; }
        public void a(View v) { calls.add("untrack " + (v == view)); }
        public void b(View v) { calls.add("click " + (v == view)); }
        public void c(View v) { calls.add("track " + (v == view)); }
        /**
         * Records the first map's value for x and the second map's size, so "trackViews true y 0"
         * shows both maps arrived in their order.
         */
        public void a(View v, HashMap first, HashMap second) { calls.add("trackViews " + (v == view) + " " + first.get("x") + " " + second.size()); }
    }

    @Test
    public void eachCallIsForwardedWithViewsWrappedAndImagesConverted() {
        Mapper mapper = new Mapper();
        ll adapter = new ll(mapper);
        // The mapper's view comes back through b.a, while p, o and q are expected to return null.
        assertSame(mapper.view, b.a(adapter.n()));
        assertNull(adapter.p());
        assertNull(adapter.o());
        assertNull(adapter.q());

        // d() is expected to hold the mapper's icon: the same drawable object, an equal uri and
        // the scale 2 set in Mapper.
        au icon = (au) adapter.d();
        assertSame(mapper.image.drawable, icon.drawable);
        assertEquals(mapper.image.uri, icon.uri);
        assertEquals(2, icon.scale, 0);
        List images = adapter.b();
        assertEquals(2, images.size());
        assertEquals(Uri.parse("http://localhost/b.png"), ((au) images.get(1)).uri);

        // One joined string checks nine getters: f() must give 4.5, j() and k() give true and
        // false, and l() the bundle with k set to v.
        assertEquals("headline body action store price 4.5 true false v",
                adapter.a() + " " + adapter.c() + " " + adapter.e() + " " + adapter.g() + " " + adapter.h() + " "
                        + adapter.f() + " " + adapter.j() + " " + adapter.k() + " " + adapter.l().getString("k"));
        assertSame(mapper.video, adapter.m());

        HashMap<String, String> first = new HashMap<>();
        first.put("x", "y");
        // The adapter's c, a and b reach the mapper's b (click), c (track) and a (untrack), so the
        // expected list also fixes that mapping.
        adapter.i();
        adapter.c(b.a(mapper.view));
        adapter.a(b.a(mapper.view));
        adapter.b(b.a(mapper.view));
        adapter.a(b.a(mapper.view), b.a(first), b.a(new HashMap<>()));
        assertEquals("[recordImpression, click true, track true, untrack true, trackViews true y 0]", mapper.calls.toString());
    }

    @Test
    public void absentItemsComeBackAsNull() {
        // Only the optional getters are overridden, to null; the adapter must return null for each
        // instead of wrapping or converting it.
        Mapper empty = new Mapper() {
            public View d() { return null; }
            public com.google.android.gms.ads.formats.a.b l() { return null; }
            public List<com.google.android.gms.ads.formats.a.b> j() { return null; }
            public Source g() { return null; }
        };
        ll adapter = new ll(empty);
        assertNull(adapter.n());
        assertNull(adapter.d());
        assertNull(adapter.b());
        assertNull(adapter.m());
    }
}
