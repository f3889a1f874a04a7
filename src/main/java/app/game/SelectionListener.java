/*
 * Receives the id of the Menu option a touch was released on.
 */
package app.game;

public interface SelectionListener {
    public void onSelected(int itemId);
}
