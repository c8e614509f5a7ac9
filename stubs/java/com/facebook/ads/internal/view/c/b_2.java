// Stand-in for the Facebook Audience Network SDK's debug overlay (view.c.b_2): a drawable that
// writes the ad's package and details over the ad while it is shown.
package com.facebook.ads.internal.view.c;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public final class b_2 extends Drawable {
    private final List<String> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String packageName = "";
    private boolean shown;

    public b_2() {
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
    }

    /** Adds a line of detail. */
    public void a(String line) {
        lines.add(line);
        invalidateSelf();
    }

    public void b(String name) {
        packageName = name;
        invalidateSelf();
    }

    public boolean a() {
        return shown;
    }

    public void a(boolean show) {
        shown = show;
        invalidateSelf();
    }

    /** Hides the overlay and forgets its details. */
    public void b() {
        shown = false;
        lines.clear();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!shown) {
            return;
        }
        float y = paint.getTextSize();
        canvas.drawText(packageName, 8, y, paint);
        for (String line : lines) {
            y += paint.getTextSize();
            canvas.drawText(String.valueOf(line), 8, y, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
