/*
 * Lists notebook items as plain rows of input and output text using the same item_favorite_group
 * layout, with recycled rows reusing a ViewHolder stored as the view's tag. Unlike
 * FavoriteAdapter, binding only sets the two texts and attaches no click handling.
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
import com.solvonex.translator.model.NotebookMarkItem;

import java.util.List;

public class NotebookMarkAdapter extends BaseAdapter {

    /**
     * Held by reference; callers change this list and then call notifyDataSetChanged to refresh
     * the rows.
     */
    private List<NotebookMarkItem> items;
    private HistoryDao store;
    private Context context;

    public NotebookMarkAdapter(Context context, List<NotebookMarkItem> items) {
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
            // Inflated without a parent, so the layout's root layout attributes are not resolved
            // against the list; the holder then caches the three child views once per row.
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

        return convertView;
    }

    private static class ViewHolder {

        private TextView inputText;
        private TextView resultText;
        private ImageView favoriteIcon;
    }
}
