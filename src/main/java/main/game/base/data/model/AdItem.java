package main.game.base.data.model;

/**
 * An entry of the menu's ads list.
 */
public class AdItem {
}
