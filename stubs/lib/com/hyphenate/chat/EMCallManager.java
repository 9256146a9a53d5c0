// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

/** Pauses and resumes the sending of this device's published stream (the other members see onStreamUpdate). */
public class EMCallManager {
    private final EMConferenceManager conferenceManager;

    EMCallManager(EMConferenceManager conferenceManager) {
        this.conferenceManager = conferenceManager;
    }

    public void pauseVoiceTransfer() throws HyphenateException {
        conferenceManager.setTransfer(true, true);
    }

    public void resumeVoiceTransfer() throws HyphenateException {
        conferenceManager.setTransfer(true, false);
    }

    public void pauseVideoTransfer() throws HyphenateException {
        conferenceManager.setTransfer(false, true);
    }

    public void resumeVideoTransfer() throws HyphenateException {
        conferenceManager.setTransfer(false, false);
    }
}
