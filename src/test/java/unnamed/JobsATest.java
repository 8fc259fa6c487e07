package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.GameMIDlet;

/** Jobs 1-4 and 17: the start, boot to the title, the title menu, leaving, hide and resume. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsATest {

    /** The real start, without the publisher's /_bb, ends itself at the splash. */
    @Test
    public void t1Job01RealStartEndsWithoutProtectedFile() throws Exception {
        String cp = System.getProperty("java.class.path") + File.pathSeparator + new File("device").getAbsolutePath();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", cp, "org.microemu.app.Headless",
                "--device", "240x320/device.xml", "main.GameMIDlet").redirectErrorStream(true).start();
        boolean destroyed = false;
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            long end = System.currentTimeMillis() + 60000;
            String line;
            while (!destroyed && System.currentTimeMillis() < end && (line = out.readLine()) != null) {
                destroyed = line.startsWith("notifyDestroyed");
            }
        } finally {
            p.destroy();
        }
        assertTrue(destroyed);
    }

    @Test
    public void t2Job02BootToTitle() throws Throwable {
        GameRun.inGame("unnamed.JobsATest", "bootToTitle");
    }

    public static void bootToTitle() {
        Driver.bootToTitle(-6);
        assertEquals(2, Driver.game.musicPlayer.volume);
        assertEquals(-4, Driver.game.pageCode);
    }

    @Test
    public void t3Job03TitleMenuPagesAndBack() throws Throwable {
        GameRun.inGame("unnamed.JobsATest", "titleMenu");
    }

    public static void titleMenu() {
        GameScreen g = Driver.game;
        openNextEntry(2);
        assertEquals(1, g.titleIndex);
        Driver.keys(-4, -4, -4);
        assertEquals(4, g.musicPlayer.volume);
        Driver.keys(-3, -3, -3, -3, -3);
        assertEquals(0, g.musicPlayer.volume);
        assertEquals(null, g.musicPlayer.player);
        back();

        openNextEntry(1);
        int page = g.gameState.helpTopic;
        Driver.key(-4);
        assertEquals((page + 1) % g.gameState.helpTexts.length, g.gameState.helpTopic);
        back();

        openNextEntry(18);
        Driver.paint();
        back();
    }

    /** Right to the next title entry (after its slide), fire: the sub-menu opens on page. */
    private static void openNextEntry(int page) {
        Driver.key(-4);
        Driver.sleep(1000);
        Driver.key(-5);
        Driver.awaitState(6, 5);
        assertEquals(page, Driver.game.pageCode);
    }

    /** Back from a title sub-page returns to the title. */
    private static void back() {
        Driver.key(-7);
        Driver.awaitState(0, 5);
    }

    @Test
    public void t4Job17HideAndResume() throws Throwable {
        GameRun.inGame("unnamed.JobsATest", "hideAndResume");
    }

    public static void hideAndResume() throws Exception {
        GameScreen g = Driver.game;
        pause();
        byte cursor = g.titleIndex;
        Driver.keys(-4, -5);
        assertTrue(Driver.canvas.hidden);
        assertEquals(cursor, g.titleIndex);
        assertEquals(0, g.screenState);
        Driver.key(-7);
        assertFalse(Driver.canvas.hidden);
        assertEquals(0, g.screenState);
    }

    /** The host pauses the MIDlet when its window is hidden (iconified); the pause panel shows. */
    static void pause() throws Exception {
        Method pause = MIDlet.class.getDeclaredMethod("pauseApp");
        pause.setAccessible(true);
        pause.invoke(GameMIDlet.instance);
        assertTrue(Driver.canvas.hidden);
    }

    @Test
    public void t5Job04LeaveThroughConfirmAndMoreGames() throws Throwable {
        GameRun.inGame("unnamed.JobsATest", "leave");
    }

    public static void leave() {
        GameScreen g = Driver.game;
        while (g.titleIndex != 4) {
            Driver.key(-3);
            Driver.sleep(800);
        }
        Driver.key(-5);
        Driver.awaitState(23, 5);
        Driver.key(-6);
        Driver.awaitState(0, 5);
        Driver.key(-5);
        Driver.awaitState(23, 5);
        Driver.key(-7);
        Driver.awaitState(24, 5);
        Driver.paint();
        Driver.key(-7);
        assertEquals(null, g.musicPlayer.player);
        Driver.sleep(500);
        byte frame = g.frameCycle;
        Driver.sleep(1000);
        assertEquals("the game loop has ended", frame, g.frameCycle);
    }
}
