/*
 * Lets a swipe to the right trigger the hosting activity's back handling when the web content is
 * already scrolled fully to the left. On each touch it recomputes whether the content sits at the
 * left or right scroll edge. ACTION_DOWN remembers the start x and whether the gesture began away
 * from both edges, and ACTION_UP acts only on gestures that started at an edge.
 */
package de.galvalio.pkr;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class MyWebView extends WebView {

    private float oldX;
    private boolean overScrollLeft = false;
    private boolean overScrollRight = false;
    private boolean isScrolling = false;


    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int scrollbarWidth = getVerticalScrollbarWidth();

        int range = computeHorizontalScrollRange();

        int i = computeHorizontalScrollOffset();
        if (i == 0)
            overScrollLeft = true;
        else
            overScrollLeft = false;

        int point = computeHorizontalScrollExtent() +
                i -
                scrollbarWidth;

        if (point >= range)
            overScrollRight = true;
        else
            overScrollRight = false;


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!overScrollLeft && !overScrollRight)
                    isScrolling = true;
                else
                    isScrolling = false;
                oldX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (isScrolling)
                    break;
                // Needs a finger movement of more than 100 pixels to the right. The parent view's
                // context must be an Activity, or the cast fails.
                if (ev.getX() > oldX + 100 && overScrollLeft) {
                    Log.v("", "BACK");
                    ((Activity) ((View) getParent()).getContext()).onBackPressed();
                }
                if (ev.getX() < oldX && overScrollRight) {
                    // no action for a swipe past the right edge
                }
                break;
        }

        // Every event still reaches WebView, so normal scrolling keeps working.
        return super.onTouchEvent(ev);
    }

}
