package core;

/** Receives each pointer of a touch: x and y in surface pixels, the action and the pointer id. */
public interface TouchHandler {
    /**
     * Services.Input.processEvents ignores the returned value.
     */
    boolean onTouch(int x, int y, int type, int pointer);
}
