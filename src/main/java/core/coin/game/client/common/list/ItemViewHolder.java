/*
 * A holder whose item view does its own binding: bind passes the item to the view through
 * Bindable, and the holder keeps no state.
 */
package core.coin.game.client.common.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    /** A row view that shows one item. */
    public interface Bindable {
        void setItem(ListItem item);
    }

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(ListItem item) {
        ((Bindable) itemView).setItem(item);
    }
}
