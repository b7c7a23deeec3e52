/*
 * A rectangle widget that paints any chosen edges in borderColor and fills what is left inside
 * with fillColor. It adds itself to the caller's widget list when built and can be resized later
 * through setSize.
 */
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
      boolean visible,
      Vector children) {
    super(mainCanvas, x, y, visible);

    this.width = width;
    this.height = height;
    // The focusColor argument becomes the interior fill color that paint uses last.
    this.fillColor = focusColor;
    this.topEdge = topEdge;
    this.bottomEdge = bottomEdge;
    this.leftEdge = leftEdge;
    this.rightEdge = rightEdge;
    this.thickness = thickness;
    this.borderColor = borderColor;

    children.addElement(this);
  }

  public final void paint(Graphics graphics, int x, int y) {
    int currentX = x;
    int currentY = y;

    int borderWidth = this.width;
    int borderHeight = this.height;

    graphics.setColor(borderColor);

    // The top edge moves the interior down and shortens it, while the bottom edge only shortens
    // it. With height 20, thickness 1 and both edges, the edges fall on rows y and y+19 and the
    // fill covers y+1 through y+18.
    if (topEdge) {
      graphics.fillRect(currentX, currentY, this.width, thickness);
      borderHeight -= thickness;
      currentY += thickness;
    }

    if (bottomEdge) {
      graphics.fillRect(
          currentX, y + this.height - thickness, this.width, thickness);

      borderHeight -= thickness;
    }

    // Side edges run the full height, so they paint over the corners already drawn by the top and
    // bottom edges.
    if (leftEdge) {
      borderWidth -= thickness;
      graphics.fillRect(x, y, thickness, this.height);
      currentX += thickness;
    }

    if (rightEdge) {
      graphics.fillRect(x + this.width - thickness, y, thickness,
        this.height);

      borderWidth -= thickness;
    }

    graphics.setColor(fillColor);
    graphics.fillRect(currentX, currentY, borderWidth, borderHeight);
  }

  public final void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
