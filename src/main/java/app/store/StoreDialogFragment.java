/*
 * Full-screen store dialog listing every pig level from 1 up to the configured maximum grade. show
 * refuses to run until setActionHelper has supplied the StoreActions. buildStoreItems uses those
 * actions for the slot count, and the adapter uses them for balances and purchases. Items are
 * built once, when the view is created.
 */
package app.store;

import android.support.v4.app.FragmentManager;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.FullScreenDialog;
import core.coin.game.client.common.list.ListItem;
import app.config.PigConfigManager;
import app.config.PigLevel;
import app.util.NumberFormatter;

import common.utils.android.ToastUtil;

import com.crazystone.red.coin.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Store list of pig levels. Call setActionHelper before show.
 */
public class StoreDialogFragment extends FullScreenDialog {

    /**
     * Creates the dialog, passes it to showReplacing with a fixed tag, and returns it.
     */
    public static StoreDialogFragment newInstance(FragmentManager fm) {
        StoreDialogFragment dialog = new StoreDialogFragment();
        showReplacing(dialog, fm, "StoreDialogFragment");
        return dialog;
    }


    public List<ListItem> buildStoreItems() {
        ArrayList<ListItem> items = new ArrayList<>();
        for (int i = 1; i <= PigConfigManager.getInstance().getMaxGrade(); i++) {
            PigLevel pigLevel = PigConfigManager.getInstance().getPigLevel(i);

            boolean locked;
            // With four or fewer slots, only level 1 is unlocked. With more slots, every level
            // above the slot count minus three is locked. For example, 8 slots unlock levels 1 to
            // 5 and lock level 6 and up.
            if (actionHelper.getSlotCount() <= 4 ? i != 1 : i > actionHelper.getSlotCount() - 3) {
                locked = true;
            } else {
                locked = false;
            }

            double price = pigLevel.getCoinPrice();
            Log.e("FHHHH",  locked ? ("等级" + i + " 狗" + " 锁住不让买") : ("等级" + i + " 狗" + " 价值" + price + "2 increaseRatio=" + pigLevel.getIncreaseRatio()));
            // Every item gets price type 2 with the level's coin price, and uses the level's
            // increase ratio as its price multiplier.
            PigItem pigItem = new PigItem(pigLevel.getIconRes(),
                    i, pigLevel.getName(), 2, price, locked,  pigLevel.getIncreaseRatio());
            items.add(new ListItem(pigItem, 0));
        }
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_dialog_fragment, container, false);
    }


    public StoreAdapter.StoreActions actionHelper;
    public void setActionHelper(StoreAdapter.StoreActions actionHelper) {
        this.actionHelper = actionHelper;
    }

    @Override
    public void onViewCreated(final View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        contentView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing while allowing state loss lets the close button work even after the
                // host's state has been saved.
                dismissAllowingStateLoss();
            }
        });
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        StoreAdapter adapter = new StoreAdapter();
        // The adapter gets its actions before it is attached, because rows read them while
        // binding.
        adapter.setActions(actionHelper);
        adapter.setItems(buildStoreItems());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        if (actionHelper == null) {
            // Fails fast with an AssertionError when no StoreActions were supplied, before the
            // toast reads balances from them.
            throw new AssertionError("before call show() , you should call setActionHelper() first ");
        }
        ToastUtil.show("show 商店界面！当前拥有：" + NumberFormatter.formatNumber(actionHelper.getCoins())
                +"金币  " + NumberFormatter.formatNumber(actionHelper.getDiamonds())+"pig value");
        super.show(fm, tag);
    }
}
