/*
 * Holds a list of IapItem entries, which getItems returns as is.
 */
package main.game.base.data.model;

import java.util.List;

public class IapResponse {

    private List<IapItem> items;

    public List<IapItem> getItems() {
        return items;
    }
}
