/*
 * A list row that acts as a blank spacer: on bind it reads a height from the item's data and
 * applies it to the inflated empty view.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.list.BaseItemView;

public class EmptyItemView extends BaseItemView {

  public EmptyItemView(Context context) {
    super(context);

    LayoutInflater.from(context).inflate(R.layout.debug_empty_item_view, this);

    initViews();
  }

  public final void initViews() {
    emptyView = findViewById(R.id.empty_view);
  }

  public View emptyView;
  public int height;

  @Override
  public void bindItem() {
    if (item == null || item.getData() == null) {
      return;
    }

    // Data is expected to hold the height in pixels as an int, and the params cast assumes
    // empty_view sits in a RelativeLayout.
    height = (int) item.getData();
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
    params.height = height;
    emptyView.setLayoutParams(params);
  }
}
