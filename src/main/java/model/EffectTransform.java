package model;

import app.media.EffectCollection;

public class EffectTransform {
  private EffectCollection.Effect item;
  private boolean selected;
  private float sourceX;
  private float sourceY;
  private float offsetX;
  private float offsetY;
  private float sourceWidth;
  private float sourceHeight;
  private float rotation;
  private float scaleX;
  private float scaleY;
  private int layer;
  /**
   * Source position, size and rotation are fixed here and have no setters. Offsets, scales and
   * layer start at 0 and selected at false, so both scales read 0 until their setters are called.
   */
  public EffectTransform(EffectCollection.Effect item, float x, float y, float width, float height, float rotate) {
    this.item = item;
    this.sourceX = x;
    this.sourceY = y;
    this.sourceWidth = width;
    this.sourceHeight = height;
    this.rotation = rotate;
  }

  public EffectCollection.Effect getItem() {
    return item;
  }

  public void setOffsetX(float offsetX) {
    this.offsetX = offsetX;
  }

  public void setLayer(int layer) {
    this.layer = layer;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public float getSourceX() {
    return sourceX;
  }

  public void setOffsetY(float offsetY) {
    this.offsetY = offsetY;
  }

  public float getSourceY() {
    return sourceY;
  }

  public void setScaleX(float scaleX) {
    this.scaleX = scaleX;
  }

  public float getSourceWidth() {
    return sourceWidth;
  }

  public void setScaleY(float scaleY) {
    this.scaleY = scaleY;
  }

  public float getSourceHeight() {
    return sourceHeight;
  }

  public float getRotation() {
    return rotation;
  }

  public float getOffsetX() {
    return offsetX;
  }

  public float getOffsetY() {
    return offsetY;
  }

  public float getScaleX() {
    return scaleX;
  }

  public float getScaleY() {
    return scaleY;
  }

  public boolean isSelected() {
    return selected;
  }

  public int getLayer() {
    return layer;
  }
}
