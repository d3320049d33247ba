/*
 * Stand-in for Play Services' API client. Connecting reports to the connection callbacks when the
 * Play Services package is installed, else to the failed listener with the availability code.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public final class m {

    private final Context context;
    private final o callbacks;
    private final p failedListener;
    private boolean connected;

    m(final Context context, final o callbacks, final p failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void b() {
        final int code = com.google.android.gms.common.f.a(context);
        if (code == 0) {
            connected = true;
            callbacks.a(null);
        } else {
            failedListener.a(new com.google.android.gms.common.a(code));
        }
    }

    public void c() {
        connected = false;
    }

    /** Play Services refuses API calls through a client that is not connected. */
    public void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("API client is not connected");
        }
    }
}
