/*
 * Builds, in code, a white vertical panel of ad text: a one-line title, a grey category line, a
 * row holding a five-star small rating bar with a vote count, and a centred description. Its
 * height and its top offset are each a third of the display height reported by Hardware, the same
 * height MTHeaderView uses. The description's side margins scale with display width. The view tree
 * is built once in the constructor, and the public setters only fill in text, rating and
 * visibility.
 */
package io.appstat.sdk.mytarget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import io.appstat.sdk.provider.Hardware;

public class MTBodyView extends LinearLayout {

    /**
     * Ids accepted by setViewVisible.
     */
    public static final int CATEGORY = 1;
    public static final int RATING = 2;

    private TextView mTitleTextView = null;
    private TextView mCategoryTextView = null;
    private RatingBar mRatingBar = null;
    private TextView mVotesTextView = null;
    private TextView mDescriptionTextView = null;
    private LinearLayout mRatingLinearLayout = null;

    /**
     * Hardware returns the size as a string; a non-numeric value makes parseInt throw
     * NumberFormatException, which aborts construction.
     */
    private int getDisplayHeight() {
        return Integer.parseInt(Hardware.displayHeight(getContext()));
    }

    private int getDisplayWidth() {
        return Integer.parseInt(Hardware.displayWidth(getContext()));
    }

    private void init() {
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        // Layout params must be set before setMarginLayoutParams, which reads and casts them;
        // FrameLayout.LayoutParams is a MarginLayoutParams, so the cast holds. On a 1920 px
        // display the panel is 640 px tall and pushed down 640 px.
        setLayoutParams(getFrameLayoutParams());
        setMarginLayoutParams(this, getDisplayHeight() / 3, 0, 0);
        // Children are added in this order, which becomes their top-to-bottom order in the
        // vertical layout.
        setTitleView();
        setCategoryView();
        setRatingView();
        setDescriptionView();
    }

    private FrameLayout.LayoutParams getFrameLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                getDisplayHeight() / 3
        );
    }

    /**
     * Edits the view's existing params in place without calling setLayoutParams, so the view must
     * already hold MarginLayoutParams and the call must come before layout. The bottom margin is
     * always reset to 0.
     */
    private void setMarginLayoutParams(View v, int top, int left, int right) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        params.bottomMargin = 0;
        params.rightMargin = right;
    }

    private void setTitleView() {
        mTitleTextView = new TextView(getContext());
        mTitleTextView.setTextSize(20f);
        mTitleTextView.setMaxLines(1);
        mTitleTextView.setTextColor(Color.BLACK);
        // LayoutParams here is LinearLayout.LayoutParams, inherited from the superclass, which
        // extends MarginLayoutParams so the margin helper can cast it.
        mTitleTextView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
        setMarginLayoutParams(mTitleTextView, 40, 0,0);
        addView(mTitleTextView);
    }

    private void setCategoryView() {
        mCategoryTextView = new TextView(getContext());
        mCategoryTextView.setTextSize(16f);
        mCategoryTextView.setMaxLines(1);
        mCategoryTextView.setTextColor(Color.parseColor("#9B9B9B"));
        mCategoryTextView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
        addView(mCategoryTextView);
    }

    private void setRatingView() {
        mRatingLinearLayout = new LinearLayout(getContext());
        mRatingLinearLayout.setBackgroundColor(Color.WHITE);
        mRatingLinearLayout.setOrientation(HORIZONTAL);
        mRatingLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        mRatingLinearLayout.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));

        mRatingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
        // Tints only the third layer of the bar's progress drawable gold (#FFD700). The cast and
        // the index depend on the style's drawable being a LayerDrawable with at least three
        // layers.
        LayerDrawable starsDrawable = (LayerDrawable) mRatingBar.getProgressDrawable();
        starsDrawable.getDrawable(2).setColorFilter(Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_ATOP);
        mRatingBar.setNumStars(5);
        mRatingBar.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
        mRatingLinearLayout.addView(mRatingBar);

        mVotesTextView = new TextView(getContext());
        mVotesTextView.setTextSize(14f);
        mVotesTextView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
        // A 10 px left margin separates the vote count from the stars.
        setMarginLayoutParams(mVotesTextView, 0, 10, 0);
        mRatingLinearLayout.addView(mVotesTextView);

        addView(mRatingLinearLayout);
    }

    private void setDescriptionView() {
        mDescriptionTextView = new TextView(getContext());
        mDescriptionTextView.setTextSize(16f);
        mDescriptionTextView.setTextColor(Color.BLACK);
        mDescriptionTextView.setGravity(Gravity.CENTER);
        mDescriptionTextView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
        // Equal side margins of one eighth of the width each, such as 135 px on a 1080 px display,
        // leave 810 px for the centred text.
        setMarginLayoutParams(
                mDescriptionTextView, 20,
                getDisplayWidth() / 8,
                getDisplayWidth() / 8
        );
        addView(mDescriptionTextView);
    }

    public void setTitle(String text) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(text);
        }
    }

    public void setCategory(String text) {
        if (mCategoryTextView != null) {
            mCategoryTextView.setText(text);
        }
    }

    public void setRating(float rating) {
        if (mRatingBar != null) {
            mRatingBar.setRating(rating);
        }
    }

    public void setVotes(String text) {
        if (mVotesTextView != null) {
            mVotesTextView.setText(text);
        }
    }

    public void setDescription(String text) {
        if (mDescriptionTextView != null) {
            mDescriptionTextView.setText(text);
        }
    }

    /**
     * id is CATEGORY or RATING, and any other value does nothing. visibility is a View visibility
     * constant such as VISIBLE or GONE. RATING hides the whole row, vote count included.
     */
    public void setViewVisible(int id, int visibility) {
        if (id == CATEGORY) {
            if (mCategoryTextView != null) {
                mCategoryTextView.setVisibility(visibility);
            }
        }
        if (id == RATING) {
            if (mRatingLinearLayout != null) {
                mRatingLinearLayout.setVisibility(visibility);
            }
        }
    }

    public MTBodyView(Context context) {
        super(context);
        // init runs after super so that getContext is available to every helper it calls.
        init();
    }

}
