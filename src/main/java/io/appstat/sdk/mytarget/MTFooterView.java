/*
 * Builds a white footer entirely in code. It takes the full width and a third of the display
 * height, with a top margin of two thirds so that it sits at the bottom of a FrameLayout parent. A
 * call-to-action button two thirds of the display wide is centred in it. The constructor runs
 * init, which creates the button, so the title and click setters act on that button once
 * construction is done.
 */
package io.appstat.sdk.mytarget;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import io.appstat.sdk.provider.Hardware;

/**
 * White footer, the bottom third of the display, with the call-to-action button in its centre.
 */
public class MTFooterView extends RelativeLayout {

    private Button mButton = null;

    private int getDisplayHeight() {
        // Hardware.displayHeight gives a string that is parsed here; a non-numeric value would
        // throw NumberFormatException.
        return Integer.parseInt(Hardware.displayHeight(getContext()));
    }

    private void init() {
        setBackgroundColor(Color.WHITE);
        // On a 1920 px high display the footer is 1920 / 3 = 640 px, and the margin set next
        // places it 640 * 2 = 1280 px down. The cast holds because FrameLayout.LayoutParams
        // extends MarginLayoutParams.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getDisplayHeight() / 3));
        // Pushed down by two thirds, below the header and the body.
        ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = getDisplayHeight() / 3 * 2;
        setButton();
    }

    private void setButton() {
        mButton = new Button(getContext());
        mButton.setBackgroundColor(Color.parseColor("#1976D2"));
        mButton.setTextColor(Color.WHITE);
        mButton.setTextSize(18f);
        mButton.setPadding(40, 20, 40, 20);
        // The width is two thirds of the display width with integer division, for example 1080 / 3
        // * 2 = 720 px; the height wraps the text.
        LayoutParams layoutParams = new LayoutParams(
                Integer.parseInt(Hardware.displayWidth(getContext())) / 3 * 2,
                LayoutParams.WRAP_CONTENT
        );
        // CENTER_IN_PARENT centres the button both horizontally and vertically in the footer.
        layoutParams.addRule(CENTER_IN_PARENT);
        mButton.setLayoutParams(layoutParams);
        addView(mButton);
    }

    public void setButtonTitle(String text) {
        if (mButton != null) {
            mButton.setText(text);
        }
    }

    public void setButtonOnClickListener(OnClickListener listener) {
        if (mButton != null) {
            mButton.setOnClickListener(listener);
        }
    }

    public MTFooterView(Context context) {
        super(context);
        init();
    }

}
