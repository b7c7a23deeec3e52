/*
 * Abstract drawable placed on a MainCanvas with position, size and visibility; subclasses draw
 * themselves at a given point through paint.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public abstract void paint(Graphics graphics, int x, int y);

    public int x;
    public int y;

    public int height;
    public int width;

    public boolean visible;
    public MainCanvas parent;

    public Widget(MainCanvas mainCanvas, int x, int y, boolean visible) {
        this.parent = mainCanvas;
        this.x = x;
        this.y = y;
        this.visible = visible;
    }
}
