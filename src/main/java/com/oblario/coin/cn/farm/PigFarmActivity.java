/*
 * Keeps the farm's state in two places: the slots array of pig levels and the status bean taken
 * from LocalDataManager. onResume rebuilds the slots from the saved status. Every change then goes
 * through changed(), which writes the slots back into the status, saves it as JSON and redraws. A
 * one-second tick adds the total rate to the coins while the screen is resumed. Store callbacks,
 * recycling, second slot taps and reward events all end in changed(), so the saved status follows
 * every change.
 */
package com.oblario.coin.cn.farm;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crazystone.red.coin.cn.R;
import com.google.gson.reflect.TypeToken;
import com.oblario.coin.cn.common.falling.image.FallingImageSurfaceView;
import com.oblario.coin.cn.common.http.api.bean.PigStatusBean;
import com.oblario.coin.cn.lottery.LotteryWheelActivity;
import com.oblario.coin.cn.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.config.PigConfigManager;
import app.dialog.pig.PigLevelState;
import app.dialog.HelpDialogFragment;
import app.events.EventBus;
import app.events.EventListener;
import app.list.LocalDataManager;
import app.reward.dialog.RewardDialog;
import app.store.StoreAdapter;
import app.store.StoreDialogFragment;
import app.task.dialog.TaskDialogFragment;
import app.util.NumberFormatter;
import app.util.Event;

/**
 * The farm: twelve slots, each empty or holding one pig, with the coins and the pig value. Tap a
 * pig, then another slot: equal grades merge, an empty slot takes the pig, other grades swap.
 */
public class PigFarmActivity extends BaseActivity implements View.OnClickListener, StoreAdapter.StoreActions, EventListener {

    /**
     * Also sets how many views onCreate looks up by name, so the layout must define slot_0 through
     * slot_11.
     */
    public static final int SLOT_COUNT = 12;

    /**
     * Indexed by the pig's coordinate; null is an empty sty.
     */
    public final PigLevelState[] slots = new PigLevelState[SLOT_COUNT];
    private final ImageView[] slotViews = new ImageView[SLOT_COUNT];
    /**
     * Set in onResume; all coin, value and rate numbers are read from and written to it, so it
     * must be loaded before any click or event uses it.
     */
    public PigStatusBean status;
    /** The slot of the pig tapped first, or -1. */
    public int selected = -1;

    private final Handler handler = new Handler();
    /**
     * Reschedules itself every second, and onPause removes it. Each tick goes through setCoins, so
     * it also saves the whole status once a second.
     */
    private final Runnable growCoins = new Runnable() {
        @Override
        public void run() {
            setCoins(getCoins() + status.getData().getTotal_generate_rate());
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pig_farm);
        for (int i = 0; i < SLOT_COUNT; i++) {
            // The tag carries the index back to onClick and tapSlot.
            slotViews[i] = findViewById(getResources().getIdentifier("slot_" + i, "id", getPackageName()));
            slotViews[i].setTag(i);
            slotViews[i].setOnClickListener(this);
        }
        findViewById(R.id.store_btn).setOnClickListener(this);
        findViewById(R.id.recycle_btn).setOnClickListener(this);
        findViewById(R.id.task_btn).setOnClickListener(this);
        findViewById(R.id.help_btn).setOnClickListener(this);
        findViewById(R.id.lottery_btn).setOnClickListener(v -> LotteryWheelActivity.start(this));
        // Registered once here and released in onDestroy, so events can arrive while the screen is
        // paused.
        EventBus.register("best_pig_price_changed", this);
        EventBus.register("coin_changed_listener", this);
        EventBus.register("pig_value_changed_listener", this);
        findViewById(R.id.avatar_btn).setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume rather than kept from onCreate, so whatever other screens saved
        // is picked up.
        status = LocalDataManager.getInstance().getPigStatus();
        PigConfigManager.getInstance().updateStorePrices(status.getData().getStore_info_list());
        // Clearing the selection and every slot first keeps pigs from an earlier resume out of
        // slots the saved list leaves empty.
        selected = -1;
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = null;
        }
        for (PigStatusBean.DataBean.DogInfoListBean pig : status.getData().getDog_info_list()) {
            PigLevelState state = new PigLevelState();
            state.loadLevel(pig.getGrade(), pig.getSpeed());
            // The coordinate picks the slot directly. Two pigs with one coordinate leave only the
            // later one, and a coordinate outside 0..11 throws.
            slots[pig.getCoordinate()] = state;
        }
        // Saved at once, so lottery winnings folded in by getPigStatus are kept.
        changed();
        // Started here and removed in onPause, so a single tick chain runs per resume.
        handler.postDelayed(growCoins, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(growCoins);
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.store_btn) {
            // The store calls back through the StoreActions methods below (addPig, getCoins,
            // setCoins and the rest).
            StoreDialogFragment.newInstance(getSupportFragmentManager()).setActionHelper(this);
        } else if (id == R.id.recycle_btn) {
            recycle();
        } else if (id == R.id.task_btn) {
            TaskDialogFragment.showDialog(getSupportFragmentManager());
        } else if (id == R.id.help_btn) {
            new HelpDialogFragment().show(getSupportFragmentManager(), "HelpDialogFragment");
        } else {
            // Anything else is a slot view, whose tag holds its index.
            tapSlot((Integer) v.getTag());
        }
    }

    @Override
    public void onEvent(String name, Event event) {
        // Both reward events add to the status before the dialog opens, so the coin total it shows
        // already includes the reward.
        if ("coin_changed_listener".equals(name)) {
            setCoins(getCoins() + event.getDouble("coin_value"));
            reward(1, event.getDouble("coin_value"));
        } else if ("pig_value_changed_listener".equals(name)) {
            addDiamonds(event.getDouble("pig_value"));
            reward(2, event.getDouble("pig_value"));
        } else {
            // The remaining registered event, best_pig_price_changed, only redraws.
            showStatus();
        }
    }

    /** Shows a claimed reward (1 coins, 2 pig value) and lets coins fall over the farm. */
    public void reward(int type, double value) {
        RewardDialog.show(getSupportFragmentManager(), type, value, status.getData().getCoin_value());
        // A fresh overlay for each reward; the falling listener removes it from its parent when
        // the fall ends.
        final FallingImageSurfaceView falling = new FallingImageSurfaceView(this);
        falling.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.prop_coin_icon));
        falling.setFallingListener(() -> ((ViewGroup) falling.getParent()).removeView(falling));
        // The rain starts once the view's surface is there; the view marks itself ready first.
        falling.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                falling.startFalling(3000, 2);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // Added after the callback is in place, so surfaceCreated cannot be missed.
        addContentView(falling, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Two-tap move: the first tap selects a pig and the second merges, moves or swaps. For
     * example, level 3 in slot 0 tapped, then level 3 in slot 5: slot 5 becomes level 4, slot 0
     * empties and task 5 is counted. If 4 beats the highest grade so far, task 6 is counted and
     * the record is raised.
     */
    public void tapSlot(int slot) {
        if (selected < 0) {
            // A tap on an empty slot leaves nothing selected.
            selected = slots[slot] == null ? -1 : slot;
            showStatus();
            return;
        }
        PigLevelState from = slots[selected];
        PigLevelState to = slots[slot];
        // Tapping the same slot twice falls into the swap branch, which writes the pig back in
        // place and only clears the selection.
        if (slot != selected && to != null && to.level == from.level) {
            to.upgrade();
            slots[selected] = null;
            LocalDataManager data = LocalDataManager.getInstance();
            data.incrementTaskFinishTimes(5);
            // The record lives in three places: the highest and current best grade in
            // LocalDataManager, and highest_dog_level in the status.
            if (to.level > data.getHighestPigGrade()) {
                data.setHighestPigGrade(to.level);
                data.setCurrentBestPigGrade(to.level);
                data.incrementTaskFinishTimes(6);
                status.getData().setHighest_dog_level(to.level);
            }
        } else {
            // Moving onto an empty slot is a swap with null: the pig moves and its old slot
            // empties.
            slots[slot] = from;
            slots[selected] = to;
        }
        selected = -1;
        // Saves after every second tap, even a same-slot one that changed nothing.
        changed();
    }

    /** The selected pig leaves its slot for its grade's recycle price in coins. */
    public void recycle() {
        // Does nothing unless a pig is selected; the price comes from that pig's level.
        if (selected < 0) {
            return;
        }
        double price = PigConfigManager.getInstance().getPigLevel(slots[selected].level).getRecyclePrice();
        slots[selected] = null;
        selected = -1;
        LocalDataManager.getInstance().incrementTaskFinishTimes(4);
        // setCoins runs changed(), which saves the emptied slot together with the new coins.
        setCoins(getCoins() + price);
    }

    /** Writes the slots into the status, saves it and shows it. */
    public void changed() {
        // Builds the pig list in slot order and the total rate as the sum of pig rates. For
        // example, pigs with rates 1.5 and 3 make the tick add 4.5 coins a second.
        List<PigStatusBean.DataBean.DogInfoListBean> pigs = new ArrayList<>();
        double rate = 0;
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i] != null) {
                PigStatusBean.DataBean.DogInfoListBean pig = new PigStatusBean.DataBean.DogInfoListBean();
                pig.setCoordinate(i);
                pig.setGrade(slots[i].level);
                pig.setSpeed(slots[i].rate);
                pig.setType(1);
                pigs.add(pig);
                rate += slots[i].rate;
            }
        }
        status.getData().setDog_info_list(pigs);
        status.getData().setTotal_generate_rate(rate);
        // The store list is round-tripped through JSON from PigConfigManager, so the saved status
        // carries the current prices.
        status.getData().setStore_info_list(LocalDataManager.getInstance().gson.fromJson(PigConfigManager.getInstance().toJsonArray().toString(),
                new TypeToken<List<PigStatusBean.DataBean.StoreInfoListBean>>() { }.getType()));
        // The whole status, with slots, coins and store, goes out in one JSON write.
        LocalDataManager.getInstance().savePigStatus(LocalDataManager.getInstance().gson.toJson(status));
        showStatus();
    }

    /**
     * Redraws only from state: the coin and pig-value texts, each slot's pig icon or the empty
     * sty, and the highlight on the selected slot.
     */
    public void showStatus() {
        ((TextView) findViewById(R.id.coin_text)).setText(NumberFormatter.formatNumber(status.getData().getCoin_value()));
        ((TextView) findViewById(R.id.pig_value_text)).setText(NumberFormatter.formatNumber(status.getData().getTotal_dog_value()));
        for (int i = 0; i < SLOT_COUNT; i++) {
            slotViews[i].setImageResource(slots[i] == null ? R.drawable.pig_sty_icon : slots[i].iconRes);
            // 0 clears the highlight of every unselected slot.
            slotViews[i].setBackgroundResource(i == selected ? R.color.slot_selected : 0);
        }
    }

    @Override
    public void addPig(int level) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i] == null) {
                slots[i] = new PigLevelState();
                slots[i].loadLevelAsDefault(level);
                break;
            }
        }
        changed();
    }

    @Override
    public boolean isSlotsFull() {
        return getSlotCount() == SLOT_COUNT;
    }

    /** The slots holding a pig; the store opens more levels as they fill. */
    @Override
    public int getSlotCount() {
        int count = 0;
        for (PigLevelState slot : slots) {
            if (slot != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void setCoins(double coins) {
        // The cast drops fractions, so 102.7 coins are stored as 102.
        status.getData().setCoin_value((int) coins);
        changed();
    }

    @Override
    public void addDiamonds(double diamonds) {
        // Pig value stays a double and adds up without truncation.
        status.getData().setTotal_dog_value(status.getData().getTotal_dog_value() + diamonds);
        changed();
    }

    @Override
    public double getCoins() {
        return status.getData().getCoin_value();
    }

    @Override
    public double getDiamonds() {
        return status.getData().getTotal_dog_value();
    }
}
