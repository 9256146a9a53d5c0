/*
 * A plain mutable profile: DemoHelper's listener creates one per added stream, copying the
 * stream's user name, stream id and mute flags, and later rewrites the flags on stream updates.
 */
package com.drarivia.bdstudio.util;

/** One meeting member as the meeting screens list it: user, stream and whether audio/video are off. */
public class ConferenceMemberInfo {
    /**
     * Lookup key for ConferenceSession.getConferenceMemberInfo; a profile whose user id is null
     * never matches there.
     */
    private String userId;
    /**
     * onStreamRemoved drops every profile whose stream id equals the removed stream's.
     */
    private String streamId;
    private boolean audioOff;
    private boolean videoOff;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public boolean isAudioOff() {
        return audioOff;
    }

    public void setAudioOff(boolean audioOff) {
        this.audioOff = audioOff;
    }

    public boolean isVideoOff() {
        return videoOff;
    }

    public void setVideoOff(boolean videoOff) {
        this.videoOff = videoOff;
    }
}
