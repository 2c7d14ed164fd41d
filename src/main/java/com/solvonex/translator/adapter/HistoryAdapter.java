/*
 * Binds the input and output text of each NotebookMarkItem into item_history rows. Taps and long
 * presses on a row are forwarded to two independent, optional callbacks. Every bind installs fresh
 * click and long-click listeners on the row layout. They look up the item by the holder's current
 * adapter position when the event fires, so they stay correct after items move.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.model.NotebookMarkItem;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<NotebookMarkItem>  items;

    private TextLongClickListener longClickListener;


    /**
     * Registers the callback invoked when a row is long-pressed.
     */
    public void setOnChooseTextHistoryListener(TextLongClickListener listener){
        this.longClickListener =listener;
    }


    private TextClickListener clickListener;
    public interface TextClickListener{
        void onTextClick(View view, NotebookMarkItem item);
    }
    public void setOnItemClickListener(TextClickListener listener){
        this.clickListener=listener;
    }
    public interface TextLongClickListener {
        void onTextLongClick(View view,NotebookMarkItem item);
    }

    public HistoryAdapter(Context context, List<NotebookMarkItem> datas) {
        this.inflater = LayoutInflater.from(context);
        this.items = datas;
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder{

        /**
         * Root row view that receives both gestures.
         */
        View layoutView;

        ImageView iconView;

        TextView inputView;

        TextView outputView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            layoutView=itemView.findViewById(R.id.rl_item_history);
            iconView= (ImageView) itemView.findViewById(R.id.iv_item_history_icon);
            inputView= (TextView) itemView.findViewById(R.id.tv_item_history_input);
            outputView= (TextView) itemView.findViewById(R.id.tv_item_history_output);
        }



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HistoryViewHolder)holder,position);
    }
    public HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {

        HistoryViewHolder holder;
        View view = inflater.inflate(R.layout.item_history, parent,false);
        holder = new HistoryViewHolder(view);
        return holder;
    }

    public void bindViewHolder(final HistoryViewHolder holder, int position) {

        holder.inputView.setText(items.get(position).getInput());
        holder.outputView.setText(items.get(position).getOutput());

        holder.layoutView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The NO_POSITION check drops events for a row that is being removed or not yet
                // laid out. items is indexed with the live position rather than the one bound.
                if(longClickListener !=null&&holder.getAdapterPosition()!=RecyclerView.NO_POSITION){
                    longClickListener.onTextLongClick(v, items.get(holder.getAdapterPosition()));
                }
                // Returning true consumes the long press even when no listener is set, so lifting
                // the finger does not also fire the click listener.
                return true;
            }
        });
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener !=null&&holder.getAdapterPosition()!=RecyclerView.NO_POSITION){
                    clickListener.onTextClick(v, items.get(holder.getAdapterPosition()));
                }
            }
        });

    }
    @Override
    public int getItemCount() {
        // items must be non-null here; there is no null guard on the count.
        return items.size();
    }


}
