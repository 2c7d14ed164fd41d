package com.solvonex.translator.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.adapter.FavoriteAdapter;
import com.solvonex.translator.adapter.NotebookMarkAdapter;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.FavoriteDateUpdateEvent;
import com.solvonex.translator.model.HistoryDateUpdateEvent;
import com.solvonex.translator.model.NotebookMarkItem;
import com.solvonex.translator.ui.activity.FavoriteDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stored translations: type 0 the favorites, grouped by the day they were saved, type 1 the
 * text-translation history. A tap opens the detail screen, a long press removes the row.
 */
public class FavoritesFragment extends Fragment {
    public static final int FAVORITES = 0;
    public static final int HISTORY = 1;
    private int type;
    private HistoryDao store;
    private LinearLayout list;

    public static FavoritesFragment newInstance(int type) {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        type = getArguments() == null ? FAVORITES : getArguments().getInt("type");
        store = HistoryDao.getInstance(getContext());
        ScrollView scroll = new ScrollView(getContext());
        scroll.setBackgroundResource(R.color.app_bg);
        scroll.setClickable(true);
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        reload();
        return scroll;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteUpdate(FavoriteDateUpdateEvent event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryUpdate(HistoryDateUpdateEvent event) {
        reload();
    }

    /** The items under their group titles, in the order the store gives them (newest first). */
    static Map<String, List<NotebookMarkItem>> group(List<NotebookMarkItem> items, boolean byDay, String single) {
        Map<String, List<NotebookMarkItem>> groups = new LinkedHashMap<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (NotebookMarkItem item : items) {
            String title = byDay ? day.format(new Date(item.getTime())) : single;
            if (!groups.containsKey(title)) {
                groups.put(title, new ArrayList<NotebookMarkItem>());
            }
            groups.get(title).add(item);
        }
        return groups;
    }

    private void reload() {
        if (list == null) {
            return;
        }
        list.removeAllViews();
        boolean favorites = type == FAVORITES;
        List<NotebookMarkItem> items = favorites ? store.getFavorites() : store.getTranslateHistory();
        for (Map.Entry<String, List<NotebookMarkItem>> group : group(items, favorites, "History").entrySet()) {
            TextView title = new TextView(getContext());
            title.setText(group.getKey());
            title.setTextColor(getResources().getColor(R.color.colorPrimary));
            title.setPadding(24, 24, 24, 8);
            list.addView(title);
            List<NotebookMarkItem> rows = group.getValue();
            BaseAdapter adapter = favorites ? new FavoriteAdapter(getContext(), rows) : new NotebookMarkAdapter(getContext(), rows);
            for (int i = 0; i < rows.size(); i++) {
                final NotebookMarkItem item = rows.get(i);
                View row = adapter.getView(i, null, list);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), FavoriteDetailActivity.class);
                        intent.putExtra("favorite_content", item.getInput());
                        intent.putExtra("favorite_translate", item.getOutput());
                        startActivity(intent);
                    }
                });
                row.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        remove(item);
                        return true;
                    }
                });
                list.addView(row);
            }
        }
    }

    private void remove(NotebookMarkItem item) {
        if (type == FAVORITES) {
            store.deleteFavorite(item);
            EventBus.getDefault().post(new FavoriteDateUpdateEvent());
        } else {
            store.deleteTranslateHistoryItem(0, item.getId());
            EventBus.getDefault().post(new HistoryDateUpdateEvent());
        }
    }
}
