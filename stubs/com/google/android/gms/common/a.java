/*
 * Stand-in for Play Services' connection result: the error code of a failed connection.
 */
package com.google.android.gms.common;

public final class a {

    public final int code;

    public a(final int code) {
        this.code = code;
    }
}
