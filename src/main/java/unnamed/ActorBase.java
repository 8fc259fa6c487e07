package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Base of the field actors (ActionController) and the projectile/effect players
 * (AnimationPlayer): a position, a facing and part-based frames drawn from one sprite set.
 * posX is the world x, posY the height above the ground and posZ the depth (the ground line);
 * the actor stands on the screen-world y posZ - posY.
 */
public abstract class ActorBase {
    public int posX;
    public int posY;
    public int posZ;
    /** The y the current frame is drawn at, posZ - posY; set by finishUpdate. */
    public int screenY;
    /**
     * True draws the parts as authored (see GameState.drawSprite's flipX) and moves frame steps
     * toward -x; false mirrors both. Script "mirrored"/"flipped" is the opposite of this.
     */
    public boolean facingRight;
    public boolean visible = true;
    public boolean looping;
    public boolean cancelable;
    /** Step in the current action's frame row, and the frame (index into parts) it shows. */
    public int frameIndex;
    public byte spriteFrame;
    /** Walk speed per frame step: moveDeltaX is added to posX, moveDeltaY to posZ. */
    public byte moveDeltaX;
    public byte moveDeltaY;
    /** Hit box of the current frame in world coordinates; set by updateHitBox. */
    public int hitLeft;
    public int hitTop;
    public int hitRight;
    public int hitBottom;
    /**
     * The frames: parts[f][1] is the box {left, top, right, bottom} and parts[f][2..] the drawn
     * pieces {module, transform, dx, dy}. table holds the module rects and images the images
     * they cut from, as GameState.drawSprite reads them.
     */
    public short[][][] parts;
    public short[][] table;
    public Image[] images;
    public KeyState keys;
    /** AnimationPlayer: the shown part, where it is drawn, and its height above baseY. */
    public byte partIndex;
    public int drawX;
    public int drawY;
    public int baseY;
    public int heightOffset;

    public ActorBase() {
    }

    /** Places the actor at once: x, height, depth. */
    public final void setPosition(int x, int y, int z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.screenY = z - y;
    }

    /** Draws the pieces of the current frame at posX / screenY. */
    public final void render(Camera camera) {
        if (this.spriteFrame > -1) {
            for (int i = 2; i < this.parts[this.spriteFrame].length; i++) {
                drawPart(camera, this.parts[this.spriteFrame][i][0], this.parts[this.spriteFrame][i][1], this.posX,
                        this.parts[this.spriteFrame][i][2], this.screenY + this.parts[this.spriteFrame][i][3], this.facingRight);
            }
        }
    }

    /** One piece, as GameState.drawSprite draws it (culled, camera relative). */
    public final void drawPart(Camera camera, short module, short transform, int x, short dx, int y, boolean asAuthored) {
        GameState.drawSprite(camera, module, transform, x, dx, y, asAuthored, this.images, false, this.table);
    }

    /**
     * Takes the hit box of the frame now shown (row 1 of its part), mirrored about posX when not
     * facingRight, as AnimationPlayer's box is. type is the unit type of the actor.
     */
    public final void updateHitBox(byte type) {
        if (this.spriteFrame > -1) {
            short[] box = this.parts[this.spriteFrame][1];
            if (this.facingRight) {
                this.hitLeft = this.posX + box[0];
                this.hitRight = this.posX + box[2];
            } else {
                this.hitLeft = this.posX - box[2];
                this.hitRight = this.posX - box[0];
            }
            this.hitTop = this.posZ - this.posY + box[1];
            this.hitBottom = this.posZ - this.posY + box[3];
        } else {
            this.hitLeft = this.hitRight = this.posX;
            this.hitTop = this.hitBottom = this.posZ - this.posY;
        }
    }

    /** Ends a tick: the draw y follows the position the tick left. */
    public final void finishUpdate() {
        this.screenY = this.posZ - this.posY;
    }
}
