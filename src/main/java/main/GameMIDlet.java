package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Camera;
import unnamed.GameScreen;
import unnamed.GameState;

/**
 * The start: shows the protection splash, which restarts into the game canvas when its time is
 * over (GameState.restartGame).
 */
public class GameMIDlet extends MIDlet {

    public static GameMIDlet instance;

    public GameScreen game;
    public Camera camera;
    private GameState canvas;

    protected void startApp() {
        if (instance == null) {
            instance = this;
            new GameState(this, 0).startThread2();
        }
    }

    /** Hands the pause on to the game canvas, which waits for the right soft key to resume. */
    protected void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /** Builds the game canvas and the screen logic it owns. */
    public void beginRestart() {
        canvas = new GameState(this);
        game = canvas.screenLogic;
        camera = canvas.camera;
    }

    /** Shows the game canvas built by beginRestart. */
    public void finishRestart() {
        Display.getDisplay(this).setCurrent(canvas);
    }
}
