import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BorderItem extends Widget {
  public int fillColor;
  public boolean topEdge;
  public boolean bottomEdge;
  public boolean leftEdge;
  public boolean rightEdge;
  public int thickness;
  public int borderColor;

  public BorderItem(
      MainCanvas mainCanvas,
      int x,
      int y,
      int width,
      int height,
      int focusColor,
      boolean topEdge,
      boolean bottomEdge,
      boolean leftEdge,
      boolean rightEdge,
      int thickness,
      int borderColor,
      boolean flag,
      Vector vector) {
    super(mainCanvas, x, y, flag);

    this.scrollOffset = width;
    this.cursor = height;
    this.fillColor = focusColor;
    this.topEdge = topEdge;
    this.bottomEdge = bottomEdge;
    this.leftEdge = leftEdge;
    this.rightEdge = rightEdge;
    this.thickness = thickness;
    this.borderColor = borderColor;

    vector.addElement(this);
  }

  public final void paint(Graphics graphics, int x, int y) {
    int currentX = x;
    int currentY = y;

    int borderWidth = this.scrollOffset;
    int borderHeight = this.cursor;

    graphics.setColor(borderColor);

    if (topEdge) {
      graphics.fillRect(currentX, currentY, this.scrollOffset, thickness);
      borderHeight -= thickness;
      currentY += thickness;
    }

    if (bottomEdge) {
      graphics.fillRect(
          currentX, y + this.cursor - thickness, this.scrollOffset, thickness);

      borderHeight -= thickness;
    }

    if (leftEdge) {
      borderWidth -= thickness;
      graphics.fillRect(x, y, thickness, this.cursor);
      currentX += thickness;
    }

    if (rightEdge) {
      graphics.fillRect(x + this.scrollOffset - thickness, y, thickness,
        this.cursor);

      borderWidth -= thickness;
    }

    graphics.setColor(fillColor);
    graphics.fillRect(currentX, currentY, borderWidth, borderHeight);
  }

  public final void setSize(int width, int height) {
    this.scrollOffset = width;
    this.cursor = height;
  }
}
