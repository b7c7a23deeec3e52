import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconItem extends Widget {
  public byte iconId;
  public Image image;

  public IconItem(MainCanvas mainCanvas, int x, int y, byte iconId, boolean flag, Vector vector) {
    super(mainCanvas, x, y, flag);

    this.iconId = iconId;
    image = null;

    scrollOffset = parent.glyphWidths[this.iconId];
    cursor = parent.glyphHeights[this.iconId];

    int iconGroup = mainCanvas.iconGroupOf[iconId];
    if (mainCanvas.icons[iconGroup] == null) {
      visible = false;
    }

    vector.addElement(this);
  }

  public IconItem(MainCanvas mainCanvas, int x, int y, Image image, boolean flag, Vector vector) {
    super(mainCanvas, x, y, flag);

    this.image = image;
    iconId = -1;

    scrollOffset = this.image.getWidth();
    cursor = this.image.getHeight();

    vector.addElement(this);
  }

  public final void paint(Graphics graphics, int drawX, int drawY) {
    if (iconId != -1) {
      parent.drawIcon(graphics, iconId, drawX, drawY, 20);
    } else if (image != null) {
      graphics.drawImage(image, drawX, drawY, 20);
    }
  }
}
