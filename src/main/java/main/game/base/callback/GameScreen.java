/*
 * Lets a screen say, as one boolean, whether back is allowed.
 */
package main.game.base.callback;

public interface GameScreen {
    boolean isBackAllowed();
}
