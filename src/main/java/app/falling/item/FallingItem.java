/*
 * One falling bitmap that drops at a randomized pixel speed, fades over the lower half of the
 * area, and respawns above the top until stop is called. After that it sets finished once it
 * leaves the bottom.
 */
package app.falling.item;

import android.graphics.Bitmap;

import common.utils.android.DensityUtil;
import app.falling.Falling;

import java.util.Random;

public class FallingItem implements Falling {

    public float x;
    public float y;
    private Random random;
    public Bitmap bitmap;
    public int alpha;
    private float speed;
    private boolean stopping;
    public boolean finished;

    public FallingItem(Bitmap bitmap, int width, float speed) {
        this.bitmap = bitmap;
        this.random = new Random();
        /* 停止且完成标志 */
        stopping = false;
        finished = false;
        /* 初始化坐标 */
        x = randomX(width);
        // Starts one bitmap height above the top, fully off screen.
        y = -bitmap.getHeight();
        /* 透明度 */
        alpha = 0xFF;
        /* 速度 */
        this.speed = DensityUtil.dpToPx(speed * (random.nextFloat() + 1));
    }

    @Override
    public void update(int width, int height) {
        y += speed;
        final float half = height / 2f;
        if (y > half) {
            // Fades linearly from 255 at mid-height to 0 at the bottom; with height 1000, y 750
            // gives 255*(1-0.5) = 127. height/2 is integer division.
            alpha = (int) (0xFF * (1 - (y / (height / 2) - 1)));
        }
        if (y > height) {
            x = randomX(width);
            alpha = 0xFF;
            // Once stopping, finished is set instead of respawning.
            if (!stopping) {
                y = -bitmap.getHeight();
            } else {
                finished = true;
            }
        }
    }

    @Override
    public void stop() {
        stopping = true;
    }

    /**
     * 随机起始横坐标，可能部分位于左边界之外
     */
    private float randomX(int width) {
        final int bitmapWidth = bitmap.getWidth();
        final int targetWidth = width + bitmap.getWidth();
        final float randomNumber = random.nextFloat() * targetWidth;
        // Covers [-bitmapWidth, width); with width 100 and bitmap 20, a draw of 10 yields -10 and
        // 50 yields 30.
        return randomNumber < bitmapWidth ? 0 - randomNumber : randomNumber - bitmapWidth;
    }
}
