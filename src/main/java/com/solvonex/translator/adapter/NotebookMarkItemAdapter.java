/*
 * Shows saved input/output pairs in love_item_layout rows and routes every tap to one
 * ItemClickListener. Each ItemViewHolder receives the listener when it is created and wires its
 * handlers once, in its constructor. A tap on the row calls onItemClick. Taps on the star, copy
 * and share icons each call onItemLongClick with that icon's view, so the receiver tells them
 * apart by the view. bindViewHolder only refreshes text, so the handlers survive recycling.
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
import com.solvonex.translator.lifecycle.ItemClickListener;
import com.solvonex.translator.model.NotebookMarkItem;

import java.util.ArrayList;

public class NotebookMarkItemAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private ArrayList<NotebookMarkItem> items;

    /**
     * Read only when a holder is created, so it must be set before the list first lays out.
     * Holders made earlier keep whatever value was current then.
     */
    private ItemClickListener itemListener;

    public NotebookMarkItemAdapter(Context context, ArrayList<NotebookMarkItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        TextView inputView,outputView;

        ImageView starView,copyView,shareView;

        /**
         * Holds the adapter's listener as it was at creation; later setItemClickListener calls do
         * not reach this holder.
         */
        ItemClickListener listener;

        public ItemViewHolder(View itemView,ItemClickListener listener) {
            super(itemView);
            inputView= (TextView) itemView.findViewById(R.id.text_view_input);
            outputView= (TextView) itemView.findViewById(R.id.text_view_output);

            starView= (ImageView) itemView.findViewById(R.id.image_view_mark_star);
            copyView= (ImageView) itemView.findViewById(R.id.image_view_copy);
            shareView= (ImageView) itemView.findViewById(R.id.image_view_share);
            this.listener=listener;
            itemView.setOnClickListener(this);

            starView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icons report through onItemLongClick, not onItemClick, and the view
                    // argument is what identifies which icon was tapped. getLayoutPosition gives
                    // the position as currently drawn.
                    listener.onItemLongClick(starView,getLayoutPosition());
                }
            });
            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemLongClick(copyView,getLayoutPosition());
                }
            });

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemLongClick(shareView,getLayoutPosition());
                }
            });


        }

        @Override
        public void onClick(View view) {
            // Row taps are dropped when no listener was set at creation.
            if(listener!=null){
                listener.onItemClick(view,getLayoutPosition());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder)holder,position);
    }
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        ItemViewHolder holder;
        View view = inflater.inflate(R.layout.love_item_layout, parent,false);
        holder = new ItemViewHolder(view,itemListener);
        return holder;
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {

        NotebookMarkItem item=items.get(position);

        holder.inputView.setText(item.getInput());
        holder.outputView.setText(item.getOutput());
    }

    @Override
    public int getItemCount() {
        // items must be non-null here; there is no null guard on the count.
        return items.size();
    }

    public void setItemClickListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

}
