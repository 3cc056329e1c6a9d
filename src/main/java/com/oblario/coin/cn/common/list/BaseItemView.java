/*
 * Base row view for a list: setItem skips null items and items whose getData is null, then stores
 * the item and calls the subclass's bindItem, so bindItem can rely on item and its data being
 * present.
 */
package com.oblario.coin.cn.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import core.coin.game.client.common.list.ItemViewHolder;
import core.coin.game.client.common.list.ListItem;

public abstract class BaseItemView extends RelativeLayout implements ItemViewHolder.Bindable {

    public ListItem item;

    public BaseItemView(Context context) {
        this(context, null);
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItem(ListItem item) {
        // Items without data are ignored.
        if (item == null || (item.getData() == null)) {
            return;
        }
        // The field is assigned before bindItem runs, so the subclass binds the new item, not the
        // previous one.
        this.item = item;
        bindItem();
    }

    public abstract void bindItem();
}
