package main.game.base.data.model;

/**
 * A coin pack of the shop, as IAPInitialData.json lists it.
 */
public class IapItem {

    private String id;
    private int coins;
    /**
     * Prices stay as display text and are never parsed into numbers.
     */
    private String oldPrice;
    private String promoPrice;

    public String getId() {
        return id;
    }

    public int getCoins() {
        return coins;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getPromoPrice() {
        return promoPrice;
    }
}
