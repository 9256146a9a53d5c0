package com.drarivia.bdstudio.util;

import com.hyphenate.chat.EMConference;

import java.util.List;

/** The current meeting session: its id, password, own user and the member profiles (null until the first). */
public class ConferenceSession {
    private List<ConferenceMemberInfo> conferenceProfiles;
    private String confrId;
    private String confrPwd;
    private String selfUserId;
    private EMConference conference;

    public List<ConferenceMemberInfo> getConferenceProfiles() {
        return conferenceProfiles;
    }

    public void setConferenceProfiles(List<ConferenceMemberInfo> conferenceProfiles) {
        this.conferenceProfiles = conferenceProfiles;
    }

    /** The profile of userId, or null. */
    public ConferenceMemberInfo getConferenceMemberInfo(String userId) {
        if (conferenceProfiles == null) return null;
        for (ConferenceMemberInfo info : conferenceProfiles) {
            if (userId != null && userId.equals(info.getUserId())) return info;
        }
        return null;
    }

    public void setConfrId(String confrId) {
        this.confrId = confrId;
    }

    public void setConfrPwd(String confrPwd) {
        this.confrPwd = confrPwd;
    }

    public void setSelfUserId(String selfUserId) {
        this.selfUserId = selfUserId;
    }

    /** Keeps the joined conference whose streams this session publishes into. */
    public void setConference(EMConference conference) {
        this.conference = conference;
    }
}
