/*
 * Store row for one pig level. bindItem draws the item and decides whether the buy button is
 * locked, unaffordable or active. The click listener, set once in initViews, makes the purchase
 * through the adapter's StoreActions and acts on whatever PigItem was last bound into selectedPig.
 * Buying changes the balances and possibly the price, then notifyDataSetChanged rebinds every row
 * so affordability is worked out again.
 */
package app.store;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import app.config.PigConfigManager;
import app.api.ApiClient;
import app.network.call.Callback;
import app.util.NumberFormatter;
import app.list.LocalDataManager;

import app.events.EventBus;
import common.utils.android.ToastUtil;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.http.api.bean.BuyPigByCoinBean;
import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.views.OutlineTextView;

public class PigItemView extends BaseItemView {


    public AppCompatImageView avatarImage;
    public AppCompatTextView levelText;
    public AppCompatTextView nameText;
    public ConstraintLayout buyButton;
    public AppCompatImageView priceIcon;
    public AppCompatImageView lockIcon;
    public OutlineTextView priceText;

    /**
     * Only bindItem sets this, and the click listener reads it, so a tap relies on a bind having
     * happened first.
     */
    public PigItem selectedPig;

    public StoreAdapter adapter;

    @Override
    public void bindItem() {
        if (item != null && item.getData() != null) {
            if (item.getData() instanceof PigItem) {
                this.selectedPig = (PigItem) item.getData();
                avatarImage.setImageResource(selectedPig.iconRes);
                levelText.setText(getResources().getString(R.string.level_x, selectedPig.level));
                nameText.setText(selectedPig.name);
                // A highlighted item is dimmed with a gray filter. Clearing the filter otherwise
                // matters because row views are recycled between items.
                if (selectedPig.highlighted) {
                    avatarImage.setColorFilter(0xFF7E7E7E, PorterDuff.Mode.SRC_ATOP);
                } else {
                    avatarImage.clearColorFilter();
                }
                // Type 2 compares the price with diamonds and type 1 compares it with coins; any
                // other type stays buyable. For example, a price of 300 with 250 diamonds gives
                // canBuy false.
                boolean canBuy = true;
                if (selectedPig.priceType == 2) {
                    if (selectedPig.price > adapter.getActions().getDiamonds()) {
                        canBuy = false;
                    }
                } else if (selectedPig.priceType == 1) {
                    if (  selectedPig.price > adapter.getActions().getCoins()) {
                        canBuy = false;
                    }
                }
                // highlighted is passed as disabled and canBuy as enabled, so a lock takes
                // precedence over affordability.
                updateBuyButton(selectedPig.priceType, selectedPig.getPriceText(), selectedPig.highlighted, canBuy);
            }
        }
    }

    /**
     * There are three looks. Disabled shows only the lock on a gray button and returns early.
     * Otherwise the price shows in gray when not enabled, or in yellow for type 1 and blue for
     * type 2 when enabled. Other price types leave the icon and stroke as they were. Clickability
     * is set on every path.
     */
    public final void updateBuyButton(int priceType, String price, boolean disabled, boolean enabled) {
        if (disabled) {
            buyButton.setBackgroundResource(R.drawable.store_pig_list_button_background_gray);
            priceIcon.setVisibility(GONE);
            priceText.setVisibility(GONE);
            lockIcon.setVisibility(VISIBLE);
            buyButton.setClickable(false);
            return;
        }
        priceIcon.setVisibility(VISIBLE);
        priceText.setVisibility(VISIBLE);
        lockIcon.setVisibility(GONE);
        priceText.setText(price);
        if (!enabled) {
            buyButton.setClickable(false);
            buyButton.setBackgroundResource(R.drawable.store_pig_list_button_background_gray);
            priceText.setStrokeColor(0xFF8E8E8E);
            switch (priceType) {
                case 1:
                    priceIcon.setImageResource(R.drawable.store_pig_list_item_coin_gray);
                    break;
                case 2:
                    priceIcon.setImageResource(R.drawable.store_pig_list_item_diamond_gray);
                    break;
            }
        } else {
            buyButton.setClickable(true);
            switch (priceType) {
                case 1:
                    buyButton.setBackgroundResource(R.drawable.store_pig_list_button_background_yellow);
                    priceIcon.setImageResource(R.drawable.store_pig_list_item_coin_yellow);
                    priceText.setStrokeColor(0xFF934105);
                    break;
                case 2:
                    buyButton.setBackgroundResource(R.drawable.store_pig_list_button_background_blue);
                    priceIcon.setImageResource(R.drawable.store_pig_list_item_diamond_blue);
                    priceText.setStrokeColor(0xFF0B61AA);
                    break;
            }
        }
    }

    public PigItemView(Context context, StoreAdapter adapter) {
        super(context);
        this.adapter = adapter;
        LayoutInflater.from(context).inflate(R.layout.item_store_pig_list, this);
        initViews();
    }

    public final void initViews() {
        avatarImage = findViewById(R.id.pig_avatar_image_view);
        levelText = findViewById(R.id.pig_level_text_view);
        nameText = findViewById(R.id.pig_name_text_view);
        buyButton = findViewById(R.id.buy_button);
        priceIcon = findViewById(R.id.price_type_icon_image_view);
        lockIcon = findViewById(R.id.lock_icon);
        priceText = findViewById(R.id.price_text_view);
        // The stroke width is fixed once here; binding only changes the stroke color.
        priceText.setStrokeWidth(6);
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When every slot is taken, nothing is bought: the task count for id 3 is
                // incremented, a toast explains why, and the handler returns.
                if (adapter.getActions().isSlotsFull()) {
                    LocalDataManager.getInstance().incrementTaskFinishTimes(3);
                    ToastUtil.show("没有空位置了，请回收或者合成后再购买");
                    return;
                }
                // 生成狗狗，花费等价值
                if (selectedPig.priceType == 2) {
                    // For type 2, the price is passed to addDiamonds, then multiplied by the
                    // item's multiplier and saved for that level through putPrice. For example, a
                    // price of 100 with a multiplier of 1.5 becomes 150.
                    adapter.getActions().addDiamonds(selectedPig.price);
                    selectedPig.price *= selectedPig.priceMultiplier;
                    PigConfigManager.getInstance().putPrice(selectedPig.level, selectedPig.price);
                }else {
                    // 上报金币狗狗的购买
                    adapter.getActions().setCoins(adapter.getActions().getCoins() - selectedPig.price);
                    // Copied into a final local so the failure log names the level that was bought
                    // when the tap happened.
                    final int level = selectedPig.level;
                    ApiClient.getInstance().buyPigByCoin(selectedPig.level, new Callback<BuyPigByCoinBean>() {
                        @Override
                        public void onSuccess(BuyPigByCoinBean data) {
                        }

                        @Override
                        public void onFailure(String error) {
                            // A failed report is only logged; the local coin deduction stays in
                            // place.
                            Log.e("FHHHH", "上报金币购买失败 ， 购买 level=" + level + "的狗");
                        }
                    });
                    ToastUtil.show("购买成功！花费" + selectedPig.getPriceText()
                            + "金币  剩余" + NumberFormatter.formatNumber(adapter.getActions().getCoins())
                            +"金币  " + NumberFormatter.formatNumber(adapter.getActions().getDiamonds())+" pig value");
                }
                // Runs for both price types. The pig is added, all rows are rebound with the new
                // balances and price, the task count for id 1 is incremented, and the price-change
                // event is posted.
                adapter.getActions().addPig(selectedPig.level);
                adapter.notifyDataSetChanged();
                LocalDataManager.getInstance().incrementTaskFinishTimes(1);
                EventBus.post("best_pig_price_changed");
            }
        });
    }


}
