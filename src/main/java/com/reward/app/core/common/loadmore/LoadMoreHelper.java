/*
 * Holds only the two callback interfaces and cannot be instantiated; LoadMoreWrapper implements
 * the controller side.
 */
package com.reward.app.core.common.loadmore;

/**
 * Load-more contracts: the list asks its listener for more when its footer shows, and the
 * listener tells the list through the controller whether more can come or the last load failed.
 */
public final class LoadMoreHelper {

    private LoadMoreHelper() {
    }

    public interface OnLoadMoreListener {
        /**
         * The listener reports back through the given controller when its load ends.
         */
        void onLoadMore(LoadMoreController controller);
    }

    public interface LoadMoreController {
        void setLoadMoreEnabled(boolean enabled);

        void setLoadFailed(boolean failed);
    }
}
