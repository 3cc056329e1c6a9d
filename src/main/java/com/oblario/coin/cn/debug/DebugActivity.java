/*
 * Debug screen that shows a fixed list in a vertical RecyclerView: createItems builds the list,
 * onCreate attaches a DebugItemAdapter and hands it the list. SpacingDecoration gives vertical
 * gaps to ImageItemView rows only.
 */
package com.oblario.coin.cn.debug;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import core.coin.game.client.common.list.ListItem;
import app.list.DebugItemAdapter;
import app.list.ImageItemView;
import app.list.ItemData;
import app.base.BaseActivity;
import common.utils.android.DensityUtil;

import com.crazystone.red.coin.cn.R;

import java.util.ArrayList;
import java.util.List;

public class DebugActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public DebugItemAdapter adapter;
    public List<ListItem> items;

    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Both offsets start at zero, so any view that is not an ImageItemView gets no
            // spacing; ImageItemView rows get 20 px above and 100 px below.
            outRect.top = 0;
            outRect.bottom = 0;
            if (view instanceof ImageItemView) {
                outRect.bottom = 100;
                outRect.top = 20;
            }
        }
    }

    public final List<ListItem> createItems(){
        List<ListItem> list = new ArrayList<>();

        // The list opens with one ListItem built from 100 dp converted to pixels and the int 2.
        list.add(new ListItem(DensityUtil.dpToPx(100.0F), 2));

        // Values 0 to 19 go before the empty-string item and 20 to 49 after it, giving 1 + 20 + 1
        // + 30 = 52 items.
        for (int i = 0; i < 20; i++) {
            final ItemData data = new ItemData();
            data.setText("data - ");
            data.setValue(i);
            list.add(new ListItem(data, 0));
        }

        // This ListItem holds an empty string and the int 3, and sits right after the item with
        // value 19.
        list.add(new ListItem("", 3));

        for (int i = 20; i < 50; i++) {
            final ItemData data = new ItemData();
            data.setText("data - ");
            data.setValue(i);
            list.add(new ListItem(data, 0));
        }

        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug);

        recyclerView = findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new SpacingDecoration());

        adapter = new DebugItemAdapter();

        recyclerView.setAdapter(adapter);

        // The list is built after the adapter is attached and is kept in the items field as well
        // as passed to setItems.
        items = createItems();

        adapter.setItems(items);
    }
}
