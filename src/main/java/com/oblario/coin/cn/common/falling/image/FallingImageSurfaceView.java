/*
 * Supplies bitmap items to the base falling view. Each spawn adds a fixed batch of FallingItem
 * objects built from the current bitmap. Each frame draws every unfinished item whose x lies
 * within one bitmap width of the view, translated to its position and faded by its alpha. No run
 * starts and no items spawn while no bitmap is set.
 */
package com.oblario.coin.cn.common.falling.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.falling.Falling;
import app.falling.item.FallingItem;

import com.oblario.coin.cn.common.falling.BaseFallingSurfaceView;

public class FallingImageSurfaceView extends BaseFallingSurfaceView {

    /**
     * Volatile because setBitmap writes it on the caller's thread while spawnItems reads it on the
     * render thread.
     */
    public volatile Bitmap bitmap = null;
    public Paint itemPaint;
    public Matrix matrix;

    public FallingImageSurfaceView(Context context) {
        this(context, null);
    }

    public FallingImageSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FallingImageSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    public void spawnItems(int count) {

        if (bitmap == null) {
            return;
        }
        // Twelve items are added whatever count is; count only goes to each FallingItem's
        // constructor.
        for (int i = 0; i < 12; i++) {
            fallingItems.add(new FallingItem(bitmap, getWidth(), count));
        }
    }

    @Override
    public void startFalling(long duration, int count) {

        if (bitmap == null) {
            return;
        }
        super.startFalling(duration, count);
    }

    @Override
    public boolean drawItems(Canvas canvas) {

        boolean anyAlive = false;

        for (Falling e : fallingItems) {

            // An item of any other type ends the whole frame with false, which makes the base
            // class finish the run.
            if (!(e instanceof FallingItem)) {
                return false;
            }

            FallingItem item = (FallingItem) e;
            if (item.finished) {
                continue;
            }

            // Items more than one bitmap width beyond either edge are skipped. For example, with a
            // 40 px bitmap on a 1080 px view, only x from -40 to 1120 is drawn.
            if (item.x < -item.bitmap.getWidth()) {
                continue;
            }

            if (item.x > getWidth() + item.bitmap.getWidth()) {
                continue;
            }

            // The run continues while at least one item is drawn; skipped and finished items do
            // not count.
            if (!anyAlive) {
                anyAlive = true;
            }

            // The shared matrix is reset before each item so no earlier translation carries over.
            matrix.reset();
            matrix.postTranslate(item.x, item.y);
            itemPaint.setAlpha(item.alpha);
            canvas.drawBitmap(item.bitmap, matrix, itemPaint);
        }
        return anyAlive;
    }

    public final void initPaints() {
        itemPaint = new Paint();
        matrix = new Matrix();
        itemPaint.setAntiAlias(true);
        itemPaint.setStyle(Paint.Style.FILL);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
