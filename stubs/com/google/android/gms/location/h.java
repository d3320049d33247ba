/*
 * Stand-in for Play Services' geofencing API. It keeps the fences registered with each pending
 * intent in memory, as Play Services keeps them, until they are removed through that intent.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.m;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class h {

    /** The fences registered with each pending intent. */
    public final Map<PendingIntent, List<f>> fences = new HashMap<PendingIntent, List<f>>();

    /** Drops every fence registered with the pending intent. */
    public void a(final m client, final PendingIntent pendingIntent) {
        client.checkConnected();
        fences.remove(pendingIntent);
    }

    /** Registers the request's fences with the pending intent. */
    public void a(final m client, final j request, final PendingIntent pendingIntent) {
        client.checkConnected();
        List<f> registered = fences.get(pendingIntent);
        if (registered == null) {
            registered = new ArrayList<f>();
            fences.put(pendingIntent, registered);
        }
        registered.addAll(request.fences);
    }
}
