/*
 * Feeds a RecyclerView with one bare ImageView per entry of the list given to the constructor. The
 * row count is read from that list on each call, so it follows the list's current size.
 */
package main.game.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import main.game.base.data.model.AdItem;

/**
 * Shows the menu's ads list, one image an entry.
 */
public class AdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<AdItem> items;

    public AdsAdapter(Context context, List<AdItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so each holder is an empty anonymous subclass
        // wrapped around a new ImageView.
        return new RecyclerView.ViewHolder(new ImageView(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
