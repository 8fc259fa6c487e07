package unnamed;

import java.lang.reflect.InvocationTargetException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test scope only: starts TryMIDlet once per test JVM in MicroEmulator's headless device, and
 * runs a static method of a test class inside the MIDlet's class loader, where the game's classes
 * live (that loader also serves the resources the way a phone does).
 */
final class GameRun {

    private static ClassLoader loader;

    private GameRun() {
    }

    static synchronized void inGame(String className, String method) throws Throwable {
        if (loader == null) {
            Headless.main(new String[]{"--device", "240x320/device.xml", "unnamed.TryMIDlet"});
            for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
                Thread.sleep(50);
            }
            loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
        try {
            loader.loadClass(className).getDeclaredMethod(method).invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
