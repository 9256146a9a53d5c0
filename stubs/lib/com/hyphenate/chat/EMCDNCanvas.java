// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
package com.hyphenate.chat;

public class EMCDNCanvas {
    final int width, height, bgColor, fps, kbps;
    final String codec;

    public EMCDNCanvas(int width, int height, int bgColor, int fps, int kbps, String codec) {
        this.width = width;
        this.height = height;
        this.bgColor = bgColor;
        this.fps = fps;
        this.kbps = kbps;
        this.codec = codec;
    }
}
