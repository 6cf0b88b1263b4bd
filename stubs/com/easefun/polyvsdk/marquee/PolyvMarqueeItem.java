// Stand-in for the Polyv video SDK (not served): one marquee text. Only text, size, colour and
// alpha show here; the motion settings are taken and not used.
package com.easefun.polyvsdk.marquee;

/**
 * Chained setters fill one marquee item, each returning the same object, and PolyvMarqueeView in
 * this package reads its package-private fields directly; an item left unset keeps size 16 and
 * alpha 100.
 */
public class PolyvMarqueeItem {
    String text;
    int size = 16;
    int color;
    int textAlpha = 100;

    public PolyvMarqueeItem setText(String text) {
        this.text = text;
        return this;
    }

    public PolyvMarqueeItem setSize(int size) {
        this.size = size;
        return this;
    }

    public PolyvMarqueeItem setColor(int color) {
        this.color = color;
        return this;
    }

    /** 0 to 100. */
    public PolyvMarqueeItem setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
        return this;
    }

    public PolyvMarqueeItem setStyle(int style) {
        return this;
    }

    public PolyvMarqueeItem setDuration(int duration) {
        return this;
    }

    public PolyvMarqueeItem setInterval(int interval) {
        return this;
    }

    public PolyvMarqueeItem setLifeTime(int lifeTime) {
        return this;
    }

    public PolyvMarqueeItem setTweenTime(int tweenTime) {
        return this;
    }

    public PolyvMarqueeItem setReappearTime(int reappearTime) {
        return this;
    }

    public PolyvMarqueeItem setHasStroke(boolean hasStroke) {
        return this;
    }

    public PolyvMarqueeItem setBlurStroke(boolean blurStroke) {
        return this;
    }

    public PolyvMarqueeItem setStrokeWidth(int strokeWidth) {
        return this;
    }

    public PolyvMarqueeItem setStrokeColor(int strokeColor) {
        return this;
    }

    public PolyvMarqueeItem setStrokeAlpha(int strokeAlpha) {
        return this;
    }
}
