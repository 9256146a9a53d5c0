// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
package com.hyphenate.chat;

/** Join settings. The stand-in carries no media, so recording and CDN push settings are only kept. */
public class EMRoomConfig {
    String nickName;
    String ext;
    boolean record;
    boolean mergeRecord;
    EMLiveConfig liveConfig;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public void setMergeRecord(boolean mergeRecord) {
        this.mergeRecord = mergeRecord;
    }

    public void setLiveConfig(EMLiveConfig liveConfig) {
        this.liveConfig = liveConfig;
    }
}
