package unnamed;

import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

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
            assertTrue("timed out waiting for " + what + " (state " + game.screenState + ", page " + game.pageCode + ")",
                    System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    static void awaitState(int state, double seconds) {
        await("state " + state, seconds, new Condition() {
            public boolean holds() {
                return game.screenState == state;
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

    /** GameState's paint into a 240x320 image, as the device would call it; answers the text it drew. */
    static String paint() {
        try {
            // The recorder is loaded by the host's loader, where the device's display is set up.
            final Graphics g = (Graphics) Class.forName("unnamed.Driver$Text", true, ClassLoader.getSystemClassLoader()).newInstance();
            // On the device's event thread, in turn with the game's own paints: both go through
            // the canvas's one graphics field.
            final CountDownLatch painted = new CountDownLatch(1);
            Display.getDisplay(GameMIDlet.instance).callSerially(new Runnable() {
                public void run() {
                    canvas.paint(g);
                    painted.countDown();
                }
            });
            assertTrue("painted", painted.await(5, TimeUnit.SECONDS));
            return g.toString();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A 240x320 image's graphics that keep the text drawn on them (toString). */
    public static final class Text extends J2SEDisplayGraphics {
        private final StringBuffer text = new StringBuffer();

        public Text() {
            this(new J2SEMutableImage(240, 320));
        }

        private Text(J2SEMutableImage image) {
            super(clipped((Graphics2D) image.getImage().getGraphics()), image);
        }

        private static Graphics2D clipped(Graphics2D g) {
            g.setClip(0, 0, 240, 320);
            return g;
        }

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s);
            super.drawString(s, x, y, anchor);
        }

        public String toString() {
            return text.toString();
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
