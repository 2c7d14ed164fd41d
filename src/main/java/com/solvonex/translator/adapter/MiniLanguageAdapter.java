/*
 * Renders a language picker list in which each SimpleLanguageBean's tag decides the row shape: 0
 * is a tip row showing the full name with the name container hidden, 1 is a plain name row, and 2
 * is a name row with the name's first letter shown as a tip. A row whose full name equals the
 * selected name gets a check icon and the accent color. A match with the secondary name is drawn
 * in dark gray, and every other row in the default text color. Views are recycled through a
 * ViewHolder kept in the row tag.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.model.SimpleLanguageBean;

import java.util.List;

public class MiniLanguageAdapter extends BaseAdapter {

    private List<SimpleLanguageBean> languages;

    private LayoutInflater inflater;
    /**
     * Compared with equals against each row's full name, so a null here never matches any row.
     */
    private String selectedName;
    private String secondaryName;
    private Context context;


    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mini_choose_language, parent, false);
            holder = new ViewHolder();
            // Setting the tag before the views are looked up works because the same holder object
            // is filled in right after.
            convertView.setTag(holder);
            holder.tipText = (TextView) convertView.findViewById(R.id.tv_item_language_tip);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_copy_choose_language);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_selected_language);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_language);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int tag = languages.get(position).getTag();
        // Tag values other than 0, 1 or 2 change no visibility, so a recycled row keeps the layout
        // of whatever it showed before.
        if (tag == 0) {
            holder.tipText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
            holder.tipText.setText(languages.get(position).getFullName());
            holder.container.setVisibility(View.GONE);
        } else if (tag == 1) {
            holder.tipText.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(languages.get(position).getFullName());
            holder.container.setVisibility(View.VISIBLE);
        } else if (tag == 2) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.tipText.setVisibility(View.VISIBLE);
            // Takes the first character in upper case, so a name such as "english" shows "E"; an
            // empty name would make substring throw.
            holder.tipText.setText(languages.get(position).getFullName().substring(0, 1)
                    .toUpperCase());
            holder.nameText.setText(languages.get(position).getFullName());
            holder.container.setVisibility(View.VISIBLE);
        }

        // Check icon and text color are set on every bind, tip rows included, so a recycled view
        // never carries over an earlier highlight.
        if (languages.get(position).getFullName().equals(selectedName)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(context.getResources()
                    .getColor(R.color.color_4ac17d));
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            if (languages.get(position).getFullName().equals(secondaryName)) {
                holder.nameText.setTextColor(context.getResources()
                        .getColor(R.color.dark_gray));
            } else {
                holder.nameText.setTextColor(context.getResources()
                        .getColor(R.color.textColor_drak));
            }
        }

        return convertView;
    }


    public MiniLanguageAdapter(Context context, List<SimpleLanguageBean> languages, String
            selected, String secondary) {
        this.languages = languages;
        this.selectedName = selected;
        this.secondaryName = secondary;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public class ViewHolder {

        TextView tipText;
        TextView nameText;
        ImageView checkIcon;
        LinearLayout container;
    }
}
