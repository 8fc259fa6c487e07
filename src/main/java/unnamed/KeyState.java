/*
 * Turns Canvas key callbacks into bit masks, one bit per key, and answers per-frame queries about
 * them. onKeyPress and onKeyRelease update the live masks at any time. swapFrame snapshots those
 * masks once per frame, and wasPressed, isHeld and isHeldFor read only the snapshot, so their
 * answers stay fixed within a frame. While enabled is false, key events clear the live state
 * instead of recording it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyState {
    private static int pressedMask = 0;
    private static int pressedFrameMask = 0;
    private static int releasedMask = 0;
    private static int heldMask = 0;
    private static int lastFramePressMask = 0;
    public static boolean enabled = true;
    private static int holdTicks;
    
    /**
     * Number keys, # and * get bits 1 to 2048, and several raw codes share each higher bit; for
     * example, -1 and 1 both give 4096. Unmapped keys return 0 and so change no mask.
     */
    private static int keyToFlag(int key) {
        switch (key) {
            case Canvas.KEY_NUM0: return 1;
            case Canvas.KEY_NUM1: return 2;
            case Canvas.KEY_NUM2: return 4;
            case Canvas.KEY_NUM3: return 8;
            case Canvas.KEY_NUM4: return 16;
            case Canvas.KEY_NUM5: return 32;
            case Canvas.KEY_NUM6: return 64;
            case Canvas.KEY_NUM7: return 128;
            case Canvas.KEY_NUM8: return 256;
            case Canvas.KEY_NUM9: return 512;
            case Canvas.KEY_POUND: return 1024;
            case Canvas.KEY_STAR: return 2048;
            case -1: case 1: return 4096;
            case -2: case 6: return 8192;
            case -3: case 2: return 16384;
            case -4: case 5: return 32768;
            case -20: case -5: case 20: return 262144;
            case -21: case -6: case 21: return 65536;
            case -22: case -7: case 22: return 131072;
            default: return 0;
        }
    }
    
    /**
     * heldMask and lastFramePressMask are left alone here; they drop to 0 at the next swapFrame.
     */
    public static final void resetState() {
        pressedMask = 0;
        pressedFrameMask = 0;
        releasedMask = 0;
        holdTicks = 0;
    }
    
    /**
     * Call once per frame. heldMask becomes the keys down now. lastFramePressMask, which wasPressed
     * reads, becomes the keys pressed during the closing frame, even if they were released again.
     */
    public static final void swapFrame() {
        lastFramePressMask = pressedFrameMask;
        heldMask = pressedMask;
        pressedFrameMask = 0;
        releasedMask = 0;
    }
    
    public static final boolean wasPressed(int mask) {
        return (lastFramePressMask & mask) != 0;
    }
    
    /**
     * holdTicks is one counter shared by all keys. It advances on each call while a masked key is
     * held and resets only on a key release or resetState. With threshold 3, the first three calls
     * return false and every later call returns true.
     */
    public static final boolean isHeldFor(int mask, int threshold) {
        if ((heldMask & mask) != 0) {
            if (holdTicks < threshold) {
                holdTicks++;
            } else {
                return true;
            }
        }
        return false;
    }
    
    public static final boolean isHeld(int mask) {
        return (heldMask & mask) != 0;
    }
    
    public static final void onKeyPress(int key) {
        if (!enabled) {
            resetState();
            return;
        }
        int flag = keyToFlag(key);
        // The bit stays in pressedFrameMask after release, so a press and release within one frame
        // still shows in wasPressed.
        pressedFrameMask |= flag;
        pressedMask |= flag;
    }
    
    public static final void onKeyRelease(int key) {
        if (!enabled) {
            resetState();
            return;
        }
        holdTicks = 0;
        int flag = keyToFlag(key);
        releasedMask |= flag;
        pressedMask &= ~flag;
    }
}
