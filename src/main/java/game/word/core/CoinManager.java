package game.word.core;

import android.content.SharedPreferences;

import com.pelvito.restaurant.RestaurantApp;

import java.util.Observable;
import java.util.Observer;

/**
 * Keeps the player's coins in the app's prefs and tells observers when they change.
 */
public class CoinManager extends Observable {

    private static CoinManager instance;

    /**
     * Sent to observers when the coin count changed.
     */
    public static class CoinEvent {
    }

    /**
     * Sent to observers when a purchase was credited.
     */
    public static class PurchaseEvent {
        private final boolean premium;

        public PurchaseEvent(boolean premium) {
            this.premium = premium;
        }

        public boolean isPremium() {
            return premium;
        }
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized CoinManager getInstance() {
        if (instance == null) {
            instance = new CoinManager();
        }
        return instance;
    }

    /**
     * Adds the amount to "Money"; a negative amount spends.
     */
    public void addCoins(int amount, boolean notify) {
        SharedPreferences prefs = RestaurantApp.getPrefs();
        // With no saved value the player starts at 500 coins; e.g. a first addCoins(-50) leaves
        // 450.
        prefs.edit().putInt("Money", prefs.getInt("Money", 500) + amount).apply();
        if (notify) {
            // CoinEvent carries no count; observers read the new value from the prefs.
            publish(new CoinEvent());
        }
    }

    /**
     * Adds bought coins; a premium purchase also removes the ads.
     */
    public void creditCoins(int amount, boolean notify, boolean premium) {
        addCoins(amount, notify);
        if (premium) {
            // The flag is stored before observers hear PurchaseEvent, so they can already read it.
            RestaurantApp.getPrefs().edit().putBoolean("ItemPurchased", true).apply();
            publish(new PurchaseEvent(true));
        }
    }

    public void grantRateReward() {
        RestaurantApp.getPrefs().edit().putBoolean("AppIsRated", true).apply();
        // The rated flag is stored first; the 100 coins then notify observers.
        addCoins(100, true);
    }

    public void registerObserver(Observer observer) {
        addObserver(observer);
    }

    public void unregisterObserver(Observer observer) {
        deleteObserver(observer);
    }

    private void publish(Object event) {
        // Observable ignores notifyObservers unless setChanged was called first.
        setChanged();
        notifyObservers(event);
    }
}
