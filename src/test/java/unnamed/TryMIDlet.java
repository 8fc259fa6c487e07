package unnamed;

import main.GameMIDlet;

/** Test scope only: the MIDlet for tries and tests, which starts the game behind the protection check. */
public class TryMIDlet extends GameMIDlet {

    protected void startApp() {
        if (instance == null) {
            try {
                BehindCheck.start(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
