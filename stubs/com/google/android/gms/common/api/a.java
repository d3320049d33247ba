/*
 * Stand-in for a Play Services API token, the value that an API client builder is asked to add.
 */
package com.google.android.gms.common.api;

public final class a {
}
