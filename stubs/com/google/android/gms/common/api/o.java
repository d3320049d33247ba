/*
 * Stand-in for Play Services' connection callbacks: connected, or connection suspended.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface o {

    void a(Bundle connectionHint);

    void a(int cause);
}
