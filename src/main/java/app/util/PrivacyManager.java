/*
 * Tracks whether the privacy policy was accepted, using the default preferences store; accepting
 * also records GDPR consent through AutoPilotPrefs. One shared instance is reached through
 * getInstance.
 */
package app.util;

import app.autopilot.config.AutoPilotPrefs;
import app.common.PrefsStore;

/**
 * 隐私策略管理器
 */
public class PrivacyManager {

  public PrivacyManager() {
  }

  public static class PrivacyManagerHolder {
    public final static PrivacyManager INSTANCE = new PrivacyManager();
  }

  public static PrivacyManager getInstance() {
    return PrivacyManagerHolder.INSTANCE;
  }

  /**
   * 隐私政策是否被接受过
   */
  public boolean isPrivacyAccepted() {
    // False until acceptPrivacy has run.
    return PrefsStore.getDefault().getBoolean("privacy_pref", false);
  }

  public void resetPrivacy() {
  }

  /**
   * 接受了隐私政策
   */
  public void acceptPrivacy() {
    PrefsStore.getDefault().putBoolean("privacy_pref", true);
    AutoPilotPrefs.saveGdprConsent(AppContext.getContext(), true);
  }
}
