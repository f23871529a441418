/*
 * Fits text into a fixed-size TextView by shrinking its size one pixel at a time until a wrapped
 * layout of the text is no taller than the space inside the padding, stopping at the 8 px floor.
 */
package com.garbevan.cityquiz;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose setTextAutoSize shrinks the text size until the text fits the view.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_PX = 8;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextAutoSize(String text) {
        setText(text);
        // Fitted once the view is laid out and has its size.
        post(new Runnable() {
            @Override
            public void run() {
                fitText();
            }
        });
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before layout the size is still 0, so nothing is fitted then.
        if (width <= 0 || height <= 0) {
            return;
        }
        // A copy, so the trial sizes leave the view's own paint alone until the final setTextSize.
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        // Example: 40 px text that first fits at 31 px is laid out ten times, 40 down to 31; text
        // that never fits ends at 8 px.
        while (size > MIN_TEXT_SIZE_PX) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            if (layout.getHeight() <= height) {
                break;
            }
            size -= 1;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
