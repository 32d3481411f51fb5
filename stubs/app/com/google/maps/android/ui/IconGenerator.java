// Stand-in for android-maps-utils' IconGenerator: draws a background and a content view into a
// bitmap for use as a marker icon.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class IconGenerator {
    private Drawable background;
    private View contentView;

    /**
     * The context is ignored, so no default bubble background or text content exists, unlike
     * android-maps-utils.
     */
    public IconGenerator(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /** Measures and lays out the content at its natural size, then draws the background around it. */
    public Bitmap makeIcon() {
        Rect padding = new Rect();
        if (background != null) {
            background.getPadding(padding);
        }
        int contentWidth = 0;
        int contentHeight = 0;
        if (contentView != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(unspecified, unspecified);
            contentWidth = contentView.getMeasuredWidth();
            contentHeight = contentView.getMeasuredHeight();
            contentView.layout(0, 0, contentWidth, contentHeight);
        }
        int width = Math.max(1, contentWidth + padding.left + padding.right);
        int height = Math.max(1, contentHeight + padding.top + padding.bottom);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        if (contentView != null) {
            canvas.translate(padding.left, padding.top);
            contentView.draw(canvas);
        }
        return bitmap;
    }
}
