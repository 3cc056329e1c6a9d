/*
 * Runs an eight-slot lottery wheel. A tap checks the network and the draws left, then picks a slot
 * at random and plays a chain of animations that lands on that slot and reports the reward. The
 * chain is prepareSpin's wind-up, one or more constant-speed passes in playSpinAnimation,
 * playStopAnimation's ease-out onto the slot, and then the Lottie end animation, whose listener
 * calls finishSpin and the RangeListener. The static isSpinning flag is raised when a spin starts
 * and cleared 200 ms after the end animation, and taps are refused while it is set. Between spins
 * a Handler loop restarts an inflated animator every 3240 ms, which pulses the button, the lights
 * and the guide hand.
 */
package com.oblario.coin.cn.lottery;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.airbnb.lottie.LottieAnimationView;
import app.list.LocalDataManager;
import app.status.RangeListener;
import common.utils.android.DensityUtil;
import ad.placement.NetworkUtils;
import common.utils.android.ToastUtil;
import com.crazystone.red.coin.cn.R;

import java.util.Random;

/**
 * Views are bound in onFinishInflate, so the class must be inflated from a layout that contains
 * every looked-up id; the constructor alone leaves every view field null.
 */
public class LotterySpinView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = LotterySpinView.class.getSimpleName();
    public TextView remainingTimesText;
    public ViewGroup buttonContainer;
    public FrameLayout fmContainer;
    public FrameLayout blueGranuleContainer;
    public BladeFlashImage spinButton;
    public View blurredImage;
    public ViewGroup wheelContainer;
    public View pointer;
    public ImageView guideHand;
    public ImageView firstLight;
    public ImageView secondLight;
    public ImageView ringImage;
    public ImageView blueImage;
    public ImageView blurredBlueImage;
    public LottieAnimationView endAnim;
    /**
     * Selects the spin button background in setStates: 0 and 1 each have a drawable, and any other
     * value leaves the background unchanged.
     */
    public int states = 0;
    /**
     * Set by computeReward: 1 for a paying slot, 0 for an empty one; passed to the callback
     * together with rewardValue.
     */
    public int rewardType;
    public int rewardValue;
    /**
     * Decremented in spin() as soon as a slot is drawn, but shown and persisted only in
     * finishSpin, once the end animation stops.
     */
    public int remainingTimes;
    /**
     * Static, so one flag is shared by every instance of this view; onClick ignores taps while it
     * is true.
     */
    public static boolean isSpinning = false;
    /**
     * Carries only the guide-hand loop, so removeCallbacksAndMessages(null) on it stops that loop
     * without touching runnables posted to the view itself.
     */
    public Handler handler = new Handler();
    /**
     * Inflated anew on each attach and targeted at this view; prepareSpin and onDetachedFromWindow
     * cancel it.
     */
    public AnimatorSet startAnimator;
    /**
     * Kept in a field so the delayed runnable can remove this same listener from the Lottie view
     * after it has fired.
     */
    public AnimatorListenerAdapter animListener;

    public LinearInterpolator linearInterpolator = new LinearInterpolator();
    /**
     * Cubic Bezier curves given by control points: easeIn shapes the wind-up, easeOut the stop and
     * standard the button press, while accelerate and decelerate shape the keyframe segments in
     * the setters.
     */
    public Interpolator easeInInterpolator = PathInterpolatorCompat.create(0.55f, 0.055f, 0.675f, 0.19f);
    public Interpolator easeOutInterpolator = PathInterpolatorCompat.create(0.215f, 0.61f, 0.355f, 1f);
    public Interpolator standardInterpolator = PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1f);
    public final Interpolator accelerateInterpolator = PathInterpolatorCompat.create(0.0f, 0.0f, 0.7f, 1.0f);
    public final Interpolator decelerateInterpolator = PathInterpolatorCompat.create(0.3f, 0.0f, 1.0f, 1.0f);
    public RangeListener callback;
    public AnimatorSet pressAnimator;
    public AnimatorSet endSpinAnimator;
    public AnimatorSet spinAnimator;
    public AnimatorSet stopAnimator;
    /**
     * True after inflation; prepareSpin clears it when it hides the hand, and from then on
     * showGuideHand keeps the hand gone.
     */
    public boolean ready;
    /**
     * Read when a cruise pass ends: true hands over to the stop animation, false starts another
     * pass.
     */
    public boolean resultReady;
    /**
     * Starts outside the 0 to 7 slot range, so computeReward leaves the reward fields untouched
     * until spin() draws a slot.
     */
    public int placeIndex = 8;
    public Random random = new Random();
    /**
     * When false, the end animation plays with hideRewardAnim set and the callback is skipped.
     */
    public boolean hasPrize;
    /**
     * Guards scheduleHandGuide so the repeating guide loop does not restart after the view is
     * detached.
     */
    public boolean attached;

    public LotterySpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps the drawn slot to a reward: the even slots 0, 2, 4 and 6 pay type 1 with 20, 30, 40 and
     * 35, and the odd slots pay nothing. For example, placeIndex 4 gives rewardType 1 and
     * rewardValue 40; any value outside 0 to 7 keeps the previous reward.
     */
    public final void computeReward() {
        switch (placeIndex) {
            case 0:
                rewardType = 1;
                rewardValue = 20;
                break;
            case 1:
            case 3:
            case 5:
            case 7:
                rewardType = 0;
                rewardValue = 0;
                break;
            case 2:
                rewardType = 1;
                rewardValue = 30;
                break;
            case 4:
                rewardType = 1;
                rewardValue = 40;
                break;
            case 6:
                rewardType = 1;
                rewardValue = 35;
                break;
            default:
        }
    }

    public void setRemainingTimes(int remainingTimes) {
        this.remainingTimes = remainingTimes;
        // The count is passed both as the plural quantity and as the format argument, so the
        // resource picks its form and fills in the number.
        String times = "剩余" + getContext().getResources().getQuantityString(R.plurals.cash_center_play_times, this.remainingTimes, this.remainingTimes);
        remainingTimesText.setText(times);
    }

    /**
     * Called from both the end and the cancel of the Lottie animation. It re-applies
     * remainingTimes to refresh the label, since spin() changed the number without touching the
     * text, and persists it. The callback must have been set through setCallback before any spin
     * that reports a reward, because it is called without a null check.
     */
    public final void finishSpin(int type, int value, boolean hideRewardAnim) {
        setRemainingTimes(remainingTimes);
        LocalDataManager.getInstance().setLotteryLastTimes(remainingTimes);
        if (hideRewardAnim) return;

        callback.onRangeChanged(type, value);
    }

    /**
     * Shows the Lottie end animation. Whether it ends or is cancelled, the listener fades it out
     * over 200 ms and settles the spin through finishSpin; 200 ms later it clears isSpinning,
     * restarts the guide loop and detaches itself.
     */
    public final void startEndAnimation(final int type, final int value, final boolean hideRewardAnim) {
        endAnim.setVisibility(VISIBLE);
        endAnim.setAlpha(1f);
        animListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                endAnim.animate().alpha(0f).setDuration(200);
                finishSpin(type, value, hideRewardAnim);
                // The delay equals the 200 ms fade, so taps are accepted again only once the
                // overlay has faded out.
                LotterySpinView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSpinning = false;
                        scheduleHandGuide();
                        // Removing the listener keeps it from firing again on the next
                        // playAnimation, which adds a fresh one.
                        endAnim.removeAnimatorListener(animListener);
                    }
                }, 200);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                endAnim.animate().alpha(0f).setDuration(200);
                finishSpin(type, value, hideRewardAnim);
                LotterySpinView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSpinning = false;
                        scheduleHandGuide();
                        endAnim.removeAnimatorListener(animListener);
                    }
                }, 200);
            }
        };
        endAnim.addAnimatorListener(animListener);
        endAnim.playAnimation();
    }

    public boolean isSpinning() {
        return isSpinning;
    }

    /**
     * Shrinks the button container to 0.9 over 240 ms, then restores it to 1 over 200 ms; the set
     * is built once and reused. Clearing the handler first stops the guide loop, which stays
     * stopped until the end of the spin restarts it.
     */
    public final void playPressAnimation() {
        if (pressAnimator == null) {
            pressAnimator = new AnimatorSet();
            ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(buttonContainer,
                    "scaleX", 0.9f);
            scaleXIn.setDuration(240).setInterpolator(standardInterpolator);

            ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(buttonContainer,
                    "scaleY", 0.9f);
            scaleYIn.setDuration(240).setInterpolator(standardInterpolator);

            ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(buttonContainer,
                    "scaleX", 1f);
            scaleXOut.setDuration(200).setInterpolator(standardInterpolator);

            ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(buttonContainer,
                    "scaleY", 1f);
            scaleYOut.setDuration(200).setInterpolator(standardInterpolator);
            // Both restore animators are chained after the shrink pair, so the two axes return
            // together.
            pressAnimator.play(scaleXIn).with(scaleYIn).before(scaleXOut).before(scaleYOut);
        }
        handler.removeCallbacksAndMessages(null);
        pressAnimator.start();
    }

    /**
     * Posted to the view's queue so the guide runs after any pending layout. The hand is shown
     * only while ready is still true, but the button and light pulses driven by startAnimator play
     * either way.
     */
    public void showGuideHand() {
        post(new Runnable() {
            @Override
            public void run() {
                guideHand.setVisibility(ready ? View.VISIBLE : View.GONE);
                startAnimator.start();
            }
        });
    }

    /**
     * Restarts the guide and re-posts itself every 3240 ms while the view is attached. Clearing
     * the handler first leaves only one pending loop, even when it is called again at the end of a
     * spin.
     */
    public void scheduleHandGuide() {
        if (!attached) return;
        handler.removeCallbacksAndMessages(null);
        showGuideHand();
        handler.postDelayed(() -> scheduleHandGuide(), 3240);
    }

    /**
     * Runs one constant-speed pass: the wheel and the first light turn 990 degrees (2.75 turns)
     * and both blue layers turn 60 degrees from where they stand. 990 is a multiple of 45, so a
     * wheel that started on a slot boundary stays on one. When the pass ends, the wheel either
     * stops on the drawn slot or starts another pass.
     */
    public final void playSpinAnimation() {
        spinAnimator = new AnimatorSet();
        ObjectAnimator wheelRotate = ObjectAnimator.ofFloat(wheelContainer, "rotation",
                wheelContainer.getRotation() + 90 * 11);
        wheelRotate.setDuration(1000).setInterpolator(linearInterpolator);

        ObjectAnimator blurredBlueRotate = ObjectAnimator.ofFloat(blurredBlueImage, "rotation",
                blurredBlueImage.getRotation() + 60);
        blurredBlueRotate.setDuration(1000).setInterpolator(linearInterpolator);
        ObjectAnimator blueImageRotate = ObjectAnimator.ofFloat(blueImage, "rotation",
                blueImage.getRotation() + 60);
        blueImageRotate.setDuration(1000).setInterpolator(linearInterpolator);
        ObjectAnimator lightRotate = ObjectAnimator.ofFloat(firstLight, "rotation",
                firstLight.getRotation() + 90 * 11);
        // The light runs 40 ms longer, so the set, and with it the resultReady check, ends only
        // after the light.
        lightRotate.setDuration(1040).setInterpolator(linearInterpolator);

        spinAnimator.playTogether(wheelRotate, blurredBlueRotate, blueImageRotate, lightRotate);
        spinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // spin() sets resultReady before the wind-up ends, so the first pass leads
                // straight to the stop.
                if (resultReady) {
                    playStopAnimation();
                    // Listeners are dropped and the field cleared so onDetachedFromWindow does not
                    // cancel a finished set.
                    spinAnimator.removeAllListeners();
                    spinAnimator = null;
                } else {
                    playSpinAnimation();
                }
            }
        });
        spinAnimator.start();
    }

    public int getStates() {
        return states;
    }

    /**
     * Decelerates the wheel onto the drawn slot, fades out the blur and the blue granules, and
     * returns the pointer to its normal size; the set's end starts the Lottie animation.
     */
    public final void playStopAnimation() {
        stopAnimator = new AnimatorSet();
        // index counts the whole 45 degree slots turned so far, and index % 8 is the slot the
        // wheel now stands at.
        float value = wheelContainer.getRotation() / 45;
        int index = (int) value;
        // Turn on to the chosen slot, always at least one full extra turn.
        float stopAngle = 45 * (8 - index % 8 - placeIndex) + 360;
        // The offset 8 - index % 8 - placeIndex lies between -6 and 8, so stopAngle lies between
        // 90 and 720 before this check and between 360 and 720 after it. For example, rotation
        // 1530 gives index 34 and index % 8 = 2; with placeIndex 3, stopAngle = 45 * 3 + 360 =
        // 495. With index % 8 = 5 and placeIndex 7 it is 180, which is raised to 540. In every
        // case the final rotation is -45 * placeIndex modulo 360, plus any part of a slot the
        // wheel already had.
        if (stopAngle < 360) {
            stopAngle += 360;
        }
        // At 5 ms per degree, 360 to 720 degrees take 1.8 to 3.6 s; 495 degrees take 2475 ms.
        long duration = (long) (stopAngle * 5);
        // The blue layers travel a sixth of the wheel's angle, 82.5 degrees for 495, over the same
        // duration.
        float blueStopAngle = stopAngle / 6;
        ObjectAnimator blurredFadeOut = ObjectAnimator.ofFloat(blurredImage, "alpha", 0f);
        blurredFadeOut.setDuration(1000);
        ObjectAnimator blueIconFadeOut = ObjectAnimator.ofFloat(blueGranuleContainer, "alpha", 0f);
        blueIconFadeOut.setDuration(1000);
        ObjectAnimator pointerLargeX = ObjectAnimator.ofFloat(pointer, "scaleX", 1f);
        // The pointer, enlarged to 1.3 in prepareSpin, shrinks back once 1160 ms have passed.
        pointerLargeX.setDuration(320).setStartDelay(1160);
        ObjectAnimator pointerLargeY = ObjectAnimator.ofFloat(pointer, "scaleY", 1f);
        pointerLargeY.setDuration(200).setStartDelay(1160);

        ObjectAnimator wheelMaxRotate = ObjectAnimator.ofFloat(wheelContainer, "rotation",
                wheelContainer.getRotation() + stopAngle);
        wheelMaxRotate.setDuration(duration).setInterpolator(easeOutInterpolator);

        ObjectAnimator blurredBlueMaxRotate = ObjectAnimator.ofFloat(blurredBlueImage, "rotation",
                blurredBlueImage.getRotation() + blueStopAngle);
        blurredBlueMaxRotate.setDuration(duration).setInterpolator(easeOutInterpolator);
        ObjectAnimator blueImageMaxRotate = ObjectAnimator.ofFloat(blueImage, "rotation",
                blueImage.getRotation() + blueStopAngle);
        blueImageMaxRotate.setDuration(duration).setInterpolator(easeOutInterpolator);
        ObjectAnimator lightMaxRotate = ObjectAnimator.ofFloat(firstLight, "rotation",
                firstLight.getRotation() + stopAngle);
        lightMaxRotate.setDuration(duration).setInterpolator(easeOutInterpolator);

        stopAnimator.playTogether(blurredFadeOut, blueIconFadeOut, pointerLargeX, pointerLargeY,
                wheelMaxRotate, blurredBlueMaxRotate, blueImageMaxRotate, lightMaxRotate);
        stopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancelled stop skips the end animation and finishSpin, so the label and the
                // stored count are not refreshed; only the flag is released and the guide resumed.
                isSpinning = false;
                LotterySpinView.this.scheduleHandGuide();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // hasPrize true passes the reward on and lets the callback run; false plays the
                // end animation without a callback.
                if (hasPrize) {
                    startEndAnimation(rewardType, rewardValue, false);
                } else {
                    startEndAnimation(0, 0, true);
                }
            }
        });
        stopAnimator.start();
    }

    /**
     * Starts a spin visually. It hides the guide hand for good, stops any end animation still
     * playing and cancels the guide animator. It then winds the wheel up 540 degrees over 1040 ms
     * with an ease-in and hands over to playSpinAnimation.
     */
    public void prepareSpin() {
        if (guideHand.getVisibility() == View.VISIBLE) {
            guideHand.setVisibility(View.GONE);
            ready = false;
        }
        isSpinning = true;
        // An end animation from the previous spin may still be running; cancelling it fires its
        // cancel listener, which settles that spin through finishSpin.
        if (endAnim.isAnimating()) {
            endAnim.cancelAnimation();
            endAnim.setVisibility(View.GONE);
        }
        if (startAnimator != null) {
            // Listeners are removed before the cancel so the replay listener cannot restart the
            // animator, and the replay stays gone until the next attach inflates a new one. The
            // flash is zeroed because the setters stop wherever the cancel left them.
            startAnimator.removeAllListeners();
            spinButton.setFlashLightAlpha(0);
            startAnimator.cancel();
        }
        firstLight.animate().alpha(0.8f).setDuration(300).start();
        secondLight.animate().alpha(0.2f).setDuration(300).start();
        endSpinAnimator = new AnimatorSet();

        ObjectAnimator blurredFadeIn = ObjectAnimator.ofFloat(blurredImage, "alpha", 1f);
        blurredFadeIn.setDuration(520).setStartDelay(240);
        ObjectAnimator blueIconFadeIn = ObjectAnimator.ofFloat(blueGranuleContainer, "alpha", 0.7f);
        blueIconFadeIn.setDuration(560).setStartDelay(480);
        ObjectAnimator pointerSmallX = ObjectAnimator.ofFloat(pointer, "scaleX", 1.3f);
        pointerSmallX.setDuration(320);
        ObjectAnimator pointerSmallY = ObjectAnimator.ofFloat(pointer, "scaleY", 1.3f);
        pointerSmallY.setDuration(320);

        ObjectAnimator wheelMinRotate = ObjectAnimator.ofFloat(wheelContainer, "rotation",
                wheelContainer.getRotation() + 90 * 6);
        wheelMinRotate.setDuration(1040).setInterpolator(easeInInterpolator);
        // Unlike the wheel, the blue layers start from 0, so any rotation left from a previous
        // spin snaps back. The inner layer turns a tenth as far, 54 degrees by integer division of
        // 540 by 10.
        ObjectAnimator blurredBlueMinRotate = ObjectAnimator.ofFloat(blurredBlueImage, "rotation",
                0, 90 * 6);
        blurredBlueMinRotate.setDuration(1040).setInterpolator(easeInInterpolator);
        ObjectAnimator blueImageMinRotate = ObjectAnimator.ofFloat(blueImage, "rotation",
                0, 90 * 6 / 10);
        blueImageMinRotate.setDuration(1040).setInterpolator(easeInInterpolator);
        ObjectAnimator lightMinRotate = ObjectAnimator.ofFloat(firstLight, "rotation",
                firstLight.getRotation() + 90 * 6);
        lightMinRotate.setDuration(1040).setInterpolator(easeInInterpolator);

        endSpinAnimator.playTogether(blurredFadeIn, blueIconFadeIn, pointerSmallX, pointerSmallY,
                wheelMinRotate, blurredBlueMinRotate, blueImageMinRotate, lightMinRotate);
        endSpinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playSpinAnimation();
            }
        });
        endSpinAnimator.start();
    }

    /**
     * Spends one draw. It shows a toast and returns when none are left; otherwise it starts the
     * animations and picks the slot at once, so the stop animation already knows its target. Every
     * draw is marked as having a prize, so an empty odd slot still reaches the callback as type 0,
     * value 0.
     */
    public final void spin() {
        if (remainingTimes <= 0) {
            ToastUtil.show("今天的抽奖次数已用完");
            return;
        }
        prepareSpin();
        hasPrize = false;
        resultReady = false;
        resultReady = true;
        hasPrize = true;
        // The prize slot is drawn locally.
        placeIndex = random.nextInt(8);
        remainingTimes -= 1;
        computeReward();
        Log.e("FHHHH", "抽奖接口成功：" + "mPlaceId" + placeIndex + "    " + "mRemainingTimes=" + remainingTimes + "    " + "rewardType" + rewardType + "    " + "rewardValue=" + rewardValue);
        isSpinning = true;
    }

    @Override
    public void onAttachedToWindow() {
        // Each attach inflates a fresh guide animator and starts the guide loop;
        // onDetachedFromWindow tears both down.
        super.onAttachedToWindow();
        startAnimator = (AnimatorSet) (AnimatorInflater.loadAnimator(getContext(),
                        R.animator.cash_wheel_drive_spin));
        startAnimator.setTarget(this);
        startAnimator.addListener(new AnimatorListenerAdapter() {
            // Counts replays so that each start of the guide plays it twice.
            public int replayCount = 0;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Since onAnimationStart zeroes the count when start() runs, the increment has to
                // come after start(), so the second end sees 1 and does not replay again.
                if (replayCount < 1) {
                    startAnimator.start();
                    replayCount += 1;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                replayCount = 0;
            }
        });
        startAnimator.setInterpolator(linearInterpolator);
        attached = true;
        scheduleHandGuide();
    }

    @Override
    public void onClick(View v) {
        // A spin needs an available network, and taps during a spin are ignored without any
        // feedback.
        if (NetworkUtils.isNetworkAvailable()) {
            if (!isSpinning) {
                playPressAnimation();
                spin();
            }
        } else {
            ToastUtil.show(R.string.cash_center_network_error);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels every animator after removing its listeners, so no cancel callback can start a
        // pass, play the end animation or re-post the guide loop.
        super.onDetachedFromWindow();
        attached = false;
        // The listeners that would clear it are removed below: a wheel that is gone spins no more.
        isSpinning = false;
        if (pressAnimator != null) {
            pressAnimator.removeAllListeners();
            pressAnimator.cancel();
        }
        if (endSpinAnimator != null) {
            endSpinAnimator.removeAllListeners();
            endSpinAnimator.cancel();
        }
        if (spinAnimator != null) {
            spinAnimator.removeAllListeners();
            spinAnimator.cancel();
        }
        if (stopAnimator != null) {
            stopAnimator.removeAllListeners();
            stopAnimator.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        // startAnimator exists whenever the view has been attached, so it is cancelled without a
        // null check.
        startAnimator.removeAllListeners();
        startAnimator.cancel();
        clearAnimation();
    }

    @Override
    public void onFinishInflate() {
        // Binds the child views, loads the wheel images through Glide and makes this view the spin
        // button's click listener; runs once after inflation, before the view is attached.
        super.onFinishInflate();
        spinButton = findViewById(R.id.spin_button);
        pointer = findViewById(R.id.spin_pointer);
        blurredImage = findViewById(R.id.spin_blurred_image);
        wheelContainer = findViewById(R.id.spin_wheel_container);

        blurredBlueImage = findViewById(R.id.spin_blurred_blue_image);
        Glide.with(getContext()).load(R.drawable.cash_center_blurred_blue_granule).into(blurredBlueImage);
        ImageView wheel = findViewById(R.id.spin_wheel_bg);
        Glide.with(getContext()).load(R.drawable.cash_center_spin_bg).into(wheel);
        ringImage = findViewById(R.id.spin_ring);
        Glide.with(getContext()).load(R.drawable.cash_center_spin_ring).into(ringImage);
        remainingTimesText = findViewById(R.id.remaining_times);
        blueGranuleContainer = findViewById(R.id.blue_granule_container);
        blueImage = findViewById(R.id.spin_blue_image);
        Glide.with(getContext()).load(R.drawable.cash_center_blue_granule).into(blueImage);
        firstLight = findViewById(R.id.spin_light_1);
        Glide.with(getContext()).load(R.drawable.cash_center_spin_button_light_1).into(firstLight);
        secondLight = findViewById(R.id.spin_light_2);
        Glide.with(getContext()).load(R.drawable.cash_center_spin_button_light_2).into(secondLight);
        buttonContainer = findViewById(R.id.spin_button_container);
        endAnim = findViewById(R.id.spin_end_anim);
        spinButton.setVisibility(VISIBLE);
        spinButton.setOnClickListener(this);
        guideHand = findViewById(R.id.spin_guide_hand);
        ready = true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or one of its ancestors, so hiding any parent also stops
        // and hides the reward animation.
        if (visibility != VISIBLE) {
            endAnim.cancelAnimation();
            endAnim.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Once the window has focus the container has a width, and its height is set to that
        // width, which makes the wheel area square; this runs again on every focus gain.
        if(hasWindowFocus){
            fmContainer = findViewById(R.id.fm_container);
            ViewGroup.LayoutParams layoutParams = fmContainer.getLayoutParams();
            layoutParams.height = fmContainer.getWidth();
            fmContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean performClick() {
        // Forwards to the spin button, whose click listener is this view, so a click started from
        // code passes through onClick's checks.
        return spinButton.performClick();
    }

    public void setCallback(RangeListener callback) {
        this.callback = callback;
    }

    // The @Keep setters below are driven by name from the cash_wheel_drive_spin animator.
    @Keep
    public void setFirstLightAlpha(float time) {
        // The guide animator supplies a time in ms: the first light fades in to 1 over 320 ms,
        // holds until 640 ms and fades to 0 at 1120 ms. Each segment turns its time into a 0 to 1
        // fraction, shapes it with an interpolator and maps it as start + fraction * change.
        float alpha = 0;
        if (time <= 320) {
            alpha = accelerateInterpolator.getInterpolation(time / 320) * 1 + 0;
            firstLight.setAlpha(alpha);
        } else if (time <= 640) {
            alpha = (time - 320) / (640 - 320) * 0 + 1;
            firstLight.setAlpha(alpha);
        } else {
            alpha = decelerateInterpolator.getInterpolation((time - 640) / (1120 - 640)) * -1 + 1;
            firstLight.setAlpha(alpha);
        }
    }

    @Keep
    public void setFirstLightRotation(float time) {
        // Turns the first light from 0 to 70 degrees over 1120 ms, as an absolute rotation.
        float rotation = accelerateInterpolator.getInterpolation(time / 1120) * 70;
        firstLight.setRotation(rotation);
    }

    @Keep
    public void setHandScale(float time) {
        // Two taps: the scale dips to 0.85 at 120 ms, returns to 1 at 240, holds until 340, dips
        // again at 460 and returns at 580 ms; nothing happens while the hand is hidden.
        if (guideHand.getVisibility() != View.VISIBLE) return;
        float scale = 1;
        if (time <= 120) {
            scale = accelerateInterpolator.getInterpolation(time / 120) * (0.85f - 1) + 1;
        } else if (time <= 240) {
            scale = decelerateInterpolator.getInterpolation((time - 120) / 120) * (1 - 0.85f) + 0.85f;
        } else if (time <= 340) {
            scale = (time - 240) / (340 - 240) * 0 + 1;
        } else if (time <= 460) {
            scale = accelerateInterpolator.getInterpolation((time - 340) / 120) * (0.85f - 1) + 1;
        } else {
            scale = decelerateInterpolator.getInterpolation((time - 460) / 120) * (1 - 0.85f) + 0.85f;
        }
        guideHand.setScaleX(scale);
        guideHand.setScaleY(scale);
    }

    @Keep
    public void setHandTranslation(float time) {
        if (guideHand.getVisibility() != View.VISIBLE) return;
        // Moves the hand 12 dp up and left, with the same value on both axes, over 120 ms, holds
        // until 560 ms and returns to 0 at 840 ms.
        float translate = 0;
        if (time <= 120) {
            translate = accelerateInterpolator.getInterpolation(time / 120)
                    * (-DensityUtil.dpToPx(12) - 0) + 0;
        } else if (time <= 560) {
            translate = (time - 120) / (440 - 120) * 0 + -DensityUtil.dpToPx(12);
        } else {
            translate = decelerateInterpolator.getInterpolation((time - 560) / (840 - 560))
                    * (0 - (-DensityUtil.dpToPx(12))) + -DensityUtil.dpToPx(12);
        }
        guideHand.setTranslationX(translate);
        guideHand.setTranslationY(translate);
    }

    @Keep
    public void setHighLightAlpha(float time) {
        // The flash on the button rises to 0.75 by 200 ms, holds until 640 ms and fades to 0 at
        // 1000 ms.
        float alpha = 0;
        if (time <= 200) {
            alpha = accelerateInterpolator.getInterpolation(time / 200) * 0.75f + 0;
            spinButton.setFlashLightAlpha(alpha);
            return;
        }
        if (time <= 640) {
            alpha = (time - 200) / (640 - 200) * 0 + 0.75f;
            spinButton.setFlashLightAlpha(alpha);
        } else {
            alpha = decelerateInterpolator.getInterpolation((time - 640) / (1000 - 640)) * -0.75f + 0.75f;
            spinButton.setFlashLightAlpha(alpha);
        }
    }

    @Keep
    public void setHighLightTranslation(float time) {
        // Passes the button a 0 to 1 fraction over 1000 ms, which sets where the flash is drawn.
        float translate = accelerateInterpolator.getInterpolation(time / 1000);
        spinButton.setFlashLightTranslate(translate);
    }

    @Keep
    public void setSecondLightAlpha(float time) {
        // Same timing as the first light, but the alpha peaks at 0.5.
        float alpha = 0;
        if (time <= 320) {
            alpha = accelerateInterpolator.getInterpolation(time / 320) * 0.5f + 0;
            secondLight.setAlpha(alpha);
        } else if (time <= 640) {
            alpha = (time - 320) / (640 - 320) * 0 + 0.5f;
            secondLight.setAlpha(alpha);
        } else {
            alpha = decelerateInterpolator.getInterpolation((time - 640) / (1120 - 640)) * -0.5f + 0.5f;
            secondLight.setAlpha(alpha);
        }
    }

    @Keep
    public void setSecondLightRotation(float time) {
        // Turns the second light from 0 to 40 degrees over 1120 ms.
        float rotation = accelerateInterpolator.getInterpolation(time / 1120) * 40;
        secondLight.setRotation(rotation);
    }

    @Keep
    public void setSpinScale(float time) {
        // Button bounce: the scale reaches 1.18 at 200 ms, 1.04 at 360, 1.12 at 520 and 0.98 at
        // 760, and is back to 1 at 880 ms.
        float scale = 1;
        if (time <= 200) {
            scale = accelerateInterpolator.getInterpolation(time / 200) * (1.18f - 1) + 1;
        } else if (time <= 360) {
            scale = decelerateInterpolator.getInterpolation((time - 200) / (360 - 200)) * (1.04f - 1.18f) + 1.18f;
        } else if (time <= 520) {
            scale = accelerateInterpolator.getInterpolation((time - 360) / (520 - 360)) * (1.12f - 1.04f) + 1.04f;
        } else if (time <= 760) {
            scale = decelerateInterpolator.getInterpolation((time - 520) / (760 - 520)) * (0.98f - 1.12f) + 1.12f;
        } else {
            scale = accelerateInterpolator.getInterpolation((time - 760) / (880 - 760)) * (1 - 0.98f) + 0.98f;
        }
        buttonContainer.setScaleX(scale);
        buttonContainer.setScaleY(scale);
    }

    public void setStates(int states) {
        // Stores the state at once but changes the background on the UI thread, so it can be
        // called from any thread; the context must be an Activity for the cast to work.
        this.states = states;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (states){
                    case 0:
                        spinButton.setBackgroundResource(R.drawable.cash_center_spin_button_content);
                        break;
                    case 1:
                        spinButton.setBackgroundResource(R.drawable.cash_center_spin_button_content_wait_reward_no);
                        break;
                }
            }
        });
    }
}
