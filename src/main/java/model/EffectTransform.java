package model;

import app.media.EffectCollection;

public class EffectTransform {
  private EffectCollection.Effect item;
  private boolean flipped;
  private float width;
  private float height;
  private float red;
  private float blue;
  private float angle;
  private float left;
  private float top;
  private float green;
  private float alpha;
  private int frameCount;
  /**
   * Size, angle (in radians) and top-left corner are fixed here and have no setters. The colour
   * factors, alpha and frame count start at 0 and flipped at false, so they read 0 until their
   * setters are called.
   */
  public EffectTransform(EffectCollection.Effect item, float width, float height, float angle, float left, float top) {
    this.item = item;
    this.width = width;
    this.height = height;
    this.angle = angle;
    this.left = left;
    this.top = top;
  }

  public EffectCollection.Effect getItem() {
    return item;
  }

  public void setRed(float red) {
    this.red = red;
  }

  public void setFrameCount(int frameCount) {
    this.frameCount = frameCount;
  }

  public void setFlipped(boolean flipped) {
    this.flipped = flipped;
  }

  public float getWidth() {
    return width;
  }

  public void setBlue(float blue) {
    this.blue = blue;
  }

  public float getHeight() {
    return height;
  }

  public void setGreen(float green) {
    this.green = green;
  }

  public float getAngle() {
    return angle;
  }

  public void setAlpha(float alpha) {
    this.alpha = alpha;
  }

  public float getLeft() {
    return left;
  }

  public float getTop() {
    return top;
  }

  public float getRed() {
    return red;
  }

  public float getBlue() {
    return blue;
  }

  public float getGreen() {
    return green;
  }

  public float getAlpha() {
    return alpha;
  }

  public boolean isFlipped() {
    return flipped;
  }

  public int getFrameCount() {
    return frameCount;
  }
}
