/*
 * Lets the user type an invitation code and submit it. The only check is that the code has at
 * least eight characters; it then calls acceptInvite with an InvitationCodeCallback bound to this
 * screen. A clear button is visible while the field holds text, and tapping it empties the field.
 */
package com.oblario.coin.cn.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import app.api.ApiClient;
import app.profile.InvitationCodeCallback;
import app.base.BaseActivity;

import com.crazystone.red.coin.cn.R;

public class InvitationCodeActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invitation_code);

    findViewById(R.id.iv_back).setOnClickListener((v) -> finish());
    findViewById(R.id.submit).setOnClickListener((v) -> {

    });

    View clear = findViewById(R.id.clear);
    EditText editText = findViewById(R.id.edit);
    // Focus combined with the always-visible input mode opens the keyboard on the field as soon as
    // the screen appears.
    editText.requestFocus();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Runs after every edit, including the empty text set by the clear button, so the button
        // hides as soon as the field is empty.
        clear.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
      }
    });

    clear.setOnClickListener((v) -> editText.setText(""));
    findViewById(R.id.submit).setOnClickListener((v) -> {
      String code = editText.getText().toString();
      // Length is the only check. A seven-character code gets the incomplete toast and no request
      // is sent; eight or more characters are sent exactly as typed.
      if (code.length() < 8) {
        Toast.makeText(this, R.string.settings_invitecode_incomplete, Toast.LENGTH_SHORT).show();
        return;
      }

      ApiClient.getInstance().acceptInvite(code, new InvitationCodeCallback(InvitationCodeActivity.this));
    });
  }

  @Override
  public void onPause() {
    // No animation
    overridePendingTransition(0, 0);
    super.onPause();
  }
}
