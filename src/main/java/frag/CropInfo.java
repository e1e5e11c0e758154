/*
 * Describes an immutable crop region (origin and size) together with padding settings. The two
 * factories fill the region either from a whole bitmap or from a Rect, and pass the padding values
 * through unchanged.
 */
package frag;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class CropInfo {

  public final int x;
  public final int y;
  public final int width;
  public final int height;
  public final boolean addPadding;
  public final int horizontalPadding;
  public final int verticalPadding;
  public final int extraPadding;

  public CropInfo(int x, int y, int width, int height, boolean addPadding, int horizontalPadding, int verticalPadding, int extraPadding) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.addPadding = addPadding;
    this.horizontalPadding = horizontalPadding;
    this.verticalPadding = verticalPadding;
    this.extraPadding = extraPadding;
  }

  public static CropInfo fromBitmap(Bitmap bitmap, boolean addPadding, int horizontalPadding, int verticalPadding, int extraPadding) {
    // Covers the whole bitmap from the origin. For example, a 640x480 bitmap gives x=0, y=0,
    // width=640, height=480.
    return new CropInfo(0, 0, bitmap.getWidth(), bitmap.getHeight(), addPadding, horizontalPadding, verticalPadding, extraPadding);
  }

  public static CropInfo fromRect(Rect rect, boolean addPadding, int horizontalPadding, int verticalPadding, int extraPadding) {
    // Rect.width() and height() are right-left and bottom-top. For example, Rect(10, 20, 110, 70)
    // gives x=10, y=20, width=100, height=50.
    return new CropInfo(rect.left, rect.top, rect.width(), rect.height(), addPadding, horizontalPadding, verticalPadding, extraPadding);
  }

  @Override
  public String toString() {
    return "CropInfo{" +
        "x=" + x +
        ", y=" + y +
        ", width=" + width +
        ", height=" + height +
        ", addPadding=" + addPadding +
        ", verticalPadding=" + verticalPadding +
        ", horizontalPadding=" + horizontalPadding +
        '}';
  }
}
