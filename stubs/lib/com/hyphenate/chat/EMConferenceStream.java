// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
package com.hyphenate.chat;

/** A published stream: its id, the publishing user and whether its audio and video are off. */
public class EMConferenceStream {
    public enum StreamType { NORMAL }

    private String streamId;
    private String username;
    private boolean audioOff;
    private boolean videoOff;

    public EMConferenceStream() {
    }

    EMConferenceStream(String streamId, String username, boolean audioOff, boolean videoOff) {
        this.streamId = streamId;
        this.username = username;
        this.audioOff = audioOff;
        this.videoOff = videoOff;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isAudioOff() {
        return audioOff;
    }

    void setAudioOff(boolean audioOff) {
        this.audioOff = audioOff;
    }

    public boolean isVideoOff() {
        return videoOff;
    }

    void setVideoOff(boolean videoOff) {
        this.videoOff = videoOff;
    }
}
