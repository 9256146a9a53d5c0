// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
package com.hyphenate.chat;

import java.util.EnumMap;
import java.util.Map;

/** One member's view of a joined room: its id, password, the member's role and published stream ids. */
public class EMConference {
    private final String conferenceId;
    private final String password;
    private final EMConferenceManager.EMConferenceRole conferenceRole;
    private final Map<EMConferenceStream.StreamType, String> pubStreamIds =
            new EnumMap<>(EMConferenceStream.StreamType.class);

    EMConference(String conferenceId, String password, EMConferenceManager.EMConferenceRole role) {
        this.conferenceId = conferenceId;
        this.password = password;
        this.conferenceRole = role;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getPassword() {
        return password;
    }

    public EMConferenceManager.EMConferenceRole getConferenceRole() {
        return conferenceRole;
    }

    public void setPubStreamId(String streamId, EMConferenceStream.StreamType type) {
        pubStreamIds.put(type, streamId);
    }
}
