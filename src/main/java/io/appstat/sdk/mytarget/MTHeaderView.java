/*
 * Builds a white header whose height is a third of the display height. It holds a full-width
 * ImageView stretched with FIT_XY to 85% of that height, and setImage fills it with a bitmap.
 */
package io.appstat.sdk.mytarget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.appstat.sdk.provider.Hardware;

public class MTHeaderView extends RelativeLayout {

    private ImageView mImageView = null;

    private void init() {
        setBackgroundColor(Color.WHITE);
        setLayoutParams(getFrameLayoutParams());
        setMarginLayoutParams(this);
        setImageView();
    }

    private FrameLayout.LayoutParams getFrameLayoutParams() {
        return new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                Integer.parseInt(Hardware.displayHeight(getContext())) / 3
        );
    }

    /**
     * Only the top margin is touched, on the FrameLayout params just set, so the header sits flush
     * with its parent's top.
     */
    private void setMarginLayoutParams(View v) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.topMargin = 0;
    }

    private void setImageView() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The division happens in integers before the 0.85 factor. A 1000 px display gives 333,
        // then 283.05, truncated to 283, which leaves 50 px of white below the image.
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int)(Integer.parseInt(Hardware.displayHeight(getContext())) / 3 * 0.85)
        ));
        addView(mImageView);
    }

    public void setImage(Bitmap bitmap) {
        if (mImageView != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    public MTHeaderView(Context context) {
        super(context);
        init();
    }

}
