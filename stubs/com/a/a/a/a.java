/*
 * Stand-in for the swipe-to-dismiss list listener (outside code these machines lack). A row that
 * is dragged sideways further than half the list's width is dismissed: the callbacks are asked
 * whether it may be, then told its position. Swipes are held back while the list scrolls.
 */
package com.a.a.a;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class a implements View.OnTouchListener {

    private static final float DISMISS_SHARE = 0.5f;

    private final ListView listView;
    private final f callbacks;
    private final int touchSlop;
    private boolean paused;
    private boolean swiping;
    private float downX;
    private int downPosition = AbsListView.INVALID_POSITION;

    public a(final ListView listView, final f callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public AbsListView.OnScrollListener a() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(final AbsListView view, final int first, final int count,
                    final int total) {
            }
        };
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                downX = event.getX();
                downPosition = paused ? AbsListView.INVALID_POSITION
                        : listView.pointToPosition((int) event.getX(), (int) event.getY());
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && downPosition != AbsListView.INVALID_POSITION
                        && Math.abs(event.getX() - downX) > touchSlop) {
                    // the list stops treating this touch as a tap or a scroll
                    swiping = true;
                    final MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                if (swiping && Math.abs(event.getX() - downX) > listView.getWidth() * DISMISS_SHARE
                        && callbacks.a(downPosition)) {
                    callbacks.a(listView, new int[] {downPosition});
                }
                return swiping;
            default:
                swiping = false;
                return false;
        }
    }
}
