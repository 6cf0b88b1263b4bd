// Stand-in for the Polyv video SDK (not served): the bit rates a video is asked for.
package com.easefun.polyvsdk;

public enum PolyvBitRate {
    ziDong(0);

    private final int num;

    PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
