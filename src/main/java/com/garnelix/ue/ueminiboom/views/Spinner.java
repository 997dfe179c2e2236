package com.garnelix.ue.ueminiboom.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.garnelix.ue.ueminiboom.R;

/**
 * Spinner image view
 */
public class Spinner extends View {

    /**
     * bitmap
     */
    Bitmap bmp;

    /**
     * target width and height of the scaled bitmap
     */
    float targetWH;

    /**
     * X axe scaling factor
     */
    float scaleX;

    /**
     * Y axe scaling factor
     */
    float scaleY;

    /**
     * matrix for changing and scaling bitmap
     */
    Matrix matrix = new Matrix();

    /**
     * repeatable runnable for scheduling redraw action
     */
    Runnable redrawer = new Runnable() {
        @Override
        public void run() {
            // Hidden views skip invalidate, so onDraw is not called and the redraw chain stops
            // until the view is drawn again.
            if (getVisibility() == View.VISIBLE) {
                invalidate();
            }
        }
    };

    /**
     * Handler for planning new redraw
     */
    Handler hand = new Handler();

    /**
     * bitmap without scale
     */
    Bitmap bmpOrigin;

    /**
     * rotation counter
     */
    int counter;

    /**
     * Constructor 1 of 2
     */
    public Spinner(final Context ctx, final AttributeSet attrs) {
        super(ctx, attrs);
        bmpOrigin = BitmapFactory.decodeResource(getResources(), R.drawable.scan_gradient);
    }

    /**
     * Constructor 2 of 2
     */
    public Spinner(final Context ctx) {
        super(ctx);
        bmpOrigin = BitmapFactory.decodeResource(getResources(), R.drawable.scan_gradient);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The bitmap is always scaled to this fixed dimension, whatever size the view measures to.
        targetWH = getResources().getDimension(R.dimen.wizard_spinner_width_height);
        scaleX = targetWH / bmpOrigin.getWidth();
        scaleY = targetWH / bmpOrigin.getHeight();
        matrix.setScale(scaleX, scaleY);
        // onMeasure may run many times, so the previous scaled copy is recycled before a new one
        // replaces it; an identity scale gives the original itself, which is kept.
        if (bmp != null && bmp != bmpOrigin && !bmp.isRecycled()) {
            bmp.recycle();
        }
        bmp = Bitmap.createBitmap(bmpOrigin, 0, 0, bmpOrigin.getWidth(), bmpOrigin.getHeight(), matrix, true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        matrix.reset();
        // Rotates 3 degrees per frame; at about 50 ms per frame one turn takes 120 frames, about 6
        // seconds.
        float angle = counter * 3;
        matrix.setRotate(angle, bmp.getWidth() / 2.0f, bmp.getHeight() / 2.0f);
        int vmove = 0;
        // When the view is shorter than the bitmap, the image is shifted up so its bottom edge
        // aligns with the view's bottom.
        if (getHeight() < targetWH) {
            vmove = getHeight() - bmp.getHeight();
        }
        matrix.postTranslate(0.0f, vmove);
        counter++;
        canvas.drawBitmap(bmp, matrix, null);
        // Each draw schedules the next one, so the animation continues while the view keeps being
        // drawn.
        hand.postDelayed(redrawer, 50L);
    }
}
