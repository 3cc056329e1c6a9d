/*
 * Adds and removes a loading view with a Lottie animation, and a network error view, on a parent
 * passed in with each call. Each view is inflated once and reused. The two shown flags stop either
 * view from being added twice.
 */
package app.status;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ad.placement.NetworkUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.crazystone.red.coin.cn.R;

/**
 * Shows the Lottie loading view and the network error view.
 */
public class StatusViewHelper  {

  public ViewGroup loadingView;

  public LottieAnimationView loadingAnimation;

  public ViewGroup errorView;

  public RetryListener retryListener;

  public boolean loadingShown = false;

  public boolean errorShown = false;

  public boolean initial = true;

  public StatusViewHelper(RetryListener listener) {
    retryListener = listener;
  }

  public void hideLoading() {
    if (loadingShown) {
      // Removing the view from its current parent lets the same instance be added to another
      // parent the next time it is shown.
      ViewGroup parent = (ViewGroup) loadingView.getParent();
      parent.removeView(loadingView);
      loadingShown = false;
      loadingAnimation.cancelAnimation();
    }
  }

  public boolean showError(ViewGroup parent) {
    if (errorShown) {
      return false;
    }
    errorShown = true;
    if (errorView == null) {
      errorView = (ViewGroup) LayoutInflater.from(parent.getContext())
              .inflate(R.layout.layout_network_error, parent, false);
      // A tap removes the error view before retrying, so a retry that shows loading or the error
      // again finds the flag cleared. With no listener, the tap does nothing.
      errorView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (retryListener != null) {
            hideError();
            retryListener.onRetry();
          }
        }
      });
    }
    if (initial) {
      initial = false;
    }
    parent.addView(errorView);
    return true;
  }

  public final void hideError() {
    if (errorShown) {
      errorShown = false;
      ViewGroup parent = (ViewGroup) errorView.getParent();
      parent.removeView(errorView);
    }
  }

  public boolean showLoading(ViewGroup parent) {
    if (loadingShown) {
      return false;
    }

    // With no network the loading view is never added. The error view is shown instead and false
    // is returned, just as when loading is already shown.
    if (!NetworkUtils.isNetworkAvailable()) {
      showError(parent);
      return false;
    }

    if (loadingView == null) {
      loadingView = (ViewGroup) LayoutInflater.from(parent.getContext())
              .inflate(R.layout.layout_loading, parent, false);
      loadingAnimation = loadingView.findViewById(R.id.loading_animation_view);
    }

    parent.addView(loadingView);
    loadingAnimation.playAnimation();
    loadingShown = true;
    return true;
  }



}
