/*
 * Holds one listing row, saves and loads it as a fixed sequence of fields on data streams, and
 * turns it into a vector of placed widgets. Numeric fields start at -99 and value at "*", and
 * layout reads -99 in feedbackScore as no score. layout measures each piece with the canvas large
 * font before creating any widget, so it can center a title line and a meta line inside a border.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class ListingRow {
  public String value = "*";
  public int feedbackScore = -99;
  public int kind = -99;
  public int count = -99;
  public byte flag = -99;
  public int alertState = -99;
  public long expiry;

  public final void copyFrom(ListingRow other) {
    value = other.value;
    feedbackScore = other.feedbackScore;
    kind = other.kind;
    count = other.count;
    flag = other.flag;
    alertState = other.alertState;
    expiry = other.expiry;
  }

  /**
   * Fields are read in exactly the order writeTo writes them. Changing either method alone garbles
   * any rows already stored.
   */
  public final void readFrom(DataInputStream stream) throws IOException {
    value = stream.readUTF();

    feedbackScore = stream.readInt();
    kind = stream.readInt();
    count = stream.readInt();
    flag = stream.readByte();
    alertState = stream.readInt();
    expiry = stream.readLong();
  }

  public final void writeTo(DataOutputStream stream) throws IOException {
    stream.writeUTF(value);
    stream.writeInt(feedbackScore);
    stream.writeInt(kind);
    stream.writeInt(count);
    stream.writeByte(flag);
    stream.writeInt(alertState);
    stream.writeLong(expiry);
  }

  public final Vector layout(
      MainCanvas canvas,
      int width,
      int height,
      int x,
      int y,
      boolean highlighted) {
    Vector widgets = new Vector();

    // Passing highlighted as each widget's visible argument means the whole row is created visible
    // or hidden together. The border draws only top and bottom edges, 1 pixel thick.
    new BorderItem(
        canvas,
        x,
        y,
        width,
        height,
        canvas.backColor,
        true,
        true,
        false,
        false,
        1,
        14671839,
        highlighted,
        widgets);

    String truncated = null;
    Font font = canvas.largeFont;

    // A title wider than the row minus 2 is cut to leave room for the marker glyph plus 4 pixels.
    // The marker is then drawn right after the cut text.
    if (font.stringWidth(value) > width - 2) {
      truncated = TextUtil.truncateToWidth(value, font, width - canvas.glyphWidths[MainCanvas.iconRowMarkerA] - 2 - 2);
    }

    // For height 40 and a 12-pixel font, the title sits at 4 and the meta line at 20 +
    // (40-20-12)/2 - 1 = 23. The marker's top is at 15, and icons are centered on row 29.
    int topAreaHeight = height / 2;
    int marginY = height * 3 / 8;
    int bottomTextY = topAreaHeight + (height - topAreaHeight - font.getHeight()) / 2 - 1;
    int topTextY = (topAreaHeight - font.getHeight()) / 2;

    int metaDefaultY = height * 3 / 4 - 1;

    if (truncated != null) {
      int textWidth = font.stringWidth(truncated);
      int startX = 1 + canvas.glyphWidths[MainCanvas.iconRowMarkerA];
      int centeredX = (width - (textWidth + startX)) / 2;

      new TextItem(
          canvas,
          centeredX + x,
          topTextY + y,
          truncated,
          font,
          canvas.altColor,
          canvas.backColor,
          highlighted,
          widgets);

      new IconItem(
          canvas,
          centeredX + font.stringWidth(truncated) + 1 + x,
          marginY + y,
          MainCanvas.iconRowMarkerA,
          highlighted,
          widgets);
    } else {
      int centeredX = (width - font.stringWidth(value)) / 2;
      new TextItem(
          canvas,
          centeredX + x,
          topTextY + y,
          value,
          font,
          canvas.altColor,
          canvas.backColor,
          highlighted,
          widgets);
    }

    String metaPrefix = "(n/a)";
    if (feedbackScore != -99) {
      metaPrefix = "(" + feedbackScore + ")";
    }

    // Kinds 1 through 10 each map to one icon. Any other kind, including the -99 default, shows no
    // kind icon.
    byte iconId = -1;
    switch (kind) {
      case 1:
        iconId = MainCanvas.iconWatch;
        break;
      case 2:
        iconId = MainCanvas.iconBidNow;
        break;
      case 3:
        iconId = MainCanvas.iconBuyNow;
        break;
      case 4:
        iconId = MainCanvas.iconSeller;
        break;
      case 5:
        iconId = MainCanvas.iconFeedback;
        break;
      case 6:
        iconId = MainCanvas.iconReturns;
        break;
      case 7:
        iconId = MainCanvas.iconPayment;
        break;
      case 8:
        iconId = MainCanvas.iconPhoto;
        break;
      case 9:
        iconId = MainCanvas.iconEmail;
        break;
      case 10:
        iconId = MainCanvas.iconStar;
        break;
      default:
        iconId = -1;
        break;
    }

    // The meta line's width is summed first so it can be centered, with each icon adding its width
    // plus a 2-pixel gap. With a prefix 30 wide, one 10-pixel icon and row width 100, the total is
    // 42 and the line starts at 29.
    int totalWidth = 0;
    totalWidth += font.stringWidth(metaPrefix);

    if (iconId != -1) {
      totalWidth += 2 + canvas.glyphWidths[iconId];
    }

    if (flag == 1) {
      totalWidth += 2 + canvas.glyphWidths[MainCanvas.iconRating];
    }

    // Counts 11, 22 and 33 add a second rating glyph after the one for flag.
    boolean hasExtraIcon = count == 11 || count == 22 || count == 33;
    if (hasExtraIcon) {
      totalWidth += 2 + canvas.glyphWidths[MainCanvas.iconRating];
    }

    int cursorX = (width - totalWidth) / 2;

    new TextItem(
        canvas,
        cursorX + x,
        bottomTextY + y,
        metaPrefix,
        font,
        canvas.altColor,
        canvas.backColor,
        highlighted,
        widgets);

    // Widgets are placed in the same order as the width sum. Each icon's y subtracts half its
    // glyph height to center it on the meta row.
    cursorX += font.stringWidth(metaPrefix) + 2;

    if (iconId != -1) {
      new IconItem(
          canvas,
          cursorX + x,
          metaDefaultY + y - canvas.glyphHeights[iconId] / 2,
          iconId,
          highlighted,
          widgets);

      cursorX += canvas.glyphWidths[iconId] + 2;
    }

    if (flag == 1) {
      new IconItem(
          canvas,
          cursorX + x,
          metaDefaultY + y - canvas.glyphHeights[MainCanvas.iconRating] / 2,
          MainCanvas.iconRating,
          highlighted,
          widgets);

      cursorX += canvas.glyphWidths[MainCanvas.iconRating] + 2;
    }

    if (hasExtraIcon) {
      new IconItem(
          canvas,
          cursorX + x,
          metaDefaultY + y - canvas.glyphHeights[MainCanvas.iconRating] / 2,
          MainCanvas.iconRating,
          highlighted,
          widgets);
    }

    return widgets;
  }
}
