/*
 * Holds one ConferenceSession and a conference listener that mirrors SDK stream and member events
 * into ConferenceInfo's shared lists and the session's profile list. The listener only hears
 * events between setGlobalListeners and removeGlobalListeners, which add and remove the same
 * object on the SDK's conference manager, so the two calls belong in pairs. Added streams create
 * profiles, removed streams drop them by stream id, and updates change the mute flags of the
 * profile found by user name.
 */
package com.drarivia.bdstudio.util;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConferenceListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConferenceManager;
import com.hyphenate.chat.EMConferenceMember;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.chat.EMStreamStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Meeting session holder. Its global listener keeps ConferenceInfo's member and stream lists and
 * the session's member profiles while no meeting screen listens (between joining and publishing).
 */
public class DemoHelper {
    private static final DemoHelper instance = new DemoHelper();

    private final ConferenceSession conferenceSession = new ConferenceSession();

    private final EMConferenceListener globalListener = new EMConferenceListener() {
        @Override
        public void onMemberJoined(EMConferenceMember member) {
            List<EMConferenceMember> members = ConferenceInfo.getInstance().getConferenceMemberList();
            // Skips duplicate join events; contains compares with the member's equals.
            if (!members.contains(member)) members.add(member);
        }

        @Override
        public void onMemberExited(EMConferenceMember member) {
            ConferenceInfo.getInstance().getConferenceMemberList().remove(member);
        }

        @Override
        public void onStreamAdded(EMConferenceStream stream) {
            ConferenceInfo.getInstance().getConferenceStreamList().add(stream);
            ConferenceMemberInfo info = new ConferenceMemberInfo();
            info.setUserId(stream.getUsername());
            info.setStreamId(stream.getStreamId());
            info.setAudioOff(stream.isAudioOff());
            info.setVideoOff(stream.isVideoOff());
            // ConferenceSession starts with a null profile list, so the first added stream creates
            // it.
            if (conferenceSession.getConferenceProfiles() == null) {
                conferenceSession.setConferenceProfiles(new ArrayList<>());
            }
            conferenceSession.getConferenceProfiles().add(info);
        }

        @Override
        public void onStreamRemoved(EMConferenceStream stream) {
            ConferenceInfo.getInstance().getConferenceStreamList().remove(stream);
            List<ConferenceMemberInfo> profiles = conferenceSession.getConferenceProfiles();
            if (profiles != null) {
                // Walks backwards so removing index i does not shift entries still to be checked;
                // every match goes, e.g. duplicates at indices 0 and 2 are both removed.
                for (int i = profiles.size() - 1; i >= 0; i--) {
                    if (stream.getStreamId().equals(profiles.get(i).getStreamId())) profiles.remove(i);
                }
            }
        }

        @Override
        public void onStreamUpdate(EMConferenceStream stream) {
            // Found by user name, not stream id: if one user has two streams, only the first
            // profile of that user gets these flags.
            ConferenceMemberInfo info = conferenceSession.getConferenceMemberInfo(stream.getUsername());
            if (info != null) {
                info.setAudioOff(stream.isAudioOff());
                info.setVideoOff(stream.isVideoOff());
            }
        }

        // The remaining events are ignored while this listener is registered.
        @Override
        public void onPassiveLeave(int error, String message) {
        }

        @Override
        public void onConferenceState(ConferenceState state) {
        }

        @Override
        public void onStreamStatistics(EMStreamStatistics statistics) {
        }

        @Override
        public void onStreamSetup(String streamId) {
        }

        @Override
        public void onSpeakers(List<String> speakers) {
        }

        @Override
        public void onReceiveInvite(String confId, String password, String extension) {
        }

        @Override
        public void onRoleChanged(EMConferenceManager.EMConferenceRole role) {
        }
    };

    public static DemoHelper getInstance() {
        return instance;
    }

    public ConferenceSession getConferenceSession() {
        return conferenceSession;
    }

    public void setGlobalListeners() {
        EMClient.getInstance().conferenceManager().addConferenceListener(globalListener);
    }

    /**
     * Unregisters only if it is the same listener object that setGlobalListeners added, which the
     * final field guarantees.
     */
    public void removeGlobalListeners() {
        EMClient.getInstance().conferenceManager().removeConferenceListener(globalListener);
    }

    /** Logs out of the meeting service, leaving any joined room. */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }
}
