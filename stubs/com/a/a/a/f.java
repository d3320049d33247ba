/*
 * Stand-in for the swipe-to-dismiss list listener's callbacks (outside code these machines lack):
 * whether a row may be dismissed, and the rows that were.
 */
package com.a.a.a;

import android.widget.ListView;

public interface f {

    boolean a(int position);

    void a(ListView listView, int[] reverseSortedPositions);
}
