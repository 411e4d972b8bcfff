/*
 * A custom view that draws a white stroked arc of 270 degrees. While spinning, it moves the arc's
 * start angle on every frame. spin and stopSpinning only flip the flag and request a redraw.
 */
package com.zalbezo.gp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arc that turns on the login dialog while a sign-in call is under way.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, converted to pixels with the screen density; at density 3 that is 12
        // px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by a full stroke width so that the stroke, which is centred on the
        // oval's edge, stays inside the view.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (spinning) {
            // The angle moves 12 degrees per frame and wraps at 360. Each draw schedules the next
            // one, so stopping simply ends the chain at the last angle.
            angle = (angle + 12) % 360;
            postInvalidateOnAnimation();
        }
    }
}
