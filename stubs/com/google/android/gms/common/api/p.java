/*
 * Stand-in for Play Services' connection-failed listener.
 */
package com.google.android.gms.common.api;

public interface p {

    void a(com.google.android.gms.common.a result);
}
