/*
 * Stand-in for the mini equalizer library, which no registry here serves: a few bars whose
 * heights move while it animates.
 */
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws three bars in a fixed green that step every 120 ms while animating. Unlike the library,
 * this stub reads no foregroundColor or animDuration from the XML attributes.
 */
public class EqualizerView extends View {

    private static final int BARS = 3;

    private final Paint paint = new Paint();

    private boolean animating;

    private int step;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step++;
            invalidate();
            postDelayed(this, 120);
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF81C784);
    }

    public void animateBars() {
        animating = true;
        removeCallbacks(tick);
        post(tick);
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(tick);
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float level = animating ? 0.2f + 0.8f * (float) Math.abs(Math.sin(step * 0.6 + i * 1.7)) : 0.2f;
            canvas.drawRect(i * 2 * width, getHeight() * (1 - level), (i * 2 + 1) * width, getHeight(), paint);
        }
    }
}
