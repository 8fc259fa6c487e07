package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Back history of the menus: last page first, -10 when empty, pushes past capacity dropped. */
public class IntStackTest {

    @Test
    public void backReturnsPagesInReverseOrderThenEmptyMarker() {
        IntStack history = new IntStack(2);
        history.push(-4);
        history.push(1);
        history.push(18);
        assertEquals(1, history.pop());
        assertEquals(-4, history.pop());
        assertEquals(-10, history.pop());
    }

    @Test
    public void clearForgetsHistory() {
        IntStack history = new IntStack(5);
        history.push(2);
        history.clear();
        assertEquals(-10, history.pop());
    }
}
