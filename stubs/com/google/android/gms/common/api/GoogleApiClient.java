// Stand-in for Google Play services (not served): a client of the APIs it was built with; Play
// services are present, so connecting never fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    private final Context context;
    private final Map<Api<?>, Object> options;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    GoogleApiClient(Context context, Map<Api<?>, Object> options, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.options = options;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    /** The options the client was built with for the given API, or null. */
    public Object getOptions(Api<?> api) {
        return options.get(api);
    }

    public void connect() {
        if (!connected) {
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                // Runs within connect() on the caller's thread; Play services connects
                // asynchronously and calls onConnected later.
                callback.onConnected(null);
            }
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connecting finishes within connect(), so the client is never caught halfway. */
    public boolean isConnecting() {
        return false;
    }

    /**
     * Does nothing here; Play services clears the default account and reconnects.
     */
    public void clearDefaultAccountAndReconnect() {
    }

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final Map<Api<?>, Object> options = new HashMap<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api, apiOptions);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /**
         * Listener dropped, as this stub never fails to connect.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, options, callbacks);
        }
    }
}
