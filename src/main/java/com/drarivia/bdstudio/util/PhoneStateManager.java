package com.drarivia.bdstudio.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the phone's call-state changes to the added callbacks; it listens to TelephonyManager
 * while at least one callback is added (a new callback first hears the current state, as
 * TelephonyManager reports it on listen). Call get() on the main thread.
 */
public class PhoneStateManager {
    public interface PhoneStateCallback {
        void onCallStateChanged(int state, String incomingNumber);
    }

    private static PhoneStateManager instance;

    private final Context appContext;
    private final TelephonyManager telephonyManager;
    private final List<PhoneStateCallback> callbacks = new CopyOnWriteArrayList<>();
    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // The number is passed as "" when the system withholds it (ConferenceActivity takes a non-null one).
            String number = phoneNumber == null ? "" : phoneNumber;
            for (PhoneStateCallback callback : callbacks) callback.onCallStateChanged(state, number);
        }
    };

    private PhoneStateManager(Context appContext) {
        this.appContext = appContext;
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static synchronized PhoneStateManager get(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) instance = new PhoneStateManager(appContext);
        return instance;
    }

    public void addStateCallback(PhoneStateCallback callback) {
        if (callbacks.contains(callback)) return;
        callbacks.add(callback);
        if (callbacks.size() == 1) telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void removeStateCallback(PhoneStateCallback callback) {
        if (callbacks.remove(callback) && callbacks.isEmpty()) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
