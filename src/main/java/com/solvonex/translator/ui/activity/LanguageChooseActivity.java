/*
 * Lets the user pick a language from a searchable list and reports the pick to the rest of the
 * app. onCreate reads the page, type, current name and excluded name from the intent, then
 * initViews wires the list, the title and the search box. loadLanguages fills the shared
 * `languages` list once, and copies it into `allLanguages`. Typing replaces the contents of
 * `languages` with prefix matches, and clearing the box restores the copy; each change is followed
 * by notifyDataSetChanged on the adapter built over that list. A tap records history, logs an
 * analytics event, posts a ChooseLanguageEvent on the default EventBus and closes the activity.
 */
package com.solvonex.translator.ui.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.adapter.ChooseLanguageAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.model.SimpleLanguageBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LanguageChooseActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    /**
     * language history
     */
    private HistoryDao history;
    private LanguageRepository languageSource;

    /**
     * Selects the data source: 1 lists voice languages and 0 lists text languages. Any other
     * value, or page 0 with a type outside 0 to 3, leaves the list empty.
     */
    private int page;
    /**
     * Drives the title and hint (0 and 1 only) and is passed to bindItemClick as the position that
     * picks the analytics label and travels in the event.
     */
    private int type;
    private String oldName;
    /**
     * A row whose full name equals this is ignored when tapped.
     */
    private String notSelectName;

    private List<SimpleLanguageBean> languages;
    /**
     * Snapshot of the fully built list, including header, detect and history rows, used to restore
     * the list when the search text is cleared.
     */
    private List<SimpleLanguageBean> allLanguages = new ArrayList<>();

    private ChooseLanguageAdapter adapter;
    private TextView titleView;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_choose);

        context = this;
        history = HistoryDao.getInstance(context);
        languageSource = new LanguageRepository(context);

        page = getIntent().getIntExtra("choose_language_page", 0);

        type = getIntent().getIntExtra("choose_language_type", 0);

        oldName = getIntent().getStringExtra("oldName");

        notSelectName = getIntent().getStringExtra("notSelect");

        initViews();
    }

    private void initViews() {

        ImageView back = (ImageView) findViewById(R.id.iv_back);

        back.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title_mini_translate);
        languages = new ArrayList<>();
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_choose_language);
        editText = (EditText) findViewById(R.id.edittext);

        rv.setLayoutManager(new LinearLayoutManager(context));

        // The adapter gets the same `languages` reference that loadLanguages and filterLanguages
        // later mutate in place.
        adapter = new ChooseLanguageAdapter(context, languages, oldName, notSelectName);
        rv.setAdapter(adapter);

        // Must run after the adapter exists, because loadLanguages ends with
        // adapter.notifyDataSetChanged().
        loadLanguages(page, type);
        bindItemClick(page, type);

        // Types 2 and 3 set no title or hint, so the layout's own text stays.
        if (type == 0) {

            titleView.setText(getResources().getString(R.string.Translate_From));
            editText.setHint(getResources().getString(R.string.Translate_From) + "...");

        } else if (type == 1) {

            titleView.setText(getResources().getString(R.string.Translate_To));
            editText.setHint(getResources().getString(R.string.Translate_To) + "...");

        }


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Trimming means a query of only spaces counts as empty and brings back the full
                // list.
                String query = s.toString().trim();

                if (query != null && query.length() > 0) {
                    // The return value is not used; the method has already refilled `languages`.
                    filterLanguages(query);
                } else {
                    languages.clear();

                    languages.addAll(allLanguages);
                }

                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Builds rows in display order: an optional "recently used" header (tag 0), history rows (tag
     * 1), then sectioned languages from markSectionTags. Only page 0 with type 0 always shows the
     * header and adds a detect row; every other branch shows the header only when history is
     * non-empty. Types 1, 2 and 3 on page 0 build the same list.
     */
    private void loadLanguages(int page, int mType) {

        //FROM
        if (page == 0 && mType == 0) {

            //add TAG item
            SimpleLanguageBean TagSimpleBean = new SimpleLanguageBean();
            TagSimpleBean.setFullName(getResources().getString(R.string.recently_used));
            TagSimpleBean.setShorthand("");
            TagSimpleBean.setTag(0);
            languages.add(TagSimpleBean);


            SimpleLanguageBean detect = new SimpleLanguageBean();
            detect.setFullName(getResources().getString(R.string.detect));
            // The "detect" shorthand is what the click handler checks to keep this row out of
            // history.
            detect.setShorthand("detect");
            detect.setTag(1);
            languages.add(detect);

            List<SimpleLanguageBean> langHistory = history.getLanguageHistory(page);
            if (langHistory.size() > 0) {
                for (SimpleLanguageBean object : langHistory) {
                    // History rows are forced to tag 1 so they never render as section heads.
                    object.setTag(1);
                }
                languages.addAll(langHistory);
            }
            //add data item

            languages.addAll(markSectionTags(languageSource.getTextLanguages()));

            // Called only once from initViews, so the snapshot is not duplicated.
            allLanguages.addAll(languages);

        } else if (page == 0 && mType == 1) {
            //add history


            List<SimpleLanguageBean> langHistory = history.getLanguageHistory(page);
            if (langHistory.size() > 0) {
                //add TAG item
                SimpleLanguageBean TagSimpleBean = new SimpleLanguageBean();
                TagSimpleBean.setFullName(getResources().getString(R.string.recently_used));
                TagSimpleBean.setShorthand("");
                TagSimpleBean.setTag(0);
                languages.add(TagSimpleBean);


                //add history item
                for (SimpleLanguageBean object : langHistory) {
                    object.setTag(1);
                }
                languages.addAll(langHistory);
            }
            //add data item
            languages.addAll(markSectionTags(languageSource.getTextLanguages()));
            allLanguages.addAll(languages);

        } else if (page == 0 && mType == 2) {
            //add history


            List<SimpleLanguageBean> langHistory = history.getLanguageHistory(page);

            if (langHistory.size() > 0) {
                //add TAG item
                SimpleLanguageBean TagSimpleBean = new SimpleLanguageBean();
                TagSimpleBean.setFullName(getResources().getString(R.string.recently_used));
                TagSimpleBean.setShorthand("");
                TagSimpleBean.setTag(0);
                languages.add(TagSimpleBean);


                //add history item
                for (SimpleLanguageBean object : langHistory) {
                    object.setTag(1);
                }
                languages.addAll(langHistory);
            }
            //add data item

            languages.addAll(markSectionTags(languageSource.getTextLanguages()));
            allLanguages.addAll(languages);

        } else if (page == 0 && mType == 3) {
            //add history


            List<SimpleLanguageBean> langHistory = history.getLanguageHistory(page);
            if (langHistory.size() > 0) { //add TAG item
                SimpleLanguageBean TagSimpleBean = new SimpleLanguageBean();
                TagSimpleBean.setFullName(getResources().getString(R.string.recently_used));
                TagSimpleBean.setShorthand("");
                TagSimpleBean.setTag(0);
                languages.add(TagSimpleBean);

                //add history item
                for (SimpleLanguageBean object : langHistory) {
                    object.setTag(1);
                }
                languages.addAll(langHistory);
            }

            //add data item
            languages.addAll(markSectionTags(languageSource.getTextLanguages()));

            allLanguages.addAll(languages);

        } else if (page == 1) {

            List<SimpleLanguageBean> langHistory = history.getLanguageHistory(page);
            if (langHistory.size() > 0) {

                //add TAG item
                SimpleLanguageBean TagSimpleBean = new SimpleLanguageBean();
                TagSimpleBean.setFullName(getResources().getString(R.string.recently_used));
                TagSimpleBean.setShorthand("");
                TagSimpleBean.setTag(0);
                languages.add(TagSimpleBean);
                //add history item
                for (SimpleLanguageBean object : langHistory) {
                    object.setTag(1);
                }
                languages.addAll(langHistory);
            }

            //add data item
           languages.addAll(markSectionTags(languageSource.getVoiceLanguages()));

            allLanguages.addAll(languages);

            for (SimpleLanguageBean bean : languages) {
                // Dumps each voice-list row at error level, for page 1 only.
                Log.e("当前列表简写", "short = " + bean.getShorthand() + "     fullName = " + bean.getFullName());
            }

        }
        // Runs even when no branch matched, leaving an empty list on screen.
        adapter.notifyDataSetChanged();
    }

    /**
     * `position` is the type read in onCreate, so it carries values 0 to 3.
     */
    private void bindItemClick(final int page, final int position) {

        adapter.setOnClickChooseListener(new ChooseLanguageAdapter.LanguageClickListener() {
            @Override
            public void onLanguageClick(SimpleLanguageBean object) {

                // Tapping the excluded language does nothing: no history entry, no event, and the
                // activity stays open.
                if (object.getFullName().equals(notSelectName)) {
                    return;
                }

                // Every choice but detect is stored in history under the current page, so it shows
                // up among the recent rows next time.
                if (!object.getShorthand().equals("detect")) { history.insertLanguageHistory(page, object); }

                // Types 0, 1 and 2 each log under their own parameter label; type 3 logs nothing
                // but still posts the event.
                if (position == 0) {

                    FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text_语言切换", "源语言", object.getFullName());

                } else if (position == 1) {

                    FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text_语言切换", "目标语言", object.getFullName());

                } else if (position == 2) {

                    FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text_语言切换", "取词语言", object.getFullName());
                }

                // Page and position let the subscriber tell which selector asked; the event is
                // posted before finish() closes the screen.
                ChooseLanguageEvent event = new ChooseLanguageEvent();
                event.setPage(page);
                event.setPosition(position);
                event.setBean(object);

                EventBus.getDefault().post(event);

                finish();
            }
        });
    }

    /**
     * 标记所有section的集合
     */
    private List<SimpleLanguageBean> markSectionTags(List<SimpleLanguageBean> beans) {

        // Tags the first row of each first-letter group 2 and the rest 1. Example: Afrikaans,
        // Albanian, Bengali gives 2, 1, 2. Letters are upper-cased first, so "arabic" and
        // "Amharic" share a group.
        String oldHead = "";

        List<SimpleLanguageBean> newData = new ArrayList<>();

        for (int i = 0; i < beans.size(); i++) {

            SimpleLanguageBean bean = beans.get(i);

            // Only names that are empty or exactly one space are dropped; other blank names such
            // as two spaces are kept. A dropped row does not change oldHead.
            if (bean.getFullName().length() > 0 && !" ".equals(bean.getFullName())) {

                String newHead;

                if (i == 0) {

                    newHead = bean.getFullName().substring(0, 1).toUpperCase();

                    bean.setTag(2);

                } else {

                    newHead = bean.getFullName().substring(0, 1).toUpperCase();

                    if (!newHead.equals(oldHead)) {

                        bean.setTag(2);

                    } else {
                        bean.setTag(1);
                        // Keeps the group letter unchanged for the next comparison.
                        newHead = oldHead;
                    }
                }
                newData.add(bean);
                oldHead = newHead;
            }
        }
        return newData;
    }


    /**
     * Case-insensitive prefix match on the full name, taken from a freshly tagged language list of
     * the page: voice languages on page 1, text languages otherwise. Results contain no header,
     * detect or history rows.
     */
    private List<SimpleLanguageBean> filterLanguages(String targetWord) {

        List<SimpleLanguageBean> targetBeans = new ArrayList<>();

        // Builds a fresh tagged list on every keystroke instead of reading `allLanguages`. This is
        // why results never include header, detect or history rows.
        List<SimpleLanguageBean> beans = markSectionTags(page == 1 ? languageSource.getVoiceLanguages() : languageSource.getTextLanguages());

        for (int i = 0; i < beans.size(); i++) {

            SimpleLanguageBean bean = beans.get(i);

            // Both sides are upper-cased with the default locale, so "ge" matches "German". Tags
            // come from the full list, so filtering Afrikaans, Albanian with "Al" leaves Albanian
            // with tag 1 and no tag-2 row above it.
            if (bean.getFullName()

                    .toUpperCase()

                    .startsWith(targetWord.toUpperCase())) {

                targetBeans.add(beans.get(i));
            }
        }

        // Clearing and refilling the shared list keeps the adapter's reference valid; the caller
        // then notifies it.
        languages.clear();

        languages.addAll(targetBeans);

        return languages;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            // Back closes the screen without posting an event or touching history.
            case R.id.iv_back:

                finish();
                break;

            default:
                break;
        }
    }
}
