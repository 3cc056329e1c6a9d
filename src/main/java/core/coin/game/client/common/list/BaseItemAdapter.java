/*
 * A RecyclerView adapter that owns its own list of ListItems and leaves row views to subclasses.
 * Each item gives its view type, which goes to createItemView. The holder then binds the item by
 * casting the view to Bindable. setItems replaces everything, while addItems appends and reports
 * only the inserted range to any observer.
 */
package core.coin.game.client.common.list;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.oblario.coin.cn.common.list.BaseItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over ListItems; subclasses build the row view for each view type.
 */
public abstract class BaseItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Holds copies of the items it is given, so changing a caller's list afterwards has no effect
     * here.
     */
    private final List<ListItem> items = new ArrayList<>();

    /**
     * The returned view must implement ItemViewHolder.Bindable, or binding fails with a
     * ClassCastException.
     */
    public abstract BaseItemView createItemView(ViewGroup parent, int viewType);

    public void setItems(List<ListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<ListItem> items) {
        // Taken before adding: with 10 items and 5 new ones, the insertion is reported at 10 for
        // 5.
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemView view = createItemView(parent, viewType);
        // Full width and its own height, replacing whatever parameters the view had.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
