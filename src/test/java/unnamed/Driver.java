package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Test scope only, loaded by MicroEmulator's MIDlet class loader (GameRun): drives the running
 * game through its own loop with key codes.
 */
final class Driver {

    static GameScreen game = GameMIDlet.instance.game;
    static GameState canvas = game.gameState;

    private Driver() {
    }

    /** Presses and releases a key, then lets the loop run a few frames. */
    static void key(int code) {
        canvas.keyPressed(code);
        sleep(120);
        canvas.keyReleased(code);
        sleep(280);
    }

    static void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    interface Condition {
        boolean holds();
    }

    /** Waits up to seconds for the condition, pressing nothing. */
    static void await(String what, double seconds, Condition condition) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what + " (state " + game.bonus2 + ", page " + game.commandCode + ")",
                    System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    static void awaitState(int state, double seconds) {
        await("state " + state, seconds, new Condition() {
            public boolean holds() {
                return game.bonus2 == state;
            }
        });
    }

    /** From a fresh start: the music prompt answered with musicKey, the title intro, the title menu (0). */
    static void bootToTitle(int musicKey) {
        awaitState(14, 20);
        key(musicKey);
        awaitState(21, 20);
        await("the title intro", 10, new Condition() {
            public boolean holds() {
                return game.introFrame > 16;
            }
        });
        key(53);
        awaitState(0, 5);
    }

    /** GameState's paint into a 240x320 image, as the device would call it. */
    static Image paint() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        canvas.paint(g);
        return image;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
