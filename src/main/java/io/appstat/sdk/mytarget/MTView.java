/*
 * Builds a full-screen static interstitial from header, body and footer views, with a separator
 * line, an app icon placed over that line and a close button. show() fills these from the ad
 * content in one of two layouts, chosen by navigation type: "web" or "store". It wires the
 * call-to-action to the click callback and starts a fixed five-second countdown, after which the
 * close button becomes active. A close is reported only if the call-to-action has not been tapped.
 */
package io.appstat.sdk.mytarget;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.appstat.sdk.drawable.ButtonBackground;
import io.appstat.sdk.listener.ActivityInterstitialAdListener;
import io.appstat.sdk.model.AdContentMT;
import io.appstat.sdk.provider.Hardware;
import io.appstat.sdk.util.Logger;
import io.appstat.sdk.util.Util;

@SuppressWarnings("WeakerAccess")
public class MTView extends FrameLayout {

    private ActivityInterstitialAdListener mActivityInterstitialAdListener = null;

    private MTHeaderView mMTHeaderView = null;
    private MTBodyView mMTBodyView = null;
    private MTFooterView mMTFooterView = null;
    private ImageView mIconView = null;
    private Button mCloseButton = null;

    /**
     * Set by a call-to-action tap; once true, the close button no longer reports a close.
     */
    boolean isClick = false;

    public MTView(Context context) {
        super(context);
        init();
    }

    public void setActivityInterstitialAdListener(ActivityInterstitialAdListener listener) {
        mActivityInterstitialAdListener = listener;
    }

    private void init() {
        setLayoutParams(getFrameLayoutParams());

        mMTHeaderView = new MTHeaderView(getContext());
        mMTBodyView = new MTBodyView(getContext());
        mMTFooterView = new MTFooterView(getContext());

        // FrameLayout draws its children in the order they are added, so the border, icon and
        // close button added afterwards appear on top of these three views.
        addView(mMTHeaderView);
        addView(mMTBodyView);
        addView(mMTFooterView);

        setBorderView();
        setIconView();
        setCloseButton();
    }

    // helpers

    private FrameLayout.LayoutParams getFrameLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private int getDisplayHeight() {
        return Integer.parseInt(Hardware.displayHeight(getContext()));
    }

    private int getDisplayWidth() {
        return Integer.parseInt(Hardware.displayWidth(getContext()));
    }

    /// add views

    private void setIconView() {
        mIconView = new ImageView(getContext());

        mIconView.setMaxWidth(100);
        mIconView.setMaxHeight(100);
        mIconView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The icon is a square one sixth of the display width on each side.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getDisplayWidth() / 6, getDisplayWidth() / 6);
        mIconView.setLayoutParams(layoutParams);

        MarginLayoutParams mp = (MarginLayoutParams) mIconView.getLayoutParams();
        // Centres the icon vertically on the border line. Example on 1080x1920: the line is at 640
        // * 0.85 = 544, and the 180 px icon is half above it, so its top is 544 - 90 = 454 and its
        // left margin is 60.
        mp.topMargin = (int) ((getDisplayHeight() / 3) * 0.85) - (getDisplayWidth() / 6) / 2;
        mp.leftMargin = (getDisplayWidth() / 6) / 3;

        addView(mIconView);
    }

    private void setBorderView() {
        TextView view = new TextView(getContext());
        view.setBackgroundColor(Color.parseColor("#BDBDBD"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 2);
        view.setLayoutParams(layoutParams);

        MarginLayoutParams mp = (MarginLayoutParams) view.getLayoutParams();
        // This 2 px line is placed at 85% of the top third of the display; the icon's position is
        // computed from the same value.
        mp.topMargin = (int) ((getDisplayHeight() / 3) * 0.85);
        addView(view);
    }

    private void setCloseButton() {
        mCloseButton = new Button(getContext());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Util.convertDpToPixel(getContext(), 30f),
                Util.convertDpToPixel(getContext(), 30f));

        mCloseButton.setLayoutParams(layoutParams);
        mCloseButton.setTextColor(Color.parseColor("#FF6E6E"));
        mCloseButton.setGravity(Gravity.CENTER);
        mCloseButton.setTextSize(15);
        mCloseButton.setPadding(0, 0, 0, 0);

        // The close button sits 12 dp from the top and 16 dp from the left, and it has no click
        // listener until the countdown ends.
        MarginLayoutParams mp = (MarginLayoutParams) mCloseButton.getLayoutParams();
        mp.leftMargin = Util.convertDpToPixel(getContext(), 16f);
        mp.topMargin = Util.convertDpToPixel(getContext(), 12f);

        ButtonBackground buttonBackground = new ButtonBackground(getContext());
        buttonBackground.setColor(Color.parseColor("#33000000"));
        mCloseButton.setBackground(buttonBackground);
        addView(mCloseButton);
    }

    public void show(AdContentMT adContentMT) {
        // Returns quietly without an error callback when the content or a child view is missing.
        if ((mMTHeaderView == null || mMTBodyView == null || mMTFooterView == null || mIconView == null) || adContentMT == null)
            return;

        // The navigation type must be non-null. A value other than "web" or "store" fills no views
        // and starts no timer, but the playback-started event below is still sent.
        if (adContentMT.getNavigationType().equals("web")) {
            // Hides the category and rating rows, which only the store layout uses.
            mMTBodyView.setViewVisible(MTBodyView.RATING, GONE);
            mMTBodyView.setViewVisible(MTBodyView.CATEGORY, GONE);

            if (adContentMT.getImage() != null)
                mMTHeaderView.setImage(adContentMT.getImage());

            mMTBodyView.setTitle(adContentMT.getTitle());
            mMTBodyView.setDescription(adContentMT.getDescription());

            if (adContentMT.getIcon() != null)
                mIconView.setImageBitmap(adContentMT.getIcon());

            mMTFooterView.setButtonTitle(adContentMT.getCtaText());
            mMTFooterView.setButtonOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the tap here turns a later close-button tap into a no-op.
                    isClick = true;
                    if (mActivityInterstitialAdListener != null) {
                        mActivityInterstitialAdListener.onInterstitialClick(adContentMT.getTrackingLink());
                    }
                }
            });

            timer();
        } else if (adContentMT.getNavigationType().equals("store")) {
            mMTBodyView.setViewVisible(MTBodyView.RATING, VISIBLE);
            mMTBodyView.setViewVisible(MTBodyView.CATEGORY, VISIBLE);

            if (adContentMT.getImage() != null)
                mMTHeaderView.setImage(adContentMT.getImage());

            mMTBodyView.setTitle(adContentMT.getTitle());
            mMTBodyView.setCategory(adContentMT.getCategory());
            // The rating arrives as a string and must parse as a float, or show() throws before
            // the timer starts.
            mMTBodyView.setRating(Float.parseFloat(adContentMT.getRating()));
            mMTBodyView.setVotes(String.valueOf(adContentMT.getVotes()));
            mMTBodyView.setDescription(adContentMT.getDescription());

            if (adContentMT.getIcon() != null)
                mIconView.setImageBitmap(adContentMT.getIcon());

            mMTFooterView.setButtonTitle(adContentMT.getCtaText());
            mMTFooterView.setButtonOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isClick = true;
                    if (mActivityInterstitialAdListener != null) {
                        mActivityInterstitialAdListener.onInterstitialClick(adContentMT.getTrackingLink());
                    }
                }
            });

            timer();
        }

        // The started event is sent after either layout is filled, and also when neither branch
        // matched.
        if (adContentMT.getPlaybackStarted() != null) {
            Logger.send(adContentMT.getPlaybackStarted());
        }
    }

    private void timer() {
        // The close delay is fixed at five seconds here, with one tick per second that shows the
        // remaining seconds on the button.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCloseButton.setText(String.valueOf((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                mCloseButton.setText("X");
                mCloseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After a call-to-action tap, the active close button reports nothing.
                        if (!isClick) {
                            if (mActivityInterstitialAdListener != null) {
                                mActivityInterstitialAdListener.onInterstitialClose(false);
                            }
                        }
                    }
                });
            }
        }.start();
    }
}
