/*
 * Shows the two stored word-pick languages and lets the user change either one. Tapping a row adds
 * ChooseLanguageFragment over the container with type 2 or 3. The choice returns as a
 * ChooseLanguageEvent over EventBus. The handler saves the chosen shorthand code to AppSettings
 * for the matching position and redraws both rows. The fragment listens only between onStart and
 * onStop, so events posted while it is stopped are not handled here.
 */
package com.solvonex.translator.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.util.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

/**
 * Word-pick settings: "your language" and "your friend's language" (the pair word pick and
 * whole-screen translation use), each chosen in ChooseLanguageFragment with type 2 or 3.
 */
public class ExtractSettingFragment extends Fragment {
    /**
     * These values are passed to the picker and compared with the event's position. An event with
     * any other position is ignored.
     */
    private static final int YOUR_LANGUAGE = 2;
    private static final int FRIEND_LANGUAGE = 3;
    private TextView yourLanguage;
    private TextView friendLanguage;
    private LanguageRepository languages;

    public static ExtractSettingFragment newInstance() {
        return new ExtractSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        languages = new LanguageRepository(getContext());
        View root = inflater.inflate(R.layout.fragment_extract_setting, container, false);
        yourLanguage = row((TextView) root.findViewById(R.id.tv_your_language), YOUR_LANGUAGE);
        friendLanguage = row((TextView) root.findViewById(R.id.tv_friend_language), FRIEND_LANGUAGE);
        showLanguages();
        return root;
    }

    /**
     * Makes the row open the picker and returns the same view, so onCreateView can keep it.
     */
    private TextView row(TextView row, final int type) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using add rather than replace keeps this fragment beneath the picker, and the
                // back stack entry lets Back close the picker.
                getFragmentManager().beginTransaction()
                        .add(R.id.extract_fragment_container, ChooseLanguageFragment.newInstance(0, type), "choose_language")
                        .addToBackStack(null).commit();
            }
        });
        return row;
    }

    private void showLanguages() {
        // With no stored code, your language falls back to the device locale's language and your
        // friend's language falls back to "en". Every name is looked up with getFullName's first
        // argument set to 0.
        yourLanguage.setText(getString(R.string.you_language) + ": " + name(AppSettings.getExtractWordYourLanguage(), languages.getFullName(0, Locale.getDefault().getLanguage())));
        friendLanguage.setText(getString(R.string.your_friend_s_language) + ": " + name(AppSettings.getExtractWordYourFriendLanguage(), languages.getFullName(0, "en")));
    }

    private String name(String code, String unset) {
        // A null or empty stored code shows the fallback name instead of a lookup.
        return TextUtils.isEmpty(code) ? unset : languages.getFullName(0, code);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseLanguage(ChooseLanguageEvent event) {
        if (event.getPosition() == YOUR_LANGUAGE) {
            AppSettings.setExtractWordYourLanguage(event.getBean().getShorthand());
        } else if (event.getPosition() == FRIEND_LANGUAGE) {
            AppSettings.setExtractWordYourFriendLanguage(event.getBean().getShorthand());
        } else {
            return;
        }
        // The field is null before onCreateView has run. In that case the setting is saved but
        // there are no rows to redraw.
        if (yourLanguage != null) {
            showLanguages();
        }
    }
}
