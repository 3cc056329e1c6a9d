package com.oblario.coin.cn.farm;

import android.widget.ImageView;
import android.widget.TextView;

import com.crazystone.red.coin.cn.R;
import com.google.gson.Gson;
import com.oblario.coin.cn.common.http.api.bean.PigStatusBean;
import com.oblario.coin.cn.lottery.LotteryWheelActivity;

import app.base.BaseActivity;
import app.dialog.pig.PigLevelState;
import app.list.LocalDataManager;
import app.util.NumberFormatter;

/**
 * The farm: twelve slots, each empty or holding one pig, with the coins and the pig value.
 */
public class PigFarmActivity extends BaseActivity {

    public static final int SLOT_COUNT = 12;

    public final PigLevelState[] slots = new PigLevelState[SLOT_COUNT];
    public PigStatusBean status;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pig_farm);
        findViewById(R.id.lottery_btn).setOnClickListener(v -> LotteryWheelActivity.start(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        status = LocalDataManager.getInstance().getPigStatus();
        LocalDataManager.getInstance().savePigStatus(new Gson().toJson(status));
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = null;
        }
        for (PigStatusBean.DataBean.DogInfoListBean pig : status.getData().getDog_info_list()) {
            PigLevelState state = new PigLevelState();
            state.loadLevel(pig.getGrade(), pig.getSpeed());
            slots[pig.getCoordinate()] = state;
        }
        showStatus();
    }

    public void showStatus() {
        ((TextView) findViewById(R.id.coin_text)).setText(NumberFormatter.formatNumber(status.getData().getCoin_value()));
        ((TextView) findViewById(R.id.pig_value_text)).setText(NumberFormatter.formatNumber(status.getData().getTotal_dog_value()));
        for (int i = 0; i < SLOT_COUNT; i++) {
            ImageView slot = findViewById(getResources().getIdentifier("slot_" + i, "id", getPackageName()));
            slot.setImageResource(slots[i] == null ? R.drawable.pig_sty_icon : slots[i].value);
        }
    }
}
