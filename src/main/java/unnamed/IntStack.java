/*
 * A fixed-capacity int stack: push fills items upward from index 0, pop reads back from top, and
 * top is -1 when the stack is empty.
 */
package unnamed;

public final class IntStack {
    public int capacity;
    public int[] items;
    public int top = -1;

    public IntStack(int size) {
        this.capacity = size;
        this.items = new int[this.capacity];
    }

    /**
     * When top already sits at capacity - 1, the item is discarded after a console message.
     */
    public final void push(int item) {
        if (this.top >= this.capacity - 1) {
            System.out.println("堆栈已满");
        } else {
            ++this.top;
            this.items[this.top] = item;
        }

    }

    /**
     * When empty, prints a message and returns -10 without moving top.
     */
    public final int pop() {
        if (this.top < 0) {
            System.out.println("堆栈已空");
            return -10;
        } else {
            int item = this.items[this.top];
            --this.top;
            return item;
        }
    }

    /**
     * Only resets top; old values stay in items until later pushes overwrite them.
     */
    public final void clear() {
        this.top = -1;
    }
}
