/*
 * Plain holder for a list row's integer value and text, read by TextItemView when it binds.
 */
package app.list;

public class ItemData {
  public int value;
  public String text;

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
