/*
 * Maps a list view type to a new row view on every call. Any type other than 2 or 3, negative ones
 * included, falls back to the text row.
 */
package app.list;

import android.content.Context;

import com.oblario.coin.cn.common.list.BaseItemView;

/**
 * Builds the debug list's row view for a view type: 2 a spacer, 3 an image row, any other a text
 * row.
 */
public class ItemViewFactory {

    public static BaseItemView create(Context context, int viewType) {
        switch (viewType) {
            case 2:
                return new EmptyItemView(context);
            case 3:
                return new ImageItemView(context);
            default:
                return new TextItemView(context);
        }
    }
}
