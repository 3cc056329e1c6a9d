package app.falling;

import com.oblario.coin.cn.common.falling.BaseFallingSurfaceView;

public class FrameTask implements Runnable {
    private final BaseFallingSurfaceView surface;
    public FrameTask(BaseFallingSurfaceView surface){
        this.surface=surface;
    }

    /**
     * Tells the surface's falling listener that the run is complete when one is set. With none, run does nothing.
     */
    @Override
    public void run() {
        if(BaseFallingSurfaceView.getFallingListener(surface)!=null) {
                BaseFallingSurfaceView.getFallingListener(surface).onComplete();
        }
    }
}
