package com.drarivia.bdstudio.util;

import com.hyphenate.chat.EMConference;
import com.hyphenate.chat.EMConferenceManager;
import com.hyphenate.chat.EMConferenceMember;
import com.hyphenate.chat.EMConferenceStream;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the joined meeting: the conference, the local stream and the other members and their
 * streams (filled by DemoHelper's global listener until a screen takes over the events).
 */
public class ConferenceInfo {
    /** False until a screen has replayed the streams that were there before it. */
    public static boolean Initflag = false;
    public static boolean whiteboardCreator = false;
    public static int CanvasWidth = 720;
    public static int CanvasHeight = 1280;

    private static final ConferenceInfo instance = new ConferenceInfo();

    private EMConference conference;
    private EMConferenceStream localStream = new EMConferenceStream();
    private final List<EMConferenceStream> conferenceStreamList = new ArrayList<>();
    private final ArrayList<EMConferenceMember> conferenceMemberList = new ArrayList<>();
    private String roomname;
    private String password;
    private EMConferenceManager.EMConferenceRole currentrole;

    public static ConferenceInfo getInstance() {
        return instance;
    }

    /** Resets for a new meeting; the lists are cleared in place, so references to them stay valid. */
    public void Init() {
        Initflag = false;
        conference = null;
        localStream = new EMConferenceStream();
        conferenceStreamList.clear();
        conferenceMemberList.clear();
    }

    public EMConference getConference() {
        return conference;
    }

    public void setConference(EMConference conference) {
        this.conference = conference;
    }

    public EMConferenceStream getLocalStream() {
        return localStream;
    }

    public List<EMConferenceStream> getConferenceStreamList() {
        return conferenceStreamList;
    }

    public ArrayList<EMConferenceMember> getConferenceMemberList() {
        return conferenceMemberList;
    }

    /** The member-list entry of memberId (the screens remove what this returns from that list), or null. */
    public EMConferenceMember getConferenceMember(String memberId) {
        for (EMConferenceMember member : conferenceMemberList) {
            if (member.getMemberId().equals(memberId)) return member;
        }
        return null;
    }

    /** The whiteboard room of this meeting; the meeting screens never create one, so null. */
    public String getWhiteboard() {
        return null;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCurrentrole(EMConferenceManager.EMConferenceRole currentrole) {
        this.currentrole = currentrole;
    }
}
