/*
 * Draws image regions with MIDP transforms, either at screen coordinates or at world coordinates
 * converted through viewport. drawTransformed shifts the destination so the transformed region
 * keeps its source origin at the given point. drawIfVisible skips images whose world box misses
 * the viewport. graphics and viewport must be assigned before any draw call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {
    public Graphics graphics;
    public Camera viewport;

    public final void drawTransformed(Image src, int srcX, int srcY, int srcW, int srcH, int transform, int dstX, int dstY) {
        // Anchor 20 is TOP | LEFT. Each offset moves the drawn box so the corner holding the
        // source's top-left pixel stays at (dstX, dstY). Example: transform 3 (TRANS_ROT180) of a
        // 16 by 8 region at (100, 50) is drawn from (84, 42). Transforms outside 0 to 7 draw
        // nothing.
        switch (transform) {
            case 0: graphics.drawRegion(src, srcX, srcY, srcW, srcH, transform, dstX, dstY, 20); break;
            case 1: graphics.drawRegion(src, srcX, srcY, srcW, srcH, transform, dstX, dstY - srcH, 20); break;
            case 2: graphics.drawRegion(src, srcX, srcY, srcW, srcH, transform, dstX - srcW, dstY, 20); break;
            case 3: graphics.drawRegion(src, srcX, srcY, srcW, srcH, transform, dstX - srcW, dstY - srcH, 20); break;
            case 4: graphics.drawRegion(src, srcX, srcY, srcW, srcH, transform, dstX, dstY, 20); break;
            // Transforms 4 to 7 turn the region by 90 degrees, so the shifts use srcH along x and
            // srcW along y.
            case 5: graphics.drawRegion(src, srcX, srcY, srcW, srcH, transform, dstX - srcH, dstY, 20); break;
            case 6: graphics.drawRegion(src, srcX, srcY, srcW, srcH, transform, dstX, dstY - srcW, 20); break;
            case 7: graphics.drawRegion(src, srcX, srcY, srcW, srcH, transform, dstX - srcH, dstY - srcW, 20); break;
            default: break;
        }
    }

    public final void drawImage(Image img, int x, int y, int transform, int anchor) {
        // x and y are screen coordinates, and the whole image is drawn with the caller's anchor
        // and no culling.
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /**
     * Culls in world coordinates against the viewport before converting with toScreenX and
     * toScreenY. The box treats (x, y) as its top-left corner and swaps width and height for
     * transforms 4 and up. The exception is transform 5 with anchor 10 (VCENTER | RIGHT), whose
     * box, also swapped, ends at x and is centred on y.
     */
    public final void drawIfVisible(Image img, int x, int y, int transform, int anchor) {
        boolean visible;
        if (transform < 4) {
            visible = Assets.rectsOverlap(x, y, x + img.getWidth(), y + img.getHeight(),
                                          viewport.viewX, viewport.viewY,
                                          viewport.viewX + viewport.viewW, viewport.viewY + viewport.viewH);
        } else if (transform == 5 && anchor == 10) {
            // Example: an image 20 wide and 30 high at (100, 50) is tested as the box from (70,
            // 40) to (100, 60).
            visible = Assets.rectsOverlap(x - img.getHeight(), y - (img.getWidth() >> 1),
                                          x, y + (img.getWidth() >> 1),
                                          viewport.viewX, viewport.viewY,
                                          viewport.viewX + viewport.viewW, viewport.viewY + viewport.viewH);
        } else {
            visible = Assets.rectsOverlap(x, y, x + img.getHeight(), y + img.getWidth(),
                                          viewport.viewX, viewport.viewY,
                                          viewport.viewX + viewport.viewW, viewport.viewY + viewport.viewH);
        }
        if (visible) {
            drawImage(img, viewport.toScreenX(x), viewport.toScreenY(y), transform, anchor);
        }
    }

    public final void drawAtWorld(Image src, int srcX, int srcY, int srcW, int srcH, int transform, int worldX, int worldY) {
        // Unlike drawIfVisible, this does no culling; it only converts the world point to screen
        // coordinates.
        drawTransformed(src, srcX, srcY, srcW, srcH, transform, viewport.toScreenX(worldX), viewport.toScreenY(worldY));
    }
}
