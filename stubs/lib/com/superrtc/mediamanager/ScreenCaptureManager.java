// Stand-in for the unserved Hyphenate (superrtc) media library: only the members the app calls.
// The stand-in conference carries no media, so no screen capture is ever running.
package com.superrtc.mediamanager;

public class ScreenCaptureManager {
    private static final ScreenCaptureManager instance = new ScreenCaptureManager();

    public static ScreenCaptureManager getInstance() {
        return instance;
    }

    public void stop() {
    }
}
