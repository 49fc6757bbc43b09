package main.game.base.data.api;

/**
 * The app's server calls; it has none yet.
 */
public interface ApiService {
}
