import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows either a waiting screen with a spinner, which is an animated image strip or a drawn pie,
 * or a static text/picture message.
 */
public final class StatusCanvas extends Canvas {
    private String title, subtitle, detail, line1, line2, line3;
    public int width, height, padding;
    private int fontHeight, arcX, arcSize, textTop, imageX, imageY;
    private Image image, icon;
    private int frameCount, frameIndex, frameWidth, frameHeight, spinDelay;
    private int spinAngle, spinSteps;
    public Font font;
    private boolean spinnerVisible;
    public Command command;
    private int lineGap;
    private Timer timer;
    public TimerTask spinTask;
    
    /**
     * The image is a horizontal strip of frameCount equal frames, for example 240 px / 8 = 30 px
     * per frame. frameCount must be at least 1, both here and for the modulo in startSpinner. Call
     * this after the constructor, because it uses width, height, padding and fontHeight.
     */
    public final void setImage(Image image, int frameCount, int spinDelay) {
        this.image = image;
        this.frameCount = frameCount;
        this.spinDelay = spinDelay;
        if (image != null) {
            frameWidth = image.getWidth()/frameCount;
            frameHeight = image.getHeight();
        }
        // Passing a null image keeps the previous imageX and imageY.
        if (this.image != null) {
            imageX = (width - frameWidth)/2;
            imageY = (height - frameHeight)/2 + (padding + fontHeight)/2;  // slightly below the center, to leave room for the texts
        }
    }

    public final void setMessage(String title, String subtitle, String detail, String line1, String line2, String line3, boolean spinnerVisible, boolean showCommand) {
        // Clears any picture left over from setImageMessage.
        icon = null;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.spinnerVisible = spinnerVisible;
        if (command != null) {
            if (showCommand)  addCommand(command);
            else              removeCommand(command);
        }
        // When the spinner is requested again, paint() restarts it.
        if (spinnerVisible == false && spinTask != null) {
            spinTask.cancel();
            spinTask = null;
        }
        // While the canvas is hidden, the values are only stored and are drawn on the next paint.
        if (isShown()) {
            repaint();
            serviceRepaints();  // force the pending repaint to happen now
        }
    }

    /**
     * spinnerVisible keeps its previous value, and that value still decides the text layout in
     * paint().
     */
    public final void setImageMessage(Image image, String line1, String line2, String line3, String line4, String line5, String line6, boolean showCommand) {
        this.title = line1;
        this.subtitle = line2;
        this.detail = line3;
        this.line1 = line4;
        this.line2 = line5;
        this.line3 = line6;
        if (command != null) {
            if (showCommand)  addCommand(command);
            else              removeCommand(command);
        }
        this.icon = image;
        // With a null image, the fields change but no repaint is forced.
        if (image != null && isShown()) {
            repaint();
            serviceRepaints();  // force the pending repaint to happen now
        }
    }

    public StatusCanvas(Command command) {
        spinnerVisible = false;
        frameCount = 1;
        frameIndex = 0;
        spinAngle = 0;
        // 18 steps give 20 degrees per tick. At 200 ms per tick, one full turn takes 3.6 s.
        spinSteps = 18;
        spinDelay = 200;
        lineGap = 1;  // extra pixels to separate the text lines
        icon = null;
        timer = new Timer();
        
        this.command = command;
        // Size is read once here. Later size changes are not picked up.
        this.width = getWidth();
        this.height = getHeight();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        padding = height/20;
        
        // Size and position of the "waiting" arc (looks like a pie), slightly below the screen center
        int centerX = width/2;
        int centerY = height/2;
        // A quarter of the smaller dimension. On a 240x320 screen, arcSize is 60 and arcX is 90.
        arcSize = Math.min(centerX/2, centerY/2);
        arcX = centerX - arcSize/2;
        textTop = centerY - arcSize/2 + (padding + fontHeight)/2;
    }

    /**
     * Renders the wait message (spinner or static) or the status/picture message.
     */
    public final void paint(Graphics g) {
        int centerX = width/2;
        int centerY = height/2;
        int curY = 0;
        int boxY = 0;
        int boxH = 0;
        int line1Y = 0, line2Y = 0, line3Y = 0;
        
        if (isShown() == false)  return;
        // Starts the animation lazily when spinner mode is set while no timer task is running.
        if (spinTask == null && spinnerVisible == true)  startSpinner();

        // Clear the canvas and pick the drawing font
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        g.setColor(0x00000000);

        // In spinner mode, lay out the title above the animation and up to three lines below it
        if (spinnerVisible) {
            if (title != null) {
                // Without an animation image, reserve space for the pie-shaped arc
                if (spinnerVisible && image == null) {
                    // Moves the box up by half of each present line's height, so the whole block
                    // stays roughly centered.
                    boxY = textTop - arcSize - ((line1 != null) ? fontHeight+padding:0)/2 - ((line2 != null) ? fontHeight + lineGap:0)/2 - ((line3 != null) ? fontHeight + lineGap:0)/2;
                    curY = boxY - fontHeight - padding;
                    boxH = arcSize*2;
                }
                // With an animation image, reserve space for one frame
                if (spinnerVisible && image != null) {
                    boxY = imageY - ((line1 != null) ? fontHeight+padding:0)/2 - ((line2 != null) ? fontHeight + lineGap:0)/2 - ((line3 != null) ? fontHeight + lineGap:0)/2;
                    curY = boxY - fontHeight - padding;
                    boxH = frameHeight;
                }
                // The title goes above the animation, but never above the top of the screen
                if (curY < 0)  curY = 0;
                line1Y = boxY + boxH + fontHeight + padding;
                line2Y = line1Y + fontHeight + lineGap;
                line3Y = line2Y + fontHeight + lineGap;
                if (title != null)              g.drawString(title, centerX, curY, Graphics.TOP|Graphics.HCENTER);
                // Draws either all present lines or none: if any one would cross the bottom edge,
                // all are skipped.
                if ((line1Y + fontHeight < height || line1 == null) && (line2Y + fontHeight < height || line2 == null) && (line3Y + fontHeight < height || line3 == null)) {
                    // Put the other strings below, only if there is enough space for them
                    if (line1 != null)          g.drawString(line1, centerX, line1Y, Graphics.TOP|Graphics.HCENTER);
                    if (line2 != null)          g.drawString(line2, centerX, line2Y, Graphics.TOP|Graphics.HCENTER);
                    if (line3 != null)          g.drawString(line3, centerX, line3Y, Graphics.TOP|Graphics.HCENTER);
                }
                // Switch to gray
                g.setColor(0x00bbbbbb);
            }
        } else {
            if (title != null) {
                // Without a spinner, draw up to three centered lines
                // If there is an icon, move the text to the bottom
                curY = centerY - fontHeight - fontHeight/2;
                // With a picture, the present lines move to the last text rows at the bottom.
                if (icon != null)             curY = height - fontHeight*((detail != null) ? 3 : (subtitle != null) ? 2 : 1) - 1;
                g.drawString(title, centerX, curY, Graphics.TOP|Graphics.HCENTER);
                if (subtitle != null)         g.drawString(subtitle, centerX, curY + fontHeight, Graphics.TOP|Graphics.HCENTER);
                if (detail != null)           g.drawString(detail, centerX, curY + (fontHeight*2), Graphics.TOP|Graphics.HCENTER);
                // Switch to gray
                g.setColor(0x00bbbbbb);
            }
        }
        
        // Draw an image on top if provided
        if (icon != null) {
            int iconYOverride = centerY;
            // Keep the icon at the middle height by default, but move it up if it would leave no room for a text line below it
            if (iconYOverride + icon.getHeight()/2 + fontHeight + 3 > height && icon.getHeight() + fontHeight + 3 <= height)  iconYOverride = icon.getHeight()/2;
            g.drawImage(icon,  centerX, iconYOverride, Graphics.VCENTER|Graphics.HCENTER);
        }
        // Otherwise, with an animation image, draw its current frame
        else if (spinnerVisible && image != null) {
            if (imageY < 0)  imageY = -2;
            
            // The image contains frames alongside its width, so clip to one frame and shift the image to it
            g.setClip(imageX, boxY, frameWidth, frameHeight);
            g.drawImage(image, imageX - frameWidth*frameIndex, boxY, Graphics.TOP|Graphics.LEFT);

            // Restore the full screen clipping area for next drawings
            g.setClip(0, 0, width, height);  // There is no g.resetClip()
        }
        // Otherwise, without an animation image, draw the rotating pie
        else if (spinnerVisible && image == null) {
            // calculate the number of degrees from the current animation frame
            int startAngle = -(spinAngle * 360/spinSteps);  // the minus sign makes the animation turn clockwise
            
            // Draw 4 arc quadrants around the center, alternating colored and white ones
            for (int i = 0; i < 4; i++) {
                if (i == 0)  g.setColor(0x00f8470d);
                if (i == 2)  g.setColor(0x001c3795);
                if (i == 1 || i == 3)  g.setColor(0x00ffffff);
                g.fillArc(arcX, boxY, arcSize, arcSize, startAngle + 90*i, 90);
            }
            g.setColor(0x00000000);
            g.drawArc(arcX, boxY, arcSize, arcSize, 0, 360);
        }
    }
    
    /**
     * Starts the timer that advances the animation.
     */
    public final void startSpinner() {
        // Keeps at most one animation task on the shared timer.
        if (spinTask != null)  spinTask.cancel();
        spinTask = new TimerTask() {
            public final void run() {
                spinAngle = (spinAngle+1) % spinSteps;
                frameIndex = (frameIndex+1) % frameCount;
                repaint();
            }
        };
        // The first tick comes after spinDelay, not immediately.
        timer.schedule(spinTask, spinDelay, spinDelay);  // repeat every spinDelay milliseconds
    }
    
    /**
     * Starts the timer on every show, whether or not spinnerVisible is set.
     */
    public final void showNotify() {
        startSpinner();
    }
    
    public final void hideNotify() {
        // paint() restarts the task on the next show only in spinner mode, and showNotify also
        // does.
        if (spinTask != null)  spinTask.cancel();
        spinTask = null;
    }
}
