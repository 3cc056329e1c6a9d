/*
 * Full-screen dialog that shows the user's avatar, name and invitation code. Call setShareInfo
 * before the view is created, because onViewCreated reads the three fields directly. The close
 * image and the submit button both just dismiss it.
 */
package app.profile;

import android.support.v4.app.DialogFragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.crazystone.red.coin.cn.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class ShareRewardsDialogFragment extends DialogFragment {
    public String avatarUrl;
    public String userName;
    public String inviteCode;

    /**
     * The values live only in fields, not in the fragment arguments, so a fragment the system
     * recreates starts with them null.
     */
    public void setShareInfo(String avatarUrl, String userName, String inviteCode) {
        this.avatarUrl = avatarUrl;
        this.userName = userName;
        this.inviteCode = inviteCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.share_rewards_dialogfragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> ShareRewardsDialogFragment.this.dismiss());

        CircleImageView userHeadView = view.findViewById(R.id.user_head_image_view);
        // The same no-account drawable covers loading, a failed load and a null URL, so the avatar
        // slot always shows an image.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_no_account)
                .error(R.drawable.ic_no_account)
                .fallback(R.drawable.ic_no_account);
        RequestBuilder<Drawable> rb = Glide.with(getContext()).load(avatarUrl);
        rb.apply(options);
        rb.into(userHeadView);

        TextView userNameTv = view.findViewById(R.id.tv_user_name);
        userNameTv.setText(userName);

        TextView inviteCodeTv = view.findViewById(R.id.tv_invite_code);
        // The code is appended right after the label string, so a null inviteCode would show as
        // the text "null".
        inviteCodeTv.setText(getString(R.string.profile_invite_code) + inviteCode);

        view.findViewById(R.id.submit).setOnClickListener(v -> ShareRewardsDialogFragment.this.dismiss());
    }
}
