import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public abstract void paint(Graphics graphics, int width, int height);

    public int width;
    public int height;

    public int cursor;
    public int scrollOffset;

    public boolean visible;
    public MainCanvas parent;

    public Widget(MainCanvas mainCanvas, int WIDTH, int HEIGHT, boolean visible) {
        this.parent = mainCanvas;
        this.width = WIDTH;
        this.height = HEIGHT;
        this.visible = visible;
    }
}
