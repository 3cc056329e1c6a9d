/*
 * A full-screen lottery screen with a spin view and a countdown to the next local midnight.
 * onCreate wires the spin result, the back button and a status helper whose retry reruns
 * setupWheel, then calls setupWheel last. setupWheel starts the midnight countdown and calls
 * itself again when the countdown ends. It reloads the remaining spin count from LocalDataManager
 * only when the status helper's showLoading returns true. Back presses are ignored while the wheel
 * is spinning, and the on-screen back button follows the same rule.
 */
package com.oblario.coin.cn.lottery;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.base.BaseActivity;
import app.list.LocalDataManager;
import app.status.RangeListener;
import app.status.RetryListener;
import app.status.StatusViewHelper;
import common.image.loader.ImageLoader;
import common.utils.android.ToastUtil;
import app.core.SdkManager;

import com.crazystone.red.coin.cn.R;

import java.util.Calendar;

public class LotteryWheelActivity extends BaseActivity {

    public LotterySpinView spinView;
    public CounterTimeTextView countdownView;

    public StatusViewHelper statusViewHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, LotteryWheelActivity.class);
        context.startActivity(intent);
    }

    public final void hideSystemUi() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        View decorView = getWindow().getDecorView();
        // Sets only the status-bar fullscreen flag.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // Null when the window has no framework action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public final void setupWheel() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Gives milliseconds since local midnight. For example, 23:59:30 gives 30,000 + 3,540,000
        // + 82,800,000 = 86,370,000, so the countdown is 30,000 ms. The largest value, 86,399,000,
        // fits in an int, so the int arithmetic cannot overflow.
        long millis = 1000 * calendar.get(Calendar.SECOND) + 1000 * 60 * calendar.get(Calendar.MINUTE) + 1000 * 60 * 60 * calendar.get(Calendar.HOUR_OF_DAY);
        // count down to the next midnight
        countdownView.startCountDown(86400000L - millis, new CounterTimeTextView.OnFinishListener() {
            @Override
            public void onFinish() {
                // Starts the next day's countdown and, through the same path, refreshes the
                // remaining spin count.
                setupWheel();
            }
        });

        // The return value of showLoading decides whether the spin count is refreshed.
        if (statusViewHelper.showLoading((ViewGroup) findViewById(R.id.root_view))) {
            try {
                statusViewHelper.hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
            spinView.setRemainingTimes(LocalDataManager.getInstance().getLotteryLastTimes());
        }
    }

    @Override
    public void onBackPressed() {
        // Blocks leaving the screen mid-spin, both for the system back key and for the button at
        // 336.
        if (spinView.isSpinning()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SdkManager.getInstance().setActivity(this);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        setContentView(R.layout.activity_lottery);
        hideSystemUi();

        spinView = findViewById(R.id.lottery_spin_view);
        countdownView = findViewById(R.id.counter_time_text_view);
        AppCompatImageView titleView = findViewById(R.id.title_image_view);

        spinView.setCallback(new RangeListener() {
            @Override
            public void onRangeChanged(int category, int score) {

                String message = "你的手气有点儿背，去洗洗手！！！";
                // A score of zero or less gives the consolation message and no reward.
                if (score > 0) {
                    LocalDataManager.getInstance().addLotteryReward(score);
                    message = "恭喜获得 " + score + " 金币";
                }
                ToastUtil.show(message);
            }
        });

        findViewById(R.id.lottery_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        statusViewHelper = new StatusViewHelper(new RetryListener() {
            @Override
            public void onRetry() {
                // Also restarts the countdown; startCountDown cancels the running timer first.
                setupWheel();
            }
        });

        // Runs last because it uses spinView, countdownView and statusViewHelper, all assigned
        // above.
        setupWheel();
    }

    @Override
    public void onDestroy() {
        // Clears image loading tied to this activity before the base class tears it down.
        ImageLoader.with(this).clear();
        super.onDestroy();
    }
}
