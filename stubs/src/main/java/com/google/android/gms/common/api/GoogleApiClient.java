// Stand-in for Play services' GoogleApiClient (play-services-base is not served by any registry
// here). The services it connects to are the in-process stand-ins (Google Sign-In), so connecting
// never fails: connect() reports onConnected on the main looper. With enableAutoManage the client
// follows the activity as the real one does: it connects when the activity starts (or at once if
// it has started) and disconnects when it stops. The real clearDefaultAccountAndReconnect returns a
// PendingResult, which the app never reads; here it returns nothing.
package com.google.android.gms.common.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private FragmentActivity managingActivity;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The listener would hear of connection failures, which the stand-in does not have.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener unresolvedConnectionFailedListener) {
            // Nothing checks whether the activity already manages a client; the real builder
            // throws IllegalStateException when a second client is auto-managed with the same id.
            this.managingActivity = activity;
            return this;
        }

        /**
         * The API and its options are ignored, and build() succeeds even with none added, whereas
         * the real builder requires at least one addApi call.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context);
            if (managingActivity != null) {
                client.manage(managingActivity);
            }
            return client;
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    private void manage(FragmentActivity activity) {
        activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    connect();
                } else if (event == Lifecycle.Event.ON_STOP) {
                    disconnect();
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * A disconnect before the connection arrives drops it.
     */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }

    /**
     * The stand-in keeps no default account (each sign-in goes through the sign-in intent), so this
     * only reconnects a connected client.
     */
    public void clearDefaultAccountAndReconnect() {
        if (connected) {
            disconnect();
            connect();
        }
    }

    /**
     * A listener registered while the client is connected hears nothing until the next connection;
     * the real client calls its onConnected at once.
     */
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.add(listener);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }
}
