/*
 * A Button with white text drawn over a white rectangular outline, which replaces the default
 * background and is set up by init during construction.
 */
package io.appstat.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class BorderButton extends Button{

    public BorderButton(Context context) {
        super(context);
        init();
    }

    public void init() {
        ShapeDrawable shape = new ShapeDrawable();
        shape.setShape(new RectShape());
        shape.getPaint().setColor(Color.WHITE);
        shape.getPaint().setStrokeWidth(5f);
        // STROKE draws only the 5-pixel border and leaves the inside see-through.
        shape.getPaint().setStyle(Paint.Style.STROKE);
        this.setBackground(shape);

        this.setTextColor(Color.WHITE);
    }
}
