/*
 * Callback that receives a changed range as a start index and an item count.
 */
package app.status;

public interface RangeListener {

  void onRangeChanged(int index, int count);
}
