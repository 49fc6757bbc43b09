/*
 * Told when the billing connection becomes ready or is lost.
 */
package game.logic.app.billing;

public interface SetupListener {
    void onConnected();

    void onDisconnected();
}
