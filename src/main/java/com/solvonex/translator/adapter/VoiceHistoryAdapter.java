/*
 * Feeds a RecyclerView with voice translation history, where each VoiceHistoryBean's display
 * location picks one of three row types: left rows, right rows and banner ad rows. getItemViewType
 * maps the location to a type, onCreateViewHolder hands that type to createHolder to inflate the
 * matching layout and holder, and onBindViewHolder fills the holder according to its class. Play
 * buttons forward clicks to an optional OnPlayClickListener, which the owner sets with
 * setOnPlayClickListener and which receives the button and the bean of that row.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.model.VoiceHistoryBean;
import com.solvonex.translator.util.AdsHelper;

import java.util.List;

public class VoiceHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<VoiceHistoryBean> historyList;
    private Context context;

    /**
     * Optional; read when a play button is clicked, not when a row is bound, so setting it after
     * rows are shown still takes effect.
     */
    private OnPlayClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Left rows label the row with the first letter of fromLanguage and right rows with the
        // first letter of toLanguage, in upper case, so "french" becomes "F".
        if (holder instanceof LeftViewHolder) {
            ((LeftViewHolder) holder).flagText.setText(historyList.get(position)
                    .getFromLanguage().substring(0, 1).toUpperCase());
            ((LeftViewHolder) holder).topText.setText(historyList.get(position).getSource());
            ((LeftViewHolder) holder).belowText.setText(historyList.get(position).getResult());
            ((LeftViewHolder) holder).playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Looks the bean up by the holder's current adapter position rather than
                        // the bound position, because rows can shift after insertions or removals
                        // without being rebound.
                        listener.onPlayClick(((LeftViewHolder) holder).playButton,
                                historyList.get(holder.getAdapterPosition()));
                    }
                }
            });
        } else if (holder instanceof RightViewHolder) {
            ((RightViewHolder) holder).flagText.setText(historyList.get(position)
                    .getToLanguage().substring(0, 1).toUpperCase());
            ((RightViewHolder) holder).topText.setText(historyList.get(position).getSource());
            ((RightViewHolder) holder).belowText.setText(historyList.get(position).getResult());
            ((RightViewHolder) holder).playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayClick(((RightViewHolder) holder).playButton,
                                historyList.get(holder.getAdapterPosition()));
                    }
                }
            });
        } else if (holder instanceof AdsViewHolder) {
            // Ad rows ask AdsHelper to show a banner into the row's FrameLayout each time the row
            // is bound.
            AdsHelper.showBannerAd(context, 0, Gravity
                    .BOTTOM, ((AdsViewHolder) holder).adContainer, null, "", false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Locations 0, 1 and 2 map to the same view type; any other value falls back to 0, so a
        // location of 5 is drawn as a left row.
        switch (historyList.get(position).getDisplayLocation()) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            default:
                type = 0;
                break;
        }

        return type;
    }

    private RecyclerView.ViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only types 0 to 2 are handled; getItemViewType never returns anything else, so the null
        // default is not reached through normal binding.
        switch (viewType) {
            case 0:
                View leftItem = inflater.inflate(R.layout.item_left_voice_translate, viewGroup,
                        false);
                holder = new LeftViewHolder(leftItem);
                break;
            case 1:
                View rightItem = inflater.inflate(R.layout.item_right_voice_translate, viewGroup,
                        false);
                holder = new RightViewHolder(rightItem);
                break;
            case 2:
                View adsItem = inflater.inflate(R.layout.item_voice_add_ads, viewGroup,
                        false);
                holder = new AdsViewHolder(adsItem);
                break;
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public VoiceHistoryAdapter(Context context, List<VoiceHistoryBean> historyList) {
        this.inflater = LayoutInflater.from(context);
        this.historyList = historyList;
        this.context = context;
    }

    /**
     * Caches the left row's views once per holder so binding only sets text and listeners.
     */
    public class LeftViewHolder extends RecyclerView.ViewHolder {

        TextView flagText;
        TextView topText;
        TextView belowText;
        ImageButton playButton;
        View root;

        public LeftViewHolder(View view) {
            super(view);
            root = view;
            flagText = (TextView) view.findViewById(R.id.tv_item_left_voice_translate_flag);
            topText = (TextView) view.findViewById(R.id.tv_item_left_voice_translate_top);
            belowText = (TextView) view.findViewById(R.id.tv_item_left_voice_translate_below);
            playButton = (ImageButton) view.findViewById(R.id.ib_item_left_voice_translate_play);
        }
    }

    public class RightViewHolder extends RecyclerView.ViewHolder {

        TextView flagText;
        TextView topText;
        TextView belowText;
        ImageButton playButton;
        View root;

        public RightViewHolder(View view) {
            super(view);
            root = view;
            flagText = (TextView) view.findViewById(R.id.tv_item_right_voice_translate_flag);
            topText = (TextView) view.findViewById(R.id.tv_item_right_voice_translate_top);
            belowText = (TextView) view.findViewById(R.id.tv_item_right_voice_translate_below);
            playButton = (ImageButton) view.findViewById(R.id.ib_item_right_voice_translate_play);
        }
    }

    /**
     * Holds only the container that the banner is placed into.
     */
    class AdsViewHolder extends RecyclerView.ViewHolder {

        FrameLayout adContainer;

        public AdsViewHolder(View view) {
            super(view);
            adContainer = (FrameLayout) view.findViewById(R.id.fl_item_voice_add_ads);
        }
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the owning screen to react to play taps; it receives the tapped button
     * together with the history entry of that row.
     */
    public interface OnPlayClickListener {

        void onPlayClick(ImageButton playButton, VoiceHistoryBean bean);
    }
}
