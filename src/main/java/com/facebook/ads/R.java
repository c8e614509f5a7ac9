package com.facebook.ads;

import android.content.Context;

import com.google.android.exoplayer2.g_2;

public class R implements g_2.a_2 {

    private final com.facebook.ads.internal.c.i a;

    private final com.facebook.ads.internal.c.h b;

    public R(Context context, String placementId) {
        a = new com.facebook.ads.internal.c.i(
                context.getApplicationContext(), placementId, this);
        b = new com.facebook.ads.internal.c.h(a);
    }


    public void a() {
        b.a(this, null, true);
    }

    public boolean b() {
        return b.g();
    }

    public boolean c() {
        return a(-1);
    }

    /**
     * The argument is not used; -1 is always passed on.
     */
    public boolean a(int delay) {
        return b.a(this, -1);
    }

    public void a(l adListener) {
        a.c = adListener;
    }

    public void d() {
        b.d();
    }

    public boolean e() {
        return b.f();
    }


    @Override
    protected void finalize() {
        b.e();
    }

    public static final class styleable {
        private styleable() {
        }
    }

    public static final class style {
        private style() {
        }
    }

    public static final class string {
        private string() {
        }
    }

    public static final class layout {
        private layout() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class id {
        private id() {
        }
    }

    public static final class drawable {
        private drawable() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class bool {
        private bool() {
        }
    }

    public static final class attr {
        private attr() {
        }
    }
}
