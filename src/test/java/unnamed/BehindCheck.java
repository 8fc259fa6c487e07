package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import main.GameMIDlet;

/**
 * Test scope only: puts in place the state that a passed protection check leaves (the activation
 * raised past the splash, the integrity values and the figures the guards compare them with set
 * consistently, on GameState's own fields), then starts the game along the code's own path after
 * the splash: GameMIDlet.beginRestart() / finishRestart().
 */
public final class BehindCheck {

    private BehindCheck() {
    }

    static void passCheck() throws Exception {
        field("activationLevel").setInt(null, 2);
        String[] values = (String[]) field("hashStrings").get(null);
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(i);
        }
        // The guards compare checkValue0, 2 and 11 (checkIntegrity0/2/11) with the hash of their
        // integrity value less elapsed.
        Method hash = GameState.class.getDeclaredMethod("hashString", String.class);
        hash.setAccessible(true);
        long elapsed = field("elapsed").getLong(null);
        int[] guarded = {0, 2, 11};
        for (int k = 0; k < guarded.length; k++) {
            int i = guarded[k];
            long figure = ((Integer) hash.invoke(null, values[i])).intValue() - elapsed;
            Field check = field("checkValue" + i);
            if (check.getType() == int.class) {
                check.setInt(null, (int) figure);
            } else {
                check.setLong(null, figure);
            }
        }
    }

    public static void start(GameMIDlet midlet) throws Exception {
        passCheck();
        GameMIDlet.instance = midlet;
        midlet.beginRestart();
        midlet.finishRestart();
    }

    private static Field field(String name) throws Exception {
        Field f = GameState.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
