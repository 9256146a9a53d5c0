// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
package com.hyphenate.chat;

public class EMLiveConfig {
    final String pushUrl;
    final EMCDNCanvas canvas;
    EMAudioConfig audioConfig;

    public EMLiveConfig(String pushUrl, EMCDNCanvas canvas) {
        this.pushUrl = pushUrl;
        this.canvas = canvas;
    }

    public void setAudioConfig(EMAudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }
}
