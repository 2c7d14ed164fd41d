/*
 * Shows a flat list of language full names, one text view per row, recycling rows through a
 * ViewHolder kept as the view's tag.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.model.SimpleLanguageBean;

import java.util.List;

public class SimpleLanguageAdapter extends BaseAdapter {

    private List<SimpleLanguageBean> languages;
    private LayoutInflater inflater;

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
            // Inflated against the parent without attaching it, so the row gets the list's layout
            // params while the ListView itself adds the row.
            convertView = inflater.inflate(R.layout.item_copy_choose_language, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_copy_choose_language);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind overwrites the text, so a recycled row never keeps the previous language's
        // name.
        holder.nameText.setText(languages.get(position).getFullName());

        return convertView;
    }

    public SimpleLanguageAdapter(Context context, List<SimpleLanguageBean> languageList) {
        // The list is kept by reference and read on each getCount and getView call.
        this.languages = languageList;
        this.inflater = LayoutInflater.from(context);
    }

    public class ViewHolder {

        TextView nameText;
    }
}
