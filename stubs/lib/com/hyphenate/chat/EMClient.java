// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
// The conference service cannot be had, so accounts and rooms live in this process: the static
// account table here and the room registry in EMConferenceManager play the server. Each EMClient
// is one device (one logged-in user); getInstance() is the app's. A test can make a second member
// with `new EMClient()` and the same calls the app makes (createAccount, login, joinRoom,
// publish, exitConference). Callbacks and listener events arrive on the main looper (under
// Robolectric: shadowOf(Looper.getMainLooper()).idle()).
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {
    private static final Map<String, String> accounts = new HashMap<>();
    private static final EMClient instance = new EMClient();

    private volatile String currentUser;
    private final EMConferenceManager conferenceManager = new EMConferenceManager(this);
    private final EMCallManager callManager = new EMCallManager(conferenceManager);

    /** A further device in this process (for tests); the app uses getInstance(). */
    public EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Synchronous; error 203 when the user already exists. */
    public void createAccount(String username, String password) throws HyphenateException {
        synchronized (accounts) {
            if (accounts.containsKey(username)) {
                throw new HyphenateException(203, "user already exists: " + username);
            }
            accounts.put(username, password);
        }
    }

    /** Errors: 200 a user is already logged in here, 204 no such user, 202 wrong password. */
    public void login(String username, String password, EMCallBack callback) {
        String stored;
        synchronized (accounts) {
            stored = accounts.get(username);
        }
        if (currentUser != null) {
            post(() -> callback.onError(200, "already logged in as " + currentUser));
        } else if (stored == null) {
            post(() -> callback.onError(204, "user not found: " + username));
        } else if (!stored.equals(password)) {
            post(() -> callback.onError(202, "wrong password"));
        } else {
            currentUser = username;
            post(callback::onSuccess);
        }
    }

    /** Leaves the joined room, if any, and logs out. */
    public void logout(boolean unbindToken, EMCallBack callback) {
        conferenceManager.leave();
        currentUser = null;
        post(callback::onSuccess);
    }

    public EMConferenceManager conferenceManager() {
        return conferenceManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
