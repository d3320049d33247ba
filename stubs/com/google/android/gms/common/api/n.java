/*
 * Stand-in for Play Services' API client builder: collects the callbacks and builds the client.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public final class n {

    private final Context context;
    private o callbacks;
    private p failedListener;

    public n(final Context context) {
        this.context = context;
    }

    public n a(final a api) {
        return this;
    }

    public n a(final o callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public n a(final p failedListener) {
        this.failedListener = failedListener;
        return this;
    }

    public m b() {
        return new m(context, callbacks, failedListener);
    }
}
