/*
 * A widget that draws a string in one font and color, sized from the font's height and the
 * string's width, and added to the caller's widget list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextItem extends Widget {
  public String text;
  public Font font;
  public int color;
  public Image image = null;

  public TextItem(
      MainCanvas canvas,
      int x,
      int y,
      String text,
      Font font,
      int primaryColor,
      int backColor,
      boolean visible,
      Vector children) {
    super(canvas, x, y, visible);

    this.text = text;
    this.font = font;
    this.color = primaryColor;

    this.height = font.getHeight();
    this.width = font.stringWidth(text);

    children.addElement(this);
  }

  public final void paint(Graphics g, int x, int y) {
    // When image has been set, it is drawn in place of the text, and color and font are not
    // applied.
    if (image != null) {
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
      return;
    }

    g.setColor(color);
    g.setFont(font);
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }
}
