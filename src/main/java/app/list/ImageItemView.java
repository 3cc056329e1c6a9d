/*
 * A list row showing a fixed image layout inflated in the constructor; its bind step returns early
 * when no item or data is present.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.list.BaseItemView;

public class ImageItemView extends BaseItemView {

  public ImageItemView(Context context) {
    super(context);

    LayoutInflater.from(context).inflate(R.layout.debug_list_image_item_layout, this);

  }

  @Override
  public void bindItem() {
    if (item == null || item.getData() == null) {
      return;
    }

  }
}
