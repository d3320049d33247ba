/*
 * Stand-in for the support library's fragment activity (outside code these machines lack): a
 * platform activity whose fragment manager finds fragments through the platform one.
 */
package android.support.v4.app;

import android.app.Activity;

public class o extends Activity {

    public q f() {
        return new q(getFragmentManager());
    }
}
