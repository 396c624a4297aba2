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
        private OnConnectionFailedListener failedListener;
        private final List<Api<?>> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener unresolvedConnectionFailedListener) {
            this.managingActivity = activity;
            this.failedListener = unresolvedConnectionFailedListener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, failedListener);
            if (managingActivity != null) {
                client.manage(managingActivity);
            }
            return client;
        }
    }

    private final Context context;
    // Kept for a failed connection; the stand-in's connections do not fail.
    private final OnConnectionFailedListener failedListener;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;
    // Bumped by disconnect, so a connection still on its way is dropped.
    private int attempt;

    private GoogleApiClient(Context context, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.failedListener = failedListener;
    }

    private void manage(FragmentActivity activity) {
        final Lifecycle lifecycle = activity.getLifecycle();
        lifecycle.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    connect();
                } else if (event == Lifecycle.Event.ON_STOP) {
                    disconnect();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this);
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

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final int thisAttempt = ++attempt;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (thisAttempt != attempt || !connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    if (callbacks.contains(callback)) {
                        callback.onConnected(null);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        connecting = false;
        attempt++;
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
     * When the client is connected already, onConnected follows on the main looper.
     */
    public void registerConnectionCallbacks(final ConnectionCallbacks listener) {
        callbacks.add(listener);
        if (connected) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connected && callbacks.contains(listener)) {
                        listener.onConnected(null);
                    }
                }
            });
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }
}
