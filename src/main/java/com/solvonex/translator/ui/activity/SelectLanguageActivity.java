/*
 * Lists languages for the user to pick and returns the choice to the caller through setResult. The
 * intent supplies the current choice ("oldName"), a name that cannot be picked ("notSelect") and a
 * "type". The type sets the title, decides whether source-only rows are added and picks the result
 * code. initViews builds the list once: for type 2 a recently-used header, a detect entry and the
 * stored source history come first, then every text language with letter-group tags. allLanguages
 * keeps that full list, while the search box filters displayedLanguages, the list given to the
 * adapter.
 */
package com.solvonex.translator.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.adapter.MiniLanguageAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.SimpleLanguageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 语言选择的Activity(mini)
 *
 */
public class SelectLanguageActivity extends AppCompatActivity
{
    private ImageView closeButton;
    private ListView languageList;
    /**
     * The list passed to MiniLanguageAdapter. Search replaces its contents in place and then
     * notifies the adapter, so it must stay the same object.
     */
    private List<SimpleLanguageBean> displayedLanguages = new ArrayList<>();
    private MiniLanguageAdapter languageAdapter;
    private int selectType;
    private String oldName;
    private String notSelectedName;
    private TextView titleView;
    private EditText searchEdit;
    private LanguageRepository languageRepository;
    /**
     * Snapshot of the full list taken at the end of initViews. Prefix search reads from it, and it
     * restores the list when the query is cleared.
     */
    private List<SimpleLanguageBean> allLanguages = new ArrayList<>();
    private HistoryDao languageDao;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        oldName = getIntent().getStringExtra("oldName");
        notSelectedName = getIntent().getStringExtra("notSelect");
        // Defaults to 0 when the caller passes no type.
        selectType = getIntent().getIntExtra("type", 0);
        initViews();
        initListeners();
    }

    private void initViews()
    {
        closeButton = findViewById(R.id.close);
        languageList = findViewById(R.id.lv_home_choose_language);
        titleView = findViewById(R.id.tv_title_mini_translate);
        searchEdit = findViewById(R.id.edittext);
        languageRepository = new LanguageRepository(this);
        languageDao = new HistoryDao(this);

        List<SimpleLanguageBean> lans = new ArrayList<>();
        if (selectType == 0)
        {
            titleView.setText(getResources().getString(R.string.please_choose_your_language));
            searchEdit.setHint(getResources().getString(R.string.please_choose_your_language));
        }
        else if (selectType == 2)
        {
            titleView.setText(getResources().getString(R.string.Translate_From));
            searchEdit.setHint(getResources().getString(R.string.Translate_From) + "...");
            // ================ 最近使用 ================
            SimpleLanguageBean languageBean = new SimpleLanguageBean();
            languageBean.setFullName(getResources().getString(R.string.recently_used));
            languageBean.setShorthand("");
            // Tag 0 is used only on this header row. The detect and history rows use 1, and group
            // starts from assignLetterTags use 2.
            languageBean.setTag(0);
            lans.add(languageBean);
            // ================检测语言================
            SimpleLanguageBean detect = new SimpleLanguageBean();
            detect.setFullName(getResources().getString(R.string.detect));
            detect.setShorthand("detect");
            detect.setTag(1);
            lans.add(detect);
            // Source history from getLanguageHistory(0). Every entry is retagged 1 so that none is
            // marked as a group start.
            List<SimpleLanguageBean> items = languageDao.getLanguageHistory(0);
            if (items.size() > 0)
            {
                for (SimpleLanguageBean lb : items)
                {
                    lb.setTag(1);
                }
                lans.addAll(items);
            }
            displayedLanguages.addAll(lans);
        } else if (selectType == 3){
            titleView.setText(getResources().getString(R.string.Translate_To));
            searchEdit.setHint(getResources().getString(R.string.Translate_To) + "...");
        }
        // Runs for every type. Types 0, 1 and 3 show only the tagged language list, and type 2
        // shows it after its extra rows. Type 1 keeps the layout's default title.
        displayedLanguages.addAll(assignLetterTags(languageRepository.getTextLanguages()));
        allLanguages.addAll(displayedLanguages);
        languageAdapter = new MiniLanguageAdapter(this, displayedLanguages, oldName, notSelectedName);
        languageList.setAdapter(languageAdapter);
    }

    private void initListeners()
    {
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("SelectLanguageActivity", "close");
                finish();
            }
        });
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l)
            {
                // Tapping the name passed as "notSelect" is ignored and leaves the screen open.
                // Result codes by type are 0→2, 1→3, 2→0 and 3→1. Each result carries the row's
                // full name and shorthand, for example "detect" for the detect row. Any other type
                // finishes without setting a result.
                if (!displayedLanguages.get(pos).getFullName().equals(notSelectedName))
                {
                    Intent data = new Intent();
                    data.putExtra("name", displayedLanguages.get(pos).getFullName());
                    data.putExtra("shorthand", displayedLanguages.get(pos).getShorthand());
                    if (selectType == 0)
                    {
                        FirebaseEventTracker.getInstance(getApplicationContext()).logEventWithParam("选择界面", "你的语言", "切换");
                        setResult(2, data);
                    }
                    else if(selectType == 1)
                    {
                        FirebaseEventTracker.getInstance(getApplicationContext()).logEventWithParam("选择界面", "你朋友的语言", "切换");
                        setResult(3, data);
                    }else if(selectType == 2)
                    {
                        setResult(0, data);
                    }else if(selectType == 3)
                    {
                        setResult(1, data);
                    }
                    finish();
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // The query is trimmed, so a query of only spaces restores the full list.
                String input = editable.toString().trim();
                if (input != null && input.length() > 0)
                {
                    searchLanguages(input);
                }else
                {
                    displayedLanguages.clear();
                    displayedLanguages.addAll(allLanguages);
                }
                // Runs after either branch, because both rewrite displayedLanguages.
                languageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the entries whose name is non-empty and not a single space. Each is tagged 2 when
     * its upper-cased first letter differs from the previous kept entry's, and 1 otherwise.
     * Example: Afrikaans, Albanian, Basque gives tags 2, 1, 2. Only consecutive runs share a
     * group, so the input order decides the grouping. The beans are tagged in place, not copied.
     */
    private List<SimpleLanguageBean> assignLetterTags(List<SimpleLanguageBean> beans)
    {
        String tag = "";
        List<SimpleLanguageBean> taggedLanguages = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++)
        {
            SimpleLanguageBean b = beans.get(i);
            if (b.getFullName().length() > 0 && !" ".equals(b.getFullName()))
            {
                // Index 0 starts the first group. If that entry is skipped, the next kept entry
                // still gets tag 2, because its initial differs from the empty starting tag.
                if (i == 0)
                {
                    tag = b.getFullName().substring(0, 1).toUpperCase();
                    b.setTag(2);
                }
                else
                {
                    String initial = b.getFullName().substring(0, 1).toUpperCase();
                    if (!initial.equals(tag))
                    {
                        tag = initial;
                        b.setTag(2);
                    }
                    else
                    {
                        b.setTag(1);
                    }
                }
                taggedLanguages.add(b);
            }
        }
        return taggedLanguages;
    }

    private List<SimpleLanguageBean> searchLanguages(String input)
    {
        List<SimpleLanguageBean> matches = new ArrayList<>();
        // filter from the full list so that shortening the query widens the result again
        for (int i = 0; i < allLanguages.size(); i++)
        {
            // Case-insensitive prefix match on the full name. Example: "sp" keeps Spanish but not
            // Esperanto. The header and detect rows are matched the same way.
            if (allLanguages.get(i).getFullName().toUpperCase().startsWith(input.toUpperCase()))
            {
                matches.add(allLanguages.get(i));
            }
        }
        displayedLanguages.clear();
        displayedLanguages.addAll(matches);
        return displayedLanguages;
    }
}
