/*
 * Fills a RecyclerView with language rows from a list of SimpleLanguageBean. Each bean's tag picks
 * one of three layouts: a section header, a plain name, or a name with a one-letter marker.
 * onCreateViewHolder inflates item_choose_language, and onBindViewHolder hands off to
 * bindViewHolder. That method sets visibility and text, attaches a tap handler to the name, and,
 * when a selected name was given, marks the matching row. Taps go to the LanguageClickListener set
 * through setOnClickChooseListener, which is read at tap time and so may be set after binding.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.model.SimpleLanguageBean;

import java.util.List;

public class ChooseLanguageAdapter extends RecyclerView.Adapter {
    private Context context;
    private LanguageClickListener clickListener;
    private LayoutInflater inflater;
    private List<SimpleLanguageBean> languages;
    /**
     * Full name of the chosen language. It stays null with the two-argument constructor, and then
     * binding skips the check-icon and colour step entirely.
     */
    private String selectedName;


    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView tipView,nameView;
        ImageView checkIcon;
        LinearLayout layoutView;

        public ViewHolder(View itemView) {
            super(itemView);
            tipView= (TextView) itemView.findViewById(R.id.tv_item_language_tip);
            nameView= (TextView) itemView.findViewById(R.id.tv_item_language);
            checkIcon= (ImageView) itemView.findViewById(R.id.iv_selected_language);
            layoutView= (LinearLayout) itemView.findViewById(R.id.language_layout);
        }
    }

    /**
     * A second full name whose row is drawn in dark_gray when it is not also the selected one.
     */
    private String compareName;

    public void setOnClickChooseListener(LanguageClickListener listener) {
        this.clickListener = listener;
    }

    public interface LanguageClickListener{
        void onLanguageClick(SimpleLanguageBean languageBean);
    }

    /**
     * Leaves selectedName and compareName null, so no row is marked or recoloured.
     */
    public ChooseLanguageAdapter(Context context, List<SimpleLanguageBean> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.languages = datas;
    }

    public ChooseLanguageAdapter(Context context, List<SimpleLanguageBean> languages, String selectedName,String compareName) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.languages = languages;
        this.selectedName=selectedName;
        this.compareName=compareName;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLanguageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder)holder,position);
    }

    public ViewHolder createLanguageViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        View view = inflater.inflate(R.layout.item_choose_language, parent,false);
        holder = new ViewHolder(view);
        return holder;
    }

    public void bindViewHolder(final ViewHolder holder, final int position) {

        // Tag 0 is a header row: only tipView is shown, and it carries the bean's full name.
        if(languages.get(position).getTag()==0){
            holder.tipView.setVisibility(View.VISIBLE);
            holder.layoutView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.tipView.setText(languages.get(position).getFullName());

        }else if(languages.get(position).getTag()==1){
            // Tag 1 is a plain name row with the tip hidden.
            holder.tipView.setVisibility(View.GONE);
            holder.layoutView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(languages.get(position).getFullName());
        }else if(languages.get(position).getTag()==2){
            holder.layoutView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.VISIBLE);
            String flag=languages.get(position).getFullName().substring(0, 1).toUpperCase();//首字母大写
            holder.tipView.setText(flag);
            holder.nameView.setText(languages.get(position).getFullName());
        }
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind time, so
                // the listener gets the bean now at that row. NO_POSITION is skipped because the
                // row may be mid-removal or awaiting layout.
                if(clickListener!=null && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    clickListener.onLanguageClick(languages.get(holder.getAdapterPosition()));
                }
            }
        });


        /*
        选择的语种信息
         */
        if(selectedName!=null){
            // The selected row gets the check icon and color_4ac17d text. Every other row hides
            // the icon; compareName's row turns dark_gray and the rest use textColor_drak. Header
            // rows also pass through this comparison even though their nameView is hidden.
            if(languages.get(position).getFullName().equals(selectedName)){
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_4ac17d));
            }else{
                holder.checkIcon.setVisibility(View.GONE);
                if(languages.get(position).getFullName().equals(compareName)){
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.dark_gray));
                }else{
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.textColor_drak));
                }
            }
        }

    }
    @Override
    public int getItemCount() {
        // Returns 0 for a null list instead of throwing.
        return languages!=null?languages.size():0;
    }

}
