/*
 * Shows the stored translations in one ListView, picking favorites or the text-translation history
 * from the "type" argument and reloading whenever the store changes. onCreateView reads the type,
 * inflates the list, wires a tap that opens FavoriteDetailActivity with the row's input and
 * output, and wires a long press that deletes the row. A deletion does not touch the adapter. It
 * posts an EventBus event that every registered fragment, this one included, answers by querying
 * the store again. The fragment hears events only between onStart and onStop.
 */
package com.solvonex.translator.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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


/**
 * The stored translations, newest first: type 0 the favorites, type 1 the text-translation
 * history. A tap opens the detail screen, a long press removes the row.
 */
public class FavoritesFragment extends Fragment {
    /**
     * Values of the "type" argument. reload and remove test only for FAVORITES, so any other value
     * is treated as history.
     */
    public static final int FAVORITES = 0;
    public static final int HISTORY = 1;
    private int type;
    private HistoryDao store;
    private ListView list;

    /**
     * The type goes into the arguments Bundle, which the system restores when it re-creates the
     * fragment through its no-argument constructor.
     */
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
        // When there are no arguments, the list shows favorites.
        type = getArguments() == null ? FAVORITES : getArguments().getInt("type");
        store = HistoryDao.getInstance(getContext());
        list = (ListView) inflater.inflate(R.layout.fragment_favorites, container, false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both adapters must return NotebookMarkItem from getItem, or this cast throws.
                NotebookMarkItem item = (NotebookMarkItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(getContext(), FavoriteDetailActivity.class);
                // The detail screen gets the pair under these two keys; FavoritesTest reads them
                // back as the content and translate texts.
                intent.putExtra("favorite_content", item.getInput());
                intent.putExtra("favorite_translate", item.getOutput());
                startActivity(intent);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                remove((NotebookMarkItem) parent.getItemAtPosition(position));
                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });
        // The list field is assigned just above, because reload returns early while the list is
        // null.
        reload();
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events posted while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN delivery keeps setAdapter on the UI thread, even when the event is posted from another
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteUpdate(FavoriteDateUpdateEvent event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryUpdate(HistoryDateUpdateEvent event) {
        reload();
    }

    /**
     * Each call builds a new adapter from a fresh query rather than changing the old one. The null
     * guard covers an event that arrives before onCreateView has run.
     */
    private void reload() {
        if (list == null) {
            return;
        }
        if (type == FAVORITES) {
            list.setAdapter(new FavoriteAdapter(getContext(), store.getFavorites()));
        } else {
            list.setAdapter(new NotebookMarkAdapter(getContext(), store.getTranslateHistory()));
        }
    }

    private void remove(NotebookMarkItem item) {
        if (type == FAVORITES) {
            store.deleteFavorite(item);
            // This post also reaches this fragment, whose handler reloads the list, and that
            // reload is what makes the removed row disappear.
            EventBus.getDefault().post(new FavoriteDateUpdateEvent());
        } else {
            // A history row is deleted by its id, with 0 as the first argument, while a favorite
            // is deleted by passing the whole item.
            store.deleteTranslateHistoryItem(0, item.getId());
            EventBus.getDefault().post(new HistoryDateUpdateEvent());
        }
    }
}
