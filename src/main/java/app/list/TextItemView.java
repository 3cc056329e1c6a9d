/*
 * A list row that shows an ItemData's text and value joined by three dashes in a title view; a
 * long press on its image shows a fixed toast message.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.list.BaseItemView;

public class TextItemView extends BaseItemView {

  public TextItemView(Context context) {
    super(context);

    LayoutInflater.from(context).inflate(R.layout.debug_list_normal_item_view, this);

    initViews();
  }


  public final void initViews() {
    titleText = findViewById(R.id.text);

    findViewById(R.id.image_view).setOnLongClickListener(new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        Toast.makeText(getContext(), "fjakjdfkla", Toast.LENGTH_LONG).show();
        // Returning true consumes the long press, so no click follows it.
        return true;
      }
    });
  }

  public TextView titleText;
  public ItemData itemData;

  @Override
  public void bindItem() {
    // Rows whose data is missing or not an ItemData are skipped; text Gold with value 3 displays
    // as Gold---3.
    if (item == null || item.getData() == null || !(item.getData() instanceof ItemData)) {
      return;
    }

    itemData = (ItemData) item.getData();
    titleText.setText(itemData.getText() + "---" + itemData.getValue());

  }
}
