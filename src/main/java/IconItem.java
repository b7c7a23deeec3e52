/*
 * A widget that draws either a glyph from the canvas icon set or a standalone Image. It is sized
 * to what it draws and added to the caller's widget list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconItem extends Widget {
  public byte iconId;
  public Image image;

  public IconItem(MainCanvas mainCanvas, int x, int y, byte iconId, boolean visible, Vector children) {
    super(mainCanvas, x, y, visible);

    this.iconId = iconId;
    image = null;

    width = parent.glyphWidths[this.iconId];
    height = parent.glyphHeights[this.iconId];

    // If the icon's group has no loaded image, the item stays hidden whatever the visible argument
    // says.
    int iconGroup = mainCanvas.iconGroupOf[iconId];
    if (mainCanvas.icons[iconGroup] == null) {
      this.visible = false;
    }

    children.addElement(this);
  }

  public IconItem(MainCanvas mainCanvas, int x, int y, Image image, boolean visible, Vector children) {
    super(mainCanvas, x, y, visible);

    this.image = image;
    // An iconId of -1 makes paint draw the Image. The image must be non-null, because its size is
    // read at once.
    iconId = -1;

    width = this.image.getWidth();
    height = this.image.getHeight();

    children.addElement(this);
  }

  public final void paint(Graphics graphics, int drawX, int drawY) {
    if (iconId != -1) {
      parent.drawIcon(graphics, iconId, drawX, drawY, Graphics.TOP | Graphics.LEFT);
    } else if (image != null) {
      graphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
    }
  }
}
