/*
 * Turns fling gestures on a view into four swipe callbacks. onTouch hands every event to a
 * GestureDetector, whose listener classifies each fling by its dominant axis. It then calls
 * onSwipeRight, onSwipeLeft, onSwipeTop or onSwipeBottom. Those four do nothing here, so a caller
 * subclasses this listener and overrides the ones it needs.
 */
package co.fendezo.urdulibrary;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public OnSwipeTouchListener (Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }


    public boolean onTouch(final View view, final MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both limits must be exceeded on the dominant axis: the distance in pixels and the speed
         * in pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            boolean result = false;
            try {
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();
                // Example: moving 150 px right and 40 px down at 300 px/s gives a right swipe,
                // while moving 90 px left fails the distance test and calls nothing. Equal
                // movement on both axes takes the vertical branch.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                        	 
                            onSwipeRight();
                          
                        } else {
                            
                        	onSwipeLeft(); 
                        }
                       }
                   } else {
                       if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                           if (diffY > 0) {
                               onSwipeBottom();
                           } else {
                               onSwipeTop();
                           }
                       }
                   }
               } catch (final Exception exception) {
                   exception.printStackTrace();
               }
            // result is never set, so every fling is reported as not consumed.
            return result;
        }
    }

    public void onSwipeRight() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeTop() {

    }

    public void onSwipeBottom() {

    }
}
