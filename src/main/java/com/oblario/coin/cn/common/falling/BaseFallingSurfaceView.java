/*
 * Runs a falling-item animation on a transparent surface placed on top, drawing every frame on a
 * dedicated HandlerThread. surfaceCreated starts that thread and its handler and marks the surface
 * ready. scheduleFalling, gated by canStart, posts a spawn step and the self-reposting frameTask
 * to the handler, and can also post a delayed clearTask that stops the items. Each frame updates
 * every item, wipes the canvas and lets the subclass draw; frames repeat while drawing reports
 * something left, then the items are dropped and the finish listener runs on the main thread.
 * surfaceDestroyed drops all queued work, the handler and the thread, and the shared lock guards
 * handler access across threads.
 */
package com.oblario.coin.cn.common.falling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.falling.Falling;
import app.falling.FinishListener;
import app.falling.FrameTask;

import app.util.HandlerHub;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFallingSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. While it is false, tryDrawFrame draws
     * nothing and canStart refuses a run.
     */
    public boolean surfaceReady;
    /**
     * Volatile because scheduleFalling writes it on the caller's thread while frameTask reads it
     * on the render thread. When it is true, frameTask returns without updating, drawing or
     * reposting.
     */
    public volatile boolean stopped = false;
    /**
     * True from scheduleFalling until clearTask runs or the surface is destroyed. While it is
     * true, canStart refuses a new run.
     */
    public boolean pending = false;
    /**
     * Uses the CLEAR transfer mode, so drawPaint at the start of each frame wipes the surface to
     * transparent before items are drawn.
     */
    public Paint paint;
    public FinishListener fallingListener;

    public List<Falling> fallingItems;
    /**
     * Bound to renderThread's looper. It is created in surfaceCreated and set to null under lock
     * in surfaceDestroyed.
     */
    public Handler handler;
    /**
     * Guards the handler field between the calling thread, the render thread and the surface
     * callbacks.
     */
    public final Object lock = new Object();
    public HandlerThread renderThread;

    public BaseFallingSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFallingSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Runnable runnable = () -> {
            clearItems();
            tryDrawFrame();
            HandlerHub.getInstance().getMainHandler().post(new FrameTask(this));
        };
        initView();
    }

    public final void initView() {
        // Placing the surface above the window, together with the transparent format set below,
        // lets the animation overlay the views beneath it.
        setZOrderOnTop(true);
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        fallingItems = new ArrayList<>();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
    }

    public abstract void spawnItems(int count);

    /**
     * 开始掉落
     *
     * @param duration 持续时长ms
     */
    public void startFalling(long duration, int count) {
        scheduleFalling(true, duration, count);
    }

    /**
     * Removes any queued clearTask and frameTask first, so only one of each stays queued. It then
     * posts, in order, the spawn of burstCount items and the first frame. When repeat is true,
     * clearTask is posted to run after duration ms. When repeat is false, no clearTask is posted,
     * so pending stays true until the surface is destroyed.
     */
    public final void scheduleFalling(final boolean repeat, final long duration, final int burstCount) {
        if (!canStart()) {
            return;
        }
        // Set before anything is posted, so a second call is refused by canStart even before the
        // first frame runs.
        pending = true;
        stopped = false;

        synchronized (lock) {
            handler.removeCallbacks(clearTask);
            if (repeat) {
                handler.postDelayed(clearTask, duration);
            }

            handler.removeCallbacks(frameTask);
            //保证spawn和update都在同一个thread
            handler.post(() -> spawnItems(burstCount));
            handler.post(frameTask);
        }
    }

    /**
     * Runs on the render thread. It reads the width and height on every frame, so items are
     * updated against the view's current size.
     */
    public Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            for (Falling item : fallingItems) {
                item.update(getWidth(), getHeight());
            }

            if (tryDrawFrame()) {
                //继续下一帧
                synchronized (lock) {
                    // The handler is null once surfaceDestroyed has run, so the loop stops here
                    // without reposting.
                    if (handler != null) {
                        handler.post(this);
                    }
                }
            } else {
                // Reached when drawItems found nothing left to draw, or when no frame could be
                // drawn because the surface was not ready, the view was hidden or no canvas could
                // be locked.
                clearItems();
                HandlerHub.getInstance().getMainHandler().post(() -> {
                    if (fallingListener != null) {
                        fallingListener.onComplete();
                    }
                });
            }
        }
    };

    /**
     * Runs duration ms after the run is scheduled. It releases pending so a new run may start and
     * calls stop on every item, while frames keep going until tryDrawFrame returns false.
     */
    public Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            pending = false;
            for (Falling item : fallingItems) {
                item.stop();
            }
        }
    };

    public abstract boolean drawItems(Canvas canvas);

    /**
     * A ready surface also means the handler exists, because surfaceCreated sets the handler
     * before surfaceReady.
     */
    public boolean canStart() {
        return surfaceReady && !pending;
    }

    public boolean isPending() {
        return pending;
    }

    public final void clearItems() {
        fallingItems.clear();
    }

    /**
     * Returns true only when a canvas was locked and drawItems reported something still drawing.
     * An empty item list still clears the surface but returns false.
     */
    public final boolean tryDrawFrame() {
        if (!surfaceReady) {
            return false;
        }

        if (getVisibility() != VISIBLE) {
            return false;
        }

        SurfaceHolder holder = getHolder();

        if (holder == null || holder.isCreating()) {
            return false;
        }

        Canvas canvas;
        try {
            canvas = holder.lockCanvas();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (canvas == null) {
            return false;
        }

        canvas.drawPaint(paint);

        boolean finish = false;
        if (!fallingItems.isEmpty()) {
            finish = drawItems(canvas);
        }

        try {
            // The canvas is posted even when nothing was drawn, so the cleared frame shows on
            // screen.
            holder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finish;
    }

    public static FinishListener getFallingListener(BaseFallingSurfaceView surface) {
        return surface.fallingListener;
    }

    public void setFallingListener(FinishListener fallingListener) {
        this.fallingListener = fallingListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The thread is created at most once per surface lifetime. surfaceDestroyed sets it to
        // null, so the next surfaceCreated starts a fresh one.
        if (renderThread == null) {
            renderThread = new HandlerThread("FallingSurfaceView");
            renderThread.start();
            handler = new Handler(renderThread.getLooper());
        }

        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The run ends with the surface; the next surface may start a new one.
        pending = false;
        synchronized (lock) {
            if (handler != null) {
                //这里一定要全部清除
                handler.removeCallbacksAndMessages(null);
                // The items are cleared on the render thread, after any frame it is drawing.
                handler.post(this::clearItems);
                handler = null;
            }
        }
        // The handler is already dropped under the lock, so no new post targets this looper after
        // quit; quitting safely still runs the clearing posted above.
        if (renderThread != null) {
            renderThread.quitSafely();
            renderThread = null;
        }
    }
}
