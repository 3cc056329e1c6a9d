/*
 * Adds one footer position after an inner RecyclerView adapter and picks its view from two flags,
 * enabled and failed. Rows before the footer go to the inner adapter unchanged. Binding the
 * loading footer posts a check that calls the listener, which later reports through
 * setLoadMoreEnabled or setLoadFailed; each of these rebinds the footer. into() must run before
 * the first bind, since the posted check uses the stored RecyclerView.
 */
package com.reward.app.core.common.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a list adapter and adds a footer after its rows: the loading view while more can come
 * (showing it asks the listener for more), the end view once load-more is disabled, the failed
 * view after a failed load (a tap on it asks again). A change the inner adapter reports at the
 * position just past its rows refreshes the footer.
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements LoadMoreHelper.LoadMoreController {

    /**
     * These must not match any view type the inner adapter returns, since onCreateViewHolder
     * routes by type.
     */
    private static final int TYPE_LOADING = -1001;
    private static final int TYPE_END = -1002;
    private static final int TYPE_FAILED = -1003;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    /**
     * Layout ids: one must be set for every footer state that can show, as 0 is not a layout.
     */
    private int loadingView;
    private int endView;
    private int failedView;
    /**
     * Starts true, so the first footer bind shows the loading view and asks for the first page,
     * even when the list is empty.
     */
    private boolean enabled = true;
    private boolean failed;
    private LoadMoreHelper.OnLoadMoreListener listener;
    /**
     * Set only in into(); the loading footer's posted check uses it.
     */
    private RecyclerView recyclerView;

    private LoadMoreWrapper(RecyclerView.Adapter<?> inner) {
        this.inner = inner;
        // Rows added or changed, or a change reported just past them (the footer), lay the list out
        // anew from its first shown row: rows added under a lone footer push it down instead of
        // piling up above it.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The wrapper starts observing the adapter at once; set the views and listener, then call
     * into().
     */
    public static LoadMoreWrapper with(RecyclerView.Adapter<?> adapter) {
        return new LoadMoreWrapper(adapter);
    }

    public void setLoadingView(int layout) {
        loadingView = layout;
    }

    public void setLoadEndView(int layout) {
        endView = layout;
    }

    public void setLoadFailedView(int layout) {
        failedView = layout;
    }

    public void setEnabled(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    public void setListener(LoadMoreHelper.OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void into(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Setting the adapter triggers the first layout and so the first footer bind.
        recyclerView.setAdapter(this);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        this.enabled = enabled;
        // The footer sits at inner.getItemCount(), so with 20 rows it is position 20; rebinding it
        // changes its view type.
        notifyItemChanged(footerPosition());
    }

    @Override
    public void setLoadFailed(boolean failed) {
        this.failed = failed;
        // Clearing failed turns the footer back to loading, whose bind asks the listener again.
        notifyItemChanged(footerPosition());
    }

    private int footerPosition() {
        return inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        // Always one more than the inner count: the footer exists even for an empty list, at
        // position 0.
        return inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < footerPosition()) {
            return inner.getItemViewType(position);
        }
        // Disabled wins: a disabled list shows the end view even after a failure. Otherwise a
        // failure shows the failed view, and anything else shows loading.
        return !enabled ? TYPE_END : failed ? TYPE_FAILED : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the three footer types goes to the inner adapter.
        if (viewType != TYPE_LOADING && viewType != TYPE_END && viewType != TYPE_FAILED) {
            return inner.onCreateViewHolder(parent, viewType);
        }
        int layout = viewType == TYPE_LOADING ? loadingView : viewType == TYPE_END ? endView : failedView;
        View footer = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (viewType == TYPE_FAILED) {
            // The tap calls the listener without clearing failed; the listener's
            // setLoadFailed(false) is what turns the footer back to loading.
            footer.setOnClickListener(v -> loadMore());
        }
        // Anonymous, since ViewHolder is abstract and the footer needs no fields.
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < footerPosition()) {
            inner.onBindViewHolder(holder, position);
        } else if (holder.getItemViewType() == TYPE_LOADING) {
            // Asked after the layout pass, since the listener refreshes the footer, and only while
            // the footer is on the screen.
            recyclerView.post(() -> {
                // Checked again after the post, since a flag may have changed in the meantime. For
                // example, if setLoadMoreEnabled(false) ran first, the type is TYPE_END and
                // nothing is asked.
                RecyclerView.ViewHolder footer = recyclerView.findViewHolderForAdapterPosition(footerPosition());
                if (enabled && !failed && footer != null && footer.getItemViewType() == TYPE_LOADING) {
                    loadMore();
                }
            });
        }
    }

    private void loadMore() {
        // With no listener set, the footer stays on loading and nobody is asked.
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }
}
