/*
 * Presents a full-screen language picker whose rows come from recently used languages and from the
 * repository's text or voice language list, chosen by the page and type arguments given to
 * newInstance. Each row carries a tag: 0 for the "recently used" label, 1 for an ordinary
 * language, 2 for the first language under a new initial letter. Picking a row records it in
 * history under the current page (except the detect row) and logs an analytics event. It then
 * posts a ChooseLanguageEvent on the default EventBus and removes the fragment, which must have
 * been added under the tag "choose_language". Tearing down the view posts a MainAdNativeEvent.
 */
package com.solvonex.translator.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.adapter.ChooseLanguageAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.model.MainAdNativeEvent;
import com.solvonex.translator.model.SimpleLanguageBean;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseLanguageFragment extends Fragment {
    /**
     * This is the same list instance the adapter holds; it is filled in place, so replacing it
     * would leave the adapter showing a stale list.
     */
    private List<SimpleLanguageBean> languages;
    private LanguageRepository languageRepository;
    /**
     * Set in onAttach, which runs before onCreate, so the DAO and repository built in onCreate get
     * a non-null context.
     */
    private Context context;
    private ChooseLanguageAdapter adapter;
    private HistoryDao languageHistory;
    private FragmentManager fragmentManager;

    /**
     * page selects the source list (0 for text languages, 1 for voice languages). type selects the
     * role, which sets the title, the rows and the analytics parameter. Both are read back from
     * the arguments in setupViews.
     */
    public static ChooseLanguageFragment newInstance(int page, int type) {
        Bundle args = new Bundle();
        args.putInt("choose_language_page", page);
        args.putInt("choose_language_type", type);

        ChooseLanguageFragment fragment = new ChooseLanguageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageHistory = HistoryDao.getInstance(context);
        languageRepository = new LanguageRepository(context);
        // This is the manager that holds this fragment; closeFragment searches it by tag.
        fragmentManager = getFragmentManager();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_language, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar_choose_language);
        toolbar.setNavigationIcon(R.drawable.cancel_white_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });
        languages = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.rv_choose_language);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChooseLanguageAdapter(context, languages);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        int page = getArguments().getInt("choose_language_page");
        int type = getArguments().getInt("choose_language_type");
        // Types 2 and 3 get their own titles; 0, 1 and any other value fall back to the generic
        // title.
        if(type == 2) {
            toolbar.setTitle(getResources().getString(R.string.you_language));
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        } else if (type == 3) {
            toolbar.setTitle(getResources().getString(R.string.your_friend_s_language));
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        } else {
            toolbar.setTitle(getResources().getString(R.string.select_language));
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        }

        loadLanguages(page, type);
        setupListener(page, type);
    }

    /**
     * Page 0 with type 0 always starts with the label and the detect row, even with no history.
     * Page 0 with types 1 to 3 adds the label only when history exists. Page 1 ignores type and
     * uses voice languages, and any other combination leaves the list empty. Example: page 0, type
     * 1, two history entries and a text list starting Arabic, Armenian gives label(0), history(1),
     * history(1), Arabic(2), Armenian(1).
     */
    private void loadLanguages(int page, int type) {
        if (page == 0 && type == 0) {
            SimpleLanguageBean labelOfHistoryLanguages = new SimpleLanguageBean();
            labelOfHistoryLanguages.setFullName(getResources().getString(R.string.recently_used));
            labelOfHistoryLanguages.setShorthand("");
            labelOfHistoryLanguages.setTag(0);
            languages.add(labelOfHistoryLanguages);

            SimpleLanguageBean detectLanguage = new SimpleLanguageBean();
            detectLanguage.setFullName(getResources().getString(R.string.detect));
            // This shorthand marks the detect row; the click handler skips history for it.
            detectLanguage.setShorthand("detect");
            detectLanguage.setTag(1);
            languages.add(detectLanguage);

            List<SimpleLanguageBean> languageHistories = languageHistory.getLanguageHistory(page);
            if (languageHistories.size() > 0) {
                for(SimpleLanguageBean historyBean : languageHistories){
                    // History beans are retagged as ordinary rows; the tag is set on the returned
                    // objects themselves.
                    historyBean.setTag(1);
                }
                languages.addAll(languageHistories);
            }
            languages.addAll(markSectionHeaders(languageRepository.getTextLanguages()));
        } else if (page == 0 && type == 1) {
            List<SimpleLanguageBean> languageHistories = languageHistory.getLanguageHistory(page);
            if (languageHistories.size() > 0) {
                SimpleLanguageBean labelOfHistoryLanguages = new SimpleLanguageBean();
                labelOfHistoryLanguages.setFullName(getResources().getString(R.string.recently_used));
                labelOfHistoryLanguages.setShorthand("");
                labelOfHistoryLanguages.setTag(0);
                languages.add(labelOfHistoryLanguages);

                for(SimpleLanguageBean historyBean : languageHistories){
                    historyBean.setTag(1);
                }
                languages.addAll(languageHistories);
            }
            languages.addAll(markSectionHeaders(languageRepository.getTextLanguages()));
        } else if (page == 0 && type == 2) {
            List<SimpleLanguageBean> languageHistories = languageHistory.getLanguageHistory(page);
            if (languageHistories.size() > 0) {
                SimpleLanguageBean labelOfHistoryLanguages = new SimpleLanguageBean();
                labelOfHistoryLanguages.setFullName(getResources().getString(R.string.recently_used));
                labelOfHistoryLanguages.setShorthand("");
                labelOfHistoryLanguages.setTag(0);
                languages.add(labelOfHistoryLanguages);

                for(SimpleLanguageBean historyBean : languageHistories){
                    historyBean.setTag(1);
                }
                languages.addAll(languageHistories);
            }
            languages.addAll(markSectionHeaders(languageRepository.getTextLanguages()));
        } else if (page == 0 && type == 3) {
            List<SimpleLanguageBean> languageHistories = languageHistory.getLanguageHistory(page);
            if (languageHistories.size() > 0) {
                SimpleLanguageBean labelOfHistoryLanguages = new SimpleLanguageBean();
                labelOfHistoryLanguages.setFullName(getResources().getString(R.string.recently_used));
                labelOfHistoryLanguages.setShorthand("");
                labelOfHistoryLanguages.setTag(0);
                languages.add(labelOfHistoryLanguages);

                for(SimpleLanguageBean historyBean : languageHistories){
                    historyBean.setTag(1);
                }
                languages.addAll(languageHistories);
            }
            languages.addAll(markSectionHeaders(languageRepository.getTextLanguages()));
        }else if(page == 1){
            List<SimpleLanguageBean> languageHistories = languageHistory.getLanguageHistory(page);
            if (languageHistories.size() > 0) {
                SimpleLanguageBean labelOfHistoryLanguages = new SimpleLanguageBean();
                labelOfHistoryLanguages.setFullName(getResources().getString(R.string.recently_used));
                labelOfHistoryLanguages.setShorthand("");
                labelOfHistoryLanguages.setTag(0);
                languages.add(labelOfHistoryLanguages);

                for(SimpleLanguageBean historyBean : languageHistories){
                    historyBean.setTag(1);
                }
                languages.addAll(languageHistories);
            }
            languages.addAll(markSectionHeaders(languageRepository.getVoiceLanguages()));
        }
        // Needed because the rows were added after the adapter was attached.
        adapter.notifyDataSetChanged();
    }

    private void setupListener(final int page, final int type) {
        adapter.setOnClickChooseListener(new ChooseLanguageAdapter.LanguageClickListener() {
            @Override
            public void onLanguageClick(SimpleLanguageBean languageBean) {
                // The detect row is never stored in history, so it appears only as the fixed row
                // added for page 0, type 0.
                if(!languageBean.getShorthand().equals("detect")){
                    languageHistory.insertLanguageHistory(page, languageBean);
                }
                // Type 3 matches none of these branches and logs no analytics event.
                if(type == 0){
                    FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text_语言切换", "源语言", languageBean.getFullName());
                }else if(type == 1){
                    FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text_语言切换", "目标语言", languageBean.getFullName());
                }else if(type == 2){
                    FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Text_语言切换", "取词语言", languageBean.getFullName());
                }
                ChooseLanguageEvent event = new ChooseLanguageEvent();
                event.setPage(page);
                // The type travels in the event's position field, so subscribers tell the target
                // slot apart by page and position.
                event.setPosition(type);
                event.setBean(languageBean);
                EventBus.getDefault().post(event);
                closeFragment();
            }
        });
    }

    private void closeFragment(){
        // The removal is committed with state loss allowed, so it does not throw if the activity
        // has already saved its state; the back stack is then popped.
        Fragment chooseLanguageFragment = fragmentManager.findFragmentByTag("choose_language");
        fragmentManager.beginTransaction().remove(chooseLanguageFragment).commitAllowingStateLoss();
        fragmentManager.popBackStack();
    }

    // Tags the first language of each initial letter as a section header (tag 2)
    private List<SimpleLanguageBean> markSectionHeaders(List<SimpleLanguageBean> beans) {
        // Returns a new list holding the same bean objects, whose tags are changed in place; names
        // that are empty or a single space are dropped. Example: Afrikaans, Albanian, " ", Bengali
        // gives Afrikaans(2), Albanian(1), Bengali(2).
        List<SimpleLanguageBean> tmpBeans = new ArrayList<>();
        // Holds the initial letter of the last kept bean. Starting empty means a first kept bean
        // past index 0 still differs from it and becomes a header.
        String currentIndex = "";
        for (int idx = 0; idx < beans.size(); idx++) {
            SimpleLanguageBean bean = beans.get(idx);
            if (bean.getFullName().length() > 0 && !" ".equals(bean.getFullName())) {
                String firstCharOfFullName;
                if (idx == 0) {
                    firstCharOfFullName = bean.getFullName().substring(0, 1).toUpperCase();
                    bean.setTag(2);
                } else {
                    // Upper-casing lets names such as "arabic" and "Armenian" share one header.
                    firstCharOfFullName = bean.getFullName().substring(0, 1).toUpperCase();
                    if (!firstCharOfFullName.equals(currentIndex)) {
                        bean.setTag(2);
                    } else {
                        bean.setTag(1);
                        firstCharOfFullName = currentIndex;
                    }
                }

                tmpBeans.add(bean);
                currentIndex = firstCharOfFullName;
            }
        }
        return tmpBeans;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posted on every view teardown, whether the picker closed through a pick, the toolbar or
        // otherwise.
        MainAdNativeEvent event = new MainAdNativeEvent();
        EventBus.getDefault().post(event);
    }
}
