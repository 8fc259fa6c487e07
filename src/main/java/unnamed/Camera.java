package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The one viewport over the world. GameState creates it (camera), GameScreen holds it as camera,
 * SpriteRenderer as viewport and the MIDlet as camera. (viewX, viewY) is the world point shown at
 * the top-left of the screen and (viewW, viewH) the size of the view.
 */
public final class Camera {
    public SpriteRenderer renderer;

    public int viewX, viewY;
    public int viewW, viewH;

    /**
     * Screen offset added by toScreenX/toScreenY; setting it for a few frames shakes the picture.
     */
    private int offsetX, offsetY;

    private int worldX, worldY, worldW, worldH;

    /**
     * Range of viewX/viewY that keeps the view inside the world. Static, because the script's pans
     * clamp through the class (ScriptRunner).
     */
    private static int minX, minY, maxX, maxY;

    /**
     * The world rectangle: left, top, width and height.
     */
    public void setWorldBounds(int x, int y, int w, int h) {
        this.worldX = x;
        this.worldY = y;
        this.worldW = w;
        this.worldH = h;
        this.updateRange();
    }

    public void setViewSize(int w, int h) {
        this.viewW = w;
        this.viewH = h;
        this.updateRange();
    }

    private void updateRange() {
        minX = this.worldX;
        minY = this.worldY;
        maxX = Math.max(this.worldX, this.worldX + this.worldW - this.viewW);
        maxY = Math.max(this.worldY, this.worldY + this.worldH - this.viewH);
    }

    public static int clampX(int x) {
        return x < minX ? minX : (x > maxX ? maxX : x);
    }

    public static int clampY(int y) {
        return y < minY ? minY : (y > maxY ? maxY : y);
    }

    /**
     * Puts the top-left of the view at world (x, y). It does not clamp; callers that want the view
     * kept inside the world clamp first with clampX/clampY.
     */
    public void setPosition(int x, int y) {
        this.viewX = x;
        this.viewY = y;
    }

    public void setOffset(int dx, int dy) {
        this.offsetX = dx;
        this.offsetY = dy;
    }

    public int toScreenX(int x) {
        return x - this.viewX + this.offsetX;
    }

    public int toScreenY(int y) {
        return y - this.viewY + this.offsetY;
    }

    /**
     * Whether a w x h region drawn by SpriteRenderer.drawTransformed at world (x, y) with this
     * transform overlaps the view. The box is placed as drawTransformed places it: transforms 4 and
     * up swap width and height, and the odd-numbered sides end at x or y instead of starting there.
     */
    public boolean isVisible(int x, int y, short w, short h, int transform) {
        int bw = transform < 4 ? w : h;
        int bh = transform < 4 ? h : w;
        int left = x;
        int top = y;
        switch (transform) {
            case 1: case 6: top = y - bh; break;
            case 2: case 5: left = x - bw; break;
            case 3: case 7: left = x - bw; top = y - bh; break;
            default: break;
        }
        return Assets.rectsOverlap(left, top, left + bw, top + bh,
                                   this.viewX, this.viewY, this.viewX + this.viewW, this.viewY + this.viewH);
    }

    /**
     * Draws text in textColor with a one-pixel outline in outlineColor, the style of
     * GameState.drawOutlinedText, at screen (x, y) with the given anchor.
     */
    public void drawText(String text, int x, int y, int anchor, int textColor, int outlineColor) {
        Graphics g = this.renderer.graphics;
        g.setColor(outlineColor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }
}
