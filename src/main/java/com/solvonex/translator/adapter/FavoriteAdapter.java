/*
 * Shows notebook items as rows of input and output text with a favorite icon that reflects and
 * toggles each pair's favorite state in the shared HistoryDao. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag and asks the store for the current state on every
 * bind. It also installs a click listener that queries the store again, flips the icon, inserts or
 * deletes the favorite, and then posts a FavoriteDateUpdateEvent on the default EventBus.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.FavoriteDateUpdateEvent;
import com.solvonex.translator.model.NotebookMarkItem;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    /**
     * Held by reference, so the caller's list is what is shown; after changing it the caller calls
     * notifyDataSetChanged to refresh the rows.
     */
    private List<NotebookMarkItem> items;
    private HistoryDao store;
    private Context context;

    public FavoriteAdapter(Context context, List<NotebookMarkItem> items) {
        this.items = items;
        store = HistoryDao.getInstance(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NotebookMarkItem item = items.get(position);
        ViewHolder h;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite_group, null);
            h = new ViewHolder();
            h.inputText = (TextView) convertView.findViewById(R.id.tv_item_favorite_group_input);
            h.resultText = (TextView) convertView.findViewById(R.id.tv_item_favorite_group_result);
            h.favoriteIcon = (ImageView) convertView.findViewById(R.id.iv_favorite);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        h.inputText.setText(item.getInput());
        h.resultText.setText(item.getOutput());
        h.favoriteIcon.setVisibility(View.VISIBLE);
        // The store's answer is handled as 0 for not favorited and 1 for favorited; any other
        // value leaves the icon untouched, which on a recycled row is the previous item's image.
        final int favoriteState = store.isFavorite(item.getInput(), item
                .getOutput());
        if (favoriteState == 0) {
            //未收藏
            h.favoriteIcon.setImageResource(R.drawable.icon_history_not_collection);
        } else if (favoriteState == 1) {
            //已收藏
            h.favoriteIcon.setImageResource(R.drawable.icon_history_collection);
        }

        final ViewHolder h2 = h;
        h.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is read again at click time instead of reusing favoriteState, because the
                // row may have been toggled since it was bound; a 1 gets the empty icon and is
                // deleted, and a 0 gets the full icon and is inserted.
                int favor = store.isFavorite(item.getInput(), item
                        .getOutput());
                if (favor == 1) {
                    h2.favoriteIcon.setImageResource(R.drawable.icon_history_not_collection);
                    store.deleteFavorite(item);
                } else if (favor == 0) {
                    h2.favoriteIcon.setImageResource(R.drawable
                            .icon_history_collection);
                    store.insertFavorite(item);
                }
                // Posted after every click, even when the state was neither 0 nor 1 and nothing
                // changed.
                FavoriteDateUpdateEvent event = new FavoriteDateUpdateEvent();
                EventBus.getDefault().post(event);
            }
        });

        return convertView;
    }

    private static class ViewHolder {

        private TextView inputText;
        private TextView resultText;
        private ImageView favoriteIcon;
    }
}
