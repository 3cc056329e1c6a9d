package app.falling;

import com.oblario.coin.cn.common.falling.BaseFallingSurfaceView;

public class FrameTask implements Runnable {
    private final BaseFallingSurfaceView surface;
    public FrameTask(BaseFallingSurfaceView surface){
        this.surface=surface;
    }

    /**
     * Stops the surface's falling listener when one is set. With none, run does nothing.
     */
    @Override
    public void run() {
        if(BaseFallingSurfaceView.getFallingListener(surface)!=null) {
                BaseFallingSurfaceView.getFallingListener(surface).stop();
        }
    }
}
