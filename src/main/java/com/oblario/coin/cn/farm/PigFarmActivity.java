package com.oblario.coin.cn.farm;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.http.api.bean.PigStatusBean;
import com.oblario.coin.cn.profile.ProfileActivity;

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
        findViewById(R.id.avatar_btn).setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        status = LocalDataManager.getInstance().getPigStatus();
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
