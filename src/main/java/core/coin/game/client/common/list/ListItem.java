/*
 * Pairs one list row's data with an int view type; both are fixed at construction and only read
 * back afterwards.
 */
package core.coin.game.client.common.list;

/**
 * One row of a list: its data and its view type.
 */
public class ListItem {

    private final Object data;
    private final int viewType;

    public ListItem(Object data, int viewType) {
        this.data = data;
        this.viewType = viewType;
    }

    public Object getData() {
        return data;
    }

    public int getViewType() {
        return viewType;
    }
}
