package unnamed;

/**
 * Hands a closed script message over to the stage script (ScriptRunner). pauseAll and resumeAll
 * bracket the state-11 update, in which Party.updateScene runs the script and steps its moves;
 * onTextClosed comes from the key thread (GameState.keyPressed) when a script message is closed.
 * While the update runs, the close is held back, so the script never moves on in the middle of
 * it; resumeAll then lets it go on, and the next update runs it to its next pause.
 */
public final class Halter {
    private static boolean paused;
    private static boolean textClosed;

    public static synchronized void pauseAll() {
        paused = true;
    }

    public static synchronized void resumeAll() {
        paused = false;
        if (textClosed) {
            textClosed = false;
            ScriptRunner.advance();
        }
    }

    /**
     * The message that paused the script is closed: the script goes on with its next command,
     * which the next state-11 update runs.
     */
    public static synchronized void onTextClosed() {
        if (paused) {
            textClosed = true;
        } else {
            ScriptRunner.advance();
        }
    }
}
