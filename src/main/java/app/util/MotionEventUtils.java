/*
 * Reads pointer coordinates by pointer id rather than by index, returning -1 when the id is not in
 * the event; getPointerId gives the id of the first pointer.
 */
package app.util;

import android.view.MotionEvent;

public class MotionEventUtils {

  public static float getPointerX(MotionEvent event, int pointerId) {
    int index = event.findPointerIndex(pointerId);
    if (index < 0) {
      return -1;
    }
    return event.getX(index);
  }

  public static int getPointerId(MotionEvent event) {
    return event.getPointerId(0);
  }

  public static float getPointerY(MotionEvent event, int pointerId) {
    int index = event.findPointerIndex(pointerId);
    if (index < 0) {
      return -1;
    }
    return event.getY(index);
  }
}
