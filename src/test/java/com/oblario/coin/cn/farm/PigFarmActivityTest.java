/*
 * Exercises the farm screen: buying pigs from the store, merging, moving and swapping pigs between
 * slots, recycling, coin growth and persistence across restarts, and claiming task rewards from
 * the task dialog. Each test starts a fresh farm in start and tears it down in stop. Tests that
 * restart destroy the old controller and call startFarm again, so stop only ends the latest farm.
 * Slots are tapped by resolving the view id "slot_N" at runtime. Task counts and claim states are
 * read from LocalDataManager, keyed by task number.
 */
package com.oblario.coin.cn.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.falling.image.FallingImageSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.config.PigConfigManager;
import app.list.LocalDataManager;
import app.store.PigItem;
import app.store.StoreDialogFragment;
import app.task.dialog.TaskDialogFragment;
import core.coin.game.client.common.list.ListItem;

@RunWith(RobolectricTestRunner.class)
public class PigFarmActivityTest {

    /**
     * This is a shared singleton: counts and lottery winnings written here outlive the activity,
     * which is what lets a restarted farm see them.
     */
    private final LocalDataManager data = LocalDataManager.getInstance();
    private ActivityController<PigFarmActivity> controller;
    private PigFarmActivity farm;

    @Before
    public void start() {
        startFarm();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * Both fields are replaced, so a test that restarts must destroy the previous controller
     * first, or that activity would never be torn down.
     */
    private void startFarm() {
        controller = Robolectric.buildActivity(PigFarmActivity.class).setup();
        farm = controller.get();
    }

    /**
     * Ids are looked up by name for slots 0 to 11. An unknown name gives id 0, findViewById then
     * returns null, and performClick throws.
     */
    private void tap(int... slots) {
        for (int slot : slots) {
            farm.findViewById(farm.getResources().getIdentifier("slot_" + slot, "id", farm.getPackageName())).performClick();
        }
    }

    /**
     * The button shows a dialog fragment through a transaction that only runs when the main looper
     * idles; without the idle, the tag lookup returns null.
     */
    private StoreDialogFragment openStore() {
        farm.findViewById(R.id.store_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (StoreDialogFragment) farm.getSupportFragmentManager().findFragmentByTag("StoreDialogFragment");
    }

    /**
     * Adapter position 0 is the level 1 pig, and its buy button is clicked on the bound row view.
     */
    private void buyLevelOne(StoreDialogFragment store) {
        RecyclerView list = store.getView().findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buy_button).performClick();
    }

    @Test
    public void buyingALevelOnePigFillsASlotRaisesThePigValueAndThePrice() {
        // The price is read before buying because a purchase raises it.
        double price = PigConfigManager.getInstance().getPigLevel(1).getCoinPrice();
        buyLevelOne(openStore());
        assertEquals(1, farm.slots[1].getLevel());
        // The pig value starts at 4000 and grows by the price paid: for a price p it becomes 4000
        // + p.
        assertEquals(4000 + price, farm.getDiamonds(), 0.01);
        // A purchase multiplies the level's price by 1.2; for example, 100 becomes 120.
        assertEquals(price * 1.2, PigConfigManager.getInstance().getPigLevel(1).getCoinPrice(), 0.01);
        // Task 1 counts successful store purchases.
        assertEquals(1, data.getTaskFinishTimes(1));
    }

    @Test
    public void theStoreOpensLevelsAsSlotsFillAndAFullGridBuysNothing() {
        StoreDialogFragment store = openStore();
        // locks joins each item's highlighted flag, where false means open. With only the starting
        // pig, level 1 is open and level 2 is locked.
        assertEquals("[false, true]", locks(store.buildStoreItems().subList(0, 2)));
        for (int i = 0; i < 5; i++) {
            farm.addPig(1);
        }
        // After five more pigs, levels 1 to 3 are open and level 4 is still locked.
        assertEquals("[false, false, false, true]", locks(store.buildStoreItems().subList(0, 4)));
        // 1 starting pig + 5 + 6 = 12 pigs, which fills every slot.
        for (int i = 0; i < 6; i++) {
            farm.addPig(1);
        }
        assertTrue(farm.isSlotsFull());
        double pigValue = farm.getDiamonds();
        // Buying with a full grid only shows a toast: nothing is charged, so the pig value is
        // unchanged.
        buyLevelOne(store);
        assertEquals("没有空位置了，请回收或者合成后再购买", ShadowToast.getTextOfLatestToast());
        assertEquals(pigValue, farm.getDiamonds(), 0.01);
        // The failed buy counts under task 3 and not under task 1.
        assertEquals(1, data.getTaskFinishTimes(3));
        assertEquals(0, data.getTaskFinishTimes(1));
    }

    /**
     * Formats the flags the way List.toString would, for example "[false, true]", so a whole
     * sublist is compared as one string. Every item's data must be a PigItem, or the cast throws.
     */
    private static String locks(List<ListItem> items) {
        StringBuilder text = new StringBuilder();
        for (ListItem item : items) {
            text.append(text.length() == 0 ? "[" : ", ").append(((PigItem) item.getData()).highlighted);
        }
        return text.append("]").toString();
    }

    @Test
    public void equalPigsMergeIntoTheNextGradeOthersMoveOrSwap() {
        // addPig puts a level 1 pig in slot 1 next to the starting pig in slot 0. Tapping 0 and
        // then 1 merges the two into a level 2 pig in slot 1, which counts once each under tasks 5
        // and 6 and raises the highest and current best grades to 2.
        farm.addPig(1);
        tap(0, 1);
        assertNull(farm.slots[0]);
        assertEquals(2, farm.slots[1].getLevel());
        assertEquals(1, data.getTaskFinishTimes(5));
        assertEquals(1, data.getTaskFinishTimes(6));
        assertEquals(2, data.getHighestPigGrade());
        assertEquals(2, data.getCurrentBestPigGrade());

        // Tapping a pig and then an empty slot moves the pig there.
        tap(1, 5);
        assertNull(farm.slots[1]);
        assertEquals(2, farm.slots[5].getLevel());
        farm.addPig(1);
        // Pigs of different levels swap places: level 1 and level 2 trade slots 0 and 5. Task 5
        // stays at 1, so a swap does not count as a merge.
        tap(0, 5);
        assertEquals(2, farm.slots[0].getLevel());
        assertEquals(1, farm.slots[5].getLevel());
        assertEquals(1, data.getTaskFinishTimes(5));
    }

    @Test
    public void recyclingTheSelectedPigPaysItsRecyclePrice() {
        // With nothing selected, recycling does nothing, and the starting pig remains.
        farm.findViewById(R.id.recycle_btn).performClick();
        assertEquals(1, farm.getSlotCount());
        tap(0);
        farm.findViewById(R.id.recycle_btn).performClick();
        assertNull(farm.slots[0]);
        // Recycling the selected level 1 pig adds 500 to the starting 5000 coins and counts once
        // under task 4.
        assertEquals(5000 + 500, farm.getCoins(), 0.01);
        assertEquals(1, data.getTaskFinishTimes(4));
    }

    @Test
    public void coinsGrowEachSecondAndTheFarmComesBackAsItWasWithLotteryWinnings() {
        // The new level 2 pig lands in slot 1. Two seconds at 4 + 8 = 12 coins per second give
        // 5000 + 24.
        farm.addPig(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5000 + 2 * (4 + 8), farm.getCoins(), 0.01);
        controller.pause().stop().destroy();
        // Winnings are added while no farm is running; they are collected when the next farm
        // starts.
        data.addLotteryReward(30);

        startFarm();
        // The restart restores the coins, the slot and the total rate, and adds the 30 in
        // winnings.
        assertEquals(5000 + 2 * 12 + 30, farm.getCoins(), 0.01);
        assertEquals(2, farm.slots[1].getLevel());
        assertEquals(12, farm.status.getData().getTotal_generate_rate(), 0.01);
        controller.pause().stop().destroy();

        startFarm();
        // A third start adds nothing more, so the winnings are taken only once. The grid still
        // holds just two pigs.
        assertEquals(5000 + 2 * 12 + 30, farm.getCoins(), 0.01);
        assertFalse(farm.isSlotsFull());
    }

    /**
     * As in openStore, the fragment transaction needs an idle main looper before the tag lookup
     * can find the dialog.
     */
    private TaskDialogFragment openTasks() {
        farm.findViewById(R.id.task_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (TaskDialogFragment) farm.getSupportFragmentManager().findFragmentByTag("TaskDialogFragment");
    }

    /**
     * Returns the bound row view. The holder is null, and this throws, if that position has not
     * been laid out.
     */
    private static View row(TaskDialogFragment tasks, int list, int position) {
        return ((RecyclerView) tasks.getView().findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The reward dialog is found by tag, which only works once the main looper has idled after a
     * claim.
     */
    private String rewardText(int id) {
        return ((TextView) farm.getSupportFragmentManager().findFragmentByTag("RewardDialogFragment").getView().findViewById(id)).getText().toString();
    }

    @Test
    public void claimingTheDailyLoginAddsCoinsShowsTheRewardAndLetsCoinsFall() {
        // Row 1 of the daily list is task 2, the daily login. Claiming it pays 30 coins, taking
        // the total from 5000 to 5030.
        View login = row(openTasks(), R.id.daily_task_recycler_view, 1);
        login.findViewById(R.id.iv_collect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5030, farm.getCoins(), 0.01);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_collected).getVisibility());
        assertTrue(data.isTaskFinishAlreadyGet(2));
        assertEquals("恭喜获得 30", rewardText(R.id.content_text));
        assertEquals("5030", rewardText(R.id.coin_value_text));

        ViewGroup content = farm.findViewById(android.R.id.content);
        // The coin rain view is added to the content view last, so it is the last child.
        FallingImageSurfaceView rain = (FallingImageSurfaceView) content.getChildAt(content.getChildCount() - 1);
        assertNotNull(rain.bitmap);
        // Robolectric's fake holder does not fire surface callbacks by itself, so the test calls
        // surfaceCreated on the rain view and then forwards the call to any other registered
        // callbacks.
        rain.surfaceCreated(rain.getHolder());
        for (SurfaceHolder.Callback callback : shadowOf(rain).getFakeSurfaceHolder().getCallbacks()) {
            if (callback != rain) {
                callback.surfaceCreated(rain.getHolder());
            }
        }
        assertTrue(rain.isPending());
        // The rain is drawn on its own render looper. Idling that looper and then the main looper
        // lets the finished run remove the view from its parent.
        shadowOf(rain.renderThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rain.getParent());

        // Its surface gone before the run's time was up, the rain may start on the next one.
        rain.surfaceDestroyed(rain.getHolder());
        rain.surfaceCreated(rain.getHolder());
        assertTrue(rain.canStart());
    }

    @Test
    public void claimingAFinishedStoreTaskAddsPigValue() {
        // Five purchases meet task 1's goal, the same goal shown as "0/5" in the unfinished-task
        // test.
        for (int i = 0; i < 5; i++) {
            data.incrementTaskFinishTimes(1);
        }
        TaskDialogFragment tasks = openTasks();
        row(tasks, R.id.daily_task_recycler_view, 0).findViewById(R.id.iv_collect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Task 1 pays 1000 in pig value, not in coins.
        assertEquals(4000 + 1000, farm.getDiamonds(), 0.01);
        assertEquals(5000, farm.getCoins(), 0.01);
        assertEquals("恭喜获得 1000", rewardText(R.id.content_text));
        assertTrue(data.isTaskFinishAlreadyGet(1));

        // Bound again, the row stays claimed.
        RecyclerView list = tasks.getView().findViewById(R.id.daily_task_recycler_view);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // Binding the holder again runs the adapter's bind with the stored claim state, so the
        // claim button stays hidden.
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.iv_collect).getVisibility());
    }

    @Test
    public void anUnfinishedTaskCannotBeClaimedAndTheTabsSwitchLists() {
        TaskDialogFragment tasks = openTasks();
        View buy = row(tasks, R.id.daily_task_recycler_view, 0);
        assertEquals(View.GONE, buy.findViewById(R.id.iv_collect).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.iv_uncollected).getVisibility());
        // Progress is shown as count/goal.
        assertEquals("0/5", ((TextView) buy.findViewById(R.id.tv_progress)).getText().toString());

        // The second tab's "off" image switches to the game task list. The lists' visibility
        // changes at once, but their rows bind only after an idle.
        tasks.getView().findViewById(R.id.iv_task_tab_02_off).performClick();
        assertEquals(View.GONE, tasks.getView().findViewById(R.id.daily_task_recycler_view).getVisibility());
        assertEquals(View.VISIBLE, tasks.getView().findViewById(R.id.game_task_recycler_view).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(tasks, R.id.game_task_recycler_view, 0).findViewById(R.id.iv_uncollected).getVisibility());
        tasks.getView().findViewById(R.id.iv_task_tab_01_off).performClick();
        assertEquals(View.VISIBLE, tasks.getView().findViewById(R.id.daily_task_recycler_view).getVisibility());
        // currentTab is static, so it is shared across fragment instances; 0 means the daily tab.
        assertEquals(0, TaskDialogFragment.currentTab);
    }
}
