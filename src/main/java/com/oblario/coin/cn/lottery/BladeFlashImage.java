/*
 * Draws a translucent bitmap band that sweeps across the image, driven from outside by a 0-to-1
 * progress value. The software layer is needed because the paint's SRC_ATOP mode draws the band
 * only over pixels the image has already drawn. A flashTranslate below zero means no band is
 * drawn, so nothing shows until setFlashLightTranslate is first called. The view hides itself when
 * created, so callers must make it visible again.
 */
package com.oblario.coin.cn.lottery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import common.utils.android.BitmapUtil;
import common.utils.android.DensityUtil;

import com.crazystone.red.coin.cn.R;

/**
 * 图片的白色扫描动画
 */
public class BladeFlashImage extends AppCompatImageView {

    public Paint flashPaint;

    public Rect flashBounds = new Rect();

    public Bitmap flashBitmap;

    /**
     * A value of -1 means no band is drawn; values from 0 to 1 give the sweep progress.
     */
    public float flashTranslate = -1;

    /**
     * Stays 0 until the first setFlashLightTranslate call.
     */
    public int travelDistance;

    public int flashWidth;

    public BladeFlashImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();

        // Skipped in the layout editor so the preview still shows the image.
        if (!isInEditMode() && getVisibility() == View.VISIBLE) {
            //初始化之前设置为不可见的
            setVisibility(View.INVISIBLE);
        }

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        flashPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The starting alpha 0x4C (76) equals what setFlashLightAlpha(0.3f) produces.
        flashPaint.setAlpha(0x4C);
        flashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        flashBitmap = BitmapUtil.decodeResource(res, R.drawable.cash_center_flash_light);
        flashWidth = DensityUtil.dpToPx(50.0F);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        if (flashTranslate >= 0) {
            drawFlashLight(canvas);
        }
    }

    /**
     * 绘制扫光效果
     */
    public final void drawFlashLight(Canvas canvas) {
        // The band's right edge moves from 0 to travelDistance. For example, with width 300 and
        // flashWidth 150, travelDistance is 450, and progress 0.5 gives x = 225 and bounds
        // 75..225. At 0 the band sits fully off the left edge, and at 1 it sits just past the
        // right edge.
        int x = (int) (flashTranslate * travelDistance);
        flashBounds.set(x - flashWidth, 0, x, getHeight());
        canvas.drawBitmap(flashBitmap, null, flashBounds, flashPaint);
    }

    /**
     * 设置扫光的动画
     */
    public void setFlashLightTranslate(float flashTranslate) {
        // Computed from the width at the first call and then kept for every later call.
        if (travelDistance == 0) {
            travelDistance = getWidth() + flashWidth;
        }
        this.flashTranslate = flashTranslate;
        invalidate();
    }

    /**
     * 设置扫光的透明度
     */
    public void setFlashLightAlpha(float alpha) {
        // Maps 0..1 onto 0..255.
        flashPaint.setAlpha((int) (alpha * 0xFF));
        invalidate();
    }
}
