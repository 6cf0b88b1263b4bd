// Stand-in for the Polyv video SDK (not served): a text view that shows its items' text, read
// again every second, as the marquee's next pass would.
package com.easefun.polyvsdk.marquee;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PolyvMarqueeView extends TextView {
    private static final int PASS = 1000;
    private final List<PolyvMarqueeItem> items = new ArrayList<>();
    private final Runnable pass = new Runnable() {
        @Override
        public void run() {
            show();
            postDelayed(this, PASS);
        }
    };

    public PolyvMarqueeView(Context context) {
        super(context);
    }

    /** An item already shown is not added twice. */
    public void addItem(PolyvMarqueeItem item) {
        if (!items.contains(item)) {
            items.add(item);
            show();
        }
    }

    private void show() {
        List<String> texts = new ArrayList<>();
        for (PolyvMarqueeItem item : items) {
            texts.add(item.text);
            setTextSize(item.size);
            setTextColor(Color.argb(item.textAlpha * 255 / 100, Color.red(item.color), Color.green(item.color), Color.blue(item.color)));
        }
        String text = TextUtils.join("  ", texts);
        if (!text.contentEquals(getText())) {
            setText(text);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(pass, PASS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(pass);
        super.onDetachedFromWindow();
    }
}
