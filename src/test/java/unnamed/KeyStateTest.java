package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The per-frame key rules that every screen's input reads. */
public class KeyStateTest {

    @Before
    public void clear() {
        KeyState.resetState();
        KeyState.swapFrame();
        KeyState.swapFrame();
    }

    @Test
    public void pressShowsForOneFrameEvenWhenReleasedBeforeIt() {
        KeyState.onKeyPress(-5);
        KeyState.onKeyRelease(-5);
        KeyState.swapFrame();
        assertTrue(KeyState.wasPressed(262144));
        assertFalse(KeyState.isHeld(262144));
        KeyState.swapFrame();
        assertFalse(KeyState.wasPressed(262144));
    }

    @Test
    public void heldKeyStaysDownAcrossFramesUntilReleased() {
        KeyState.onKeyPress(53);
        KeyState.swapFrame();
        KeyState.swapFrame();
        assertTrue(KeyState.isHeld(32));
        assertFalse(KeyState.wasPressed(32));
        KeyState.onKeyRelease(53);
        KeyState.swapFrame();
        assertFalse(KeyState.isHeld(32));
    }

    @Test
    public void holdThresholdCountsCallsAndReleaseRestartsIt() {
        KeyState.onKeyPress(-3);
        KeyState.swapFrame();
        for (int i = 0; i < 3; i++) {
            assertFalse(KeyState.isHeldFor(16384, 3));
        }
        assertTrue(KeyState.isHeldFor(16384, 3));
        KeyState.onKeyRelease(-3);
        KeyState.onKeyPress(-3);
        KeyState.swapFrame();
        assertFalse(KeyState.isHeldFor(16384, 3));
    }

    @Test
    public void unknownKeyChangesNoMask() {
        KeyState.onKeyPress(999);
        KeyState.swapFrame();
        assertFalse(KeyState.wasPressed(-1));
    }
}
