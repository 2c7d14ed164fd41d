/*
 * Lists NotebookMarkItem translations in translate_times_dialog_item_history rows, each showing
 * input and output. Every bind attaches tap handlers to the row and to its detail icon. Both send
 * the tapped view and the current item to the same TranslateTimesClickListener, so the receiver
 * can tell them apart only by the view. Long presses on the row are consumed without any callback.
 * The listener is read at tap time, so it can be set or replaced after binding.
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

public class TranslateTimesDialogHistoryAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<NotebookMarkItem> items;

    /**
     * Stored by setOnChooseTextHistoryListener. TextSelectListener declares no methods, so nothing
     * is called on it here.
     */
    private TextSelectListener textListener;

    class TranslateTimesViewHolder extends RecyclerView.ViewHolder{

        View layoutView;

        ImageView iconView;

        TextView inputView;

        TextView outputView;

        ImageView detailView;

        public TranslateTimesViewHolder(View itemView) {
            super(itemView);
            layoutView=itemView.findViewById(R.id.rl_item_history);
            iconView= (ImageView) itemView.findViewById(R.id.iv_item_history_icon);
            inputView= (TextView) itemView.findViewById(R.id.tv_item_history_input);
            outputView= (TextView) itemView.findViewById(R.id.tv_item_history_output);
            detailView= (ImageView) itemView.findViewById(R.id.iv_item_detail);
        }

    }

    public interface TextSelectListener{

    }


    public void setOnChooseTextHistoryListener(TextSelectListener listener){
        this.textListener =listener;
    }


    private TranslateTimesClickListener clickListener;
    public interface TranslateTimesClickListener{
        void onTranslateTimesClick(View view, NotebookMarkItem item);
    }
    public void setOnItemClickListener(TranslateTimesClickListener listener){
        this.clickListener=listener;
    }

    public TranslateTimesDialogHistoryAdapter(Context context, List<NotebookMarkItem> datas) {
        this.inflater = LayoutInflater.from(context);
        this.items = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTranslateTimesViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TranslateTimesViewHolder)holder,position);
    }

    public TranslateTimesViewHolder createTranslateTimesViewHolder(ViewGroup parent, int viewType) {

        TranslateTimesViewHolder holder;
        View view = inflater.inflate(R.layout.translate_times_dialog_item_history, parent,false);
        holder = new TranslateTimesViewHolder(view);
        return holder;
    }

    public void bindViewHolder(final TranslateTimesViewHolder holder, int position) {

        holder.inputView.setText(items.get(position).getInput());
        holder.outputView.setText(items.get(position).getOutput());

        // Returning true consumes the long press, so the row's click handler does not also fire
        // when the finger lifts.
        holder.layoutView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, and NO_POSITION is skipped while the row is
                // being removed or not yet laid out.
                if(clickListener !=null &&holder.getAdapterPosition()!=RecyclerView.NO_POSITION){
                    clickListener.onTranslateTimesClick(v, items.get(holder.getAdapterPosition()));
                }
            }
        });
        // Fires the same callback as a row tap, but here v is the detail icon rather than the row.
        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener !=null &&holder.getAdapterPosition()!=RecyclerView.NO_POSITION){
                    clickListener.onTranslateTimesClick(v, items.get(holder.getAdapterPosition()));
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
