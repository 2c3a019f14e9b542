/*
 * Draws a filled, anti-aliased circle centred in the drawable's bounds. Its diameter is the
 * shorter side, so wide or tall bounds still give a circle and not an oval. Colour, alpha and
 * colour filter all go to one Paint. Each change calls invalidateSelf so that the host view
 * redraws.
 */
package io.appstat.sdk.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled circle behind the round close button: translucent white by default, for the dark ad
 * views.
 */
public class ButtonBackground extends Drawable {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ButtonBackground(Context context) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#40FFFFFF"));
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For bounds from (0,0) to (120,80), the centre is (60,40) and the radius is min(120,80)/2
        // = 40.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always TRANSLUCENT, since the area outside the circle is left untouched and the default
        // colour is only partly opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
