// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
// The rooms live in a static registry in this process (standing in for the conference server);
// each EMClient has one manager with its own listeners and joined room. Callbacks and listener
// events are posted to the main looper, in order. The stand-in carries no media: subscribing
// checks the stream exists, and no speaker reports or statistics are produced.
package com.hyphenate.chat;

import android.view.View;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConferenceManager {
    public enum EMConferenceRole { Talker }

    private static final Map<String, Room> rooms = new HashMap<>();
    private static int nextId;

    private static class Room {
        final String name, id, password;
        final Map<String, EMConferenceManager> members = new LinkedHashMap<>();
        final List<EMConferenceStream> streams = new ArrayList<>();
        final Map<String, String> attributes = new HashMap<>();

        Room(String name, String password) {
            this.name = name;
            this.password = password;
            id = "conf-" + (++nextId);
        }
    }

    private interface Event {
        void to(EMConferenceListener listener);
    }

    private final EMClient client;
    private final List<EMConferenceListener> listeners = new CopyOnWriteArrayList<>();
    private Room room;
    private EMConferenceStream published;
    private int speakerMonitorInterval;
    private boolean statistics;

    EMConferenceManager(EMClient client) {
        this.client = client;
    }

    public void addConferenceListener(EMConferenceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeConferenceListener(EMConferenceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Creates the room (with this password) or joins it. This device's listeners first hear of
     * the members and streams already there, then onSuccess; the others hear onMemberJoined.
     * Errors: 201 not logged in, 801 wrong room password, 803 already in a room.
     */
    public void joinRoom(String roomName, String password, EMConferenceRole role, EMRoomConfig config,
                         EMValueCallBack<EMConference> callback) {
        String user = client.getCurrentUser();
        synchronized (rooms) {
            if (user == null) {
                fail(callback, 201, "not logged in");
                return;
            }
            if (room != null) {
                fail(callback, 803, "already in a conference");
                return;
            }
            Room r = rooms.get(roomName);
            if (r == null) {
                r = new Room(roomName, password);
                rooms.put(roomName, r);
            } else if (!Objects.equals(r.password, password)) {
                fail(callback, 801, "wrong conference password");
                return;
            }
            EMConferenceMember self = new EMConferenceMember(user);
            for (Map.Entry<String, EMConferenceManager> m : r.members.entrySet()) {
                EMConferenceMember other = new EMConferenceMember(m.getKey());
                dispatch(l -> l.onMemberJoined(other));
                m.getValue().dispatch(l -> l.onMemberJoined(self));
            }
            for (EMConferenceStream s : r.streams) dispatch(l -> l.onStreamAdded(s));
            r.members.put(user, this);
            room = r;
            EMConference conference = new EMConference(r.id, r.password, role);
            EMClient.post(() -> callback.onSuccess(conference));
        }
    }

    /** Publishes a stream of the current user; the other members hear onStreamAdded. */
    public void publish(EMStreamParam param, EMValueCallBack<String> callback) {
        synchronized (rooms) {
            if (room == null) {
                fail(callback, 802, "not in a conference");
                return;
            }
            EMConferenceStream s = new EMConferenceStream(room.id + "-stream-" + (++nextId),
                    client.getCurrentUser(), param.isAudioOff(), param.isVideoOff());
            room.streams.add(s);
            published = s;
            others(l -> l.onStreamAdded(s));
            EMClient.post(() -> callback.onSuccess(s.getStreamId()));
        }
    }

    /** Error 804 when the stream is not (or no longer) in this device's room. */
    public void subscribe(EMConferenceStream stream, View surfaceView, EMValueCallBack<String> callback) {
        synchronized (rooms) {
            if (room == null || !room.streams.contains(stream)) {
                fail(callback, 804, "no such stream");
                return;
            }
            EMClient.post(() -> callback.onSuccess(stream.getStreamId()));
        }
    }

    /** Leaves the room; the others hear onStreamRemoved for this member's streams, then onMemberExited. */
    public void exitConference(EMValueCallBack<Object> callback) {
        synchronized (rooms) {
            if (room == null) {
                fail(callback, 802, "not in a conference");
                return;
            }
            leave();
            EMClient.post(() -> callback.onSuccess(null));
        }
    }

    public void deleteConferenceAttribute(String key, EMValueCallBack<Void> callback) {
        synchronized (rooms) {
            if (room == null) {
                fail(callback, 802, "not in a conference");
                return;
            }
            room.attributes.remove(key);
            EMClient.post(() -> callback.onSuccess(null));
        }
    }

    public void startMonitorSpeaker(int intervalMs) {
        speakerMonitorInterval = intervalMs;
    }

    public void stopMonitorSpeaker() {
        speakerMonitorInterval = 0;
    }

    public void enableStatistics(boolean enable) {
        statistics = enable;
    }

    void leave() {
        synchronized (rooms) {
            if (room == null) return;
            String user = client.getCurrentUser();
            room.members.values().remove(this);
            for (EMConferenceStream s : new ArrayList<>(room.streams)) {
                if (Objects.equals(s.getUsername(), user)) {
                    room.streams.remove(s);
                    others(l -> l.onStreamRemoved(s));
                }
            }
            EMConferenceMember self = new EMConferenceMember(user);
            others(l -> l.onMemberExited(self));
            if (room.members.isEmpty()) rooms.remove(room.name);
            room = null;
            published = null;
        }
    }

    void setTransfer(boolean audio, boolean off) throws HyphenateException {
        synchronized (rooms) {
            EMConferenceStream s = published;
            if (s == null) throw new HyphenateException(802, "nothing published");
            if (audio) s.setAudioOff(off);
            else s.setVideoOff(off);
            others(l -> l.onStreamUpdate(s));
        }
    }

    private void others(Event e) {
        for (EMConferenceManager m : room.members.values()) {
            if (m != this) m.dispatch(e);
        }
    }

    private void dispatch(Event e) {
        EMClient.post(() -> {
            for (EMConferenceListener l : listeners) e.to(l);
        });
    }

    private static void fail(EMValueCallBack<?> callback, int code, String message) {
        EMClient.post(() -> callback.onError(code, message));
    }
}
