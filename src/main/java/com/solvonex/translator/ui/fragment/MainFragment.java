/*
 * Main translation tab: shows the current source and target language pair, lets the user swap or
 * pick them, toggles offline mode, and launches text, voice or camera translation. The selected
 * pair lives in slot 0 of HistoryDao's chosen-language table, under "origin" and "target". Every
 * change (swap, list result, event) writes that slot, and onResume reads it back into the labels
 * and the four name and shorthand fields. The fragment registers on the EventBus in onCreate and
 * unregisters in onDestroy. The offline switch shows a short progress animation whose listener
 * callbacks are this fragment itself.
 */
package com.solvonex.translator.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.Wrapper;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.dictionary.DictionaryManager;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.model.LanguageBean;
import com.solvonex.translator.model.MainAdNativeEvent;
import com.solvonex.translator.model.SimpleLanguageBean;
import com.solvonex.translator.picturetranslate.CameraActivity;
import com.solvonex.translator.ui.activity.AboutExtractTranslateActivity;
import com.solvonex.translator.ui.activity.OfflineActivity;
import com.solvonex.translator.ui.activity.SelectLanguageActivity;
import com.solvonex.translator.ui.activity.TextTranslateActivity;
import com.solvonex.translator.ui.activity.VoiceTranslateActivity;
import com.solvonex.translator.util.AdsHelper;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.view.DonutProgress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for Main tab
 */

public class MainFragment extends Fragment implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener {
    /**
     * Kept apart from the request codes 0 to 3 that openSelectLanguage can use, so
     * onActivityResult can tell the offline result from a language-list result.
     */
    private static final int REQUEST_OFFLINE_CODE = 110;

    /**
     * Set only when the host context implements OpenDrawerListener, and cleared again in onDetach.
     */
    protected OpenDrawerListener drawerListener;

    private TextView fromLanguageText;
    private TextView toLanguageText;
    private ImageView exchangeButton;
    private ImageView offlineIcon;
    private TextView textTranslateButton;
    private LinearLayout voiceTranslateButton;
    private LinearLayout pictureTranslateButton;
    private DonutProgress loadingProgress;
    private TextView offlineText;
    private LinearLayout offLineLayout;
    /**
     * Non-null only while the offline progress animation exists: created in onActivityResult,
     * nulled in onAnimationEnd or onDestroyView.
     */
    private ValueAnimator offlineAnimator;
    private LinearLayout fromLanguageLayout;
    private LinearLayout toLanguageLayout;
    /**
     * These four fields mirror slot 0 of the history table. The source shorthand may be the
     * literal "detect", and its name is then the localized detect string.
     */
    private String fromLanguageName;
    private String toLanguageName;
    private String fromShorthand;
    private String toShorthand;
    private LanguageRepository languageRepository;
    private List<SimpleLanguageBean> languageList;
    private Context context;
    private FrameLayout adsBottomLayout;
    private HistoryDao translateHistory;
    private Dialog dialog = null;
    private FragmentManager fragmentManager;

    public MainFragment() {

    }

    public static MainFragment newInstance(String title) {
        return new MainFragment();
    }

    /**
     * Keeps the context here because onCreate needs it for the repository and DAO before any view
     * exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OpenDrawerListener) {
            drawerListener = (OpenDrawerListener) context;
            Log.e("mOpenDrawerListener", "mOpenDrawerListener = " + (drawerListener == null));
        }

    }

    /**
     * Registering here is balanced by the unregister in onDestroy, not in the view callbacks. So
     * events can arrive whenever the fragment exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageRepository = new LanguageRepository(context);
        translateHistory = HistoryDao.getInstance(context);
        fragmentManager = getActivity().getSupportFragmentManager();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_main, container, false);
        return fragmentView;
    }

    /**
     * initViews runs first because it binds the labels that initLanguages fills. After that the
     * bottom banner is loaded into its container.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        adsBottomLayout = (FrameLayout) view.findViewById(R.id.fl_main_ads_bottom);
        AdsHelper.showBannerAdOrView(context, 0, 250, adsBottomLayout, null, "首页nativie", false);

    }

    /**
     * Can be called before onViewCreated, for example by a pager, so the banner reload waits until
     * adsBottomLayout has been found.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adsBottomLayout != null) {
            AdsHelper.showBannerAdOrView(context, 0, 250, adsBottomLayout, null, "首页nativie", false);
        }
    }

    /**
     * initialize views
     */
    private void initViews(View view) {

        languageList = new ArrayList<>();
        offLineLayout = (LinearLayout) view.findViewById(R.id.off_line);
        offlineIcon = (ImageView) view.findViewById(R.id.off_icon);
        loadingProgress = (DonutProgress) view.findViewById(R.id.time_loading);
        fromLanguageLayout = (LinearLayout) view.findViewById(R.id.ll_from_language);
        toLanguageLayout = (LinearLayout) view.findViewById(R.id.ll_to_language);
        fromLanguageText = (TextView) view.findViewById(R.id.tv_from_language);
        toLanguageText = (TextView) view.findViewById(R.id.tv_to_language);
        exchangeButton = (ImageView) view.findViewById(R.id.iv_exchange_from_to);
        offlineText = (TextView) view.findViewById(R.id.off_tv);
        exchangeButton.setOnClickListener(this);
        offLineLayout.setOnClickListener(this);
        fromLanguageLayout.setOnClickListener(this);
        toLanguageLayout.setOnClickListener(this);

        textTranslateButton = (TextView) view.findViewById(R.id.ll_text_translate);
        voiceTranslateButton = (LinearLayout) view.findViewById(R.id.ll_voice_translate);
        pictureTranslateButton = (LinearLayout) view.findViewById(R.id.ll_picture_translate);
        textTranslateButton.setOnClickListener(this);
        voiceTranslateButton.setOnClickListener(this);
        pictureTranslateButton.setOnClickListener(this);

        ImageView navigationIcon = (ImageView) view.findViewById(R.id.iv_navigation_icon);
        LinearLayout ll_new_user_guide = (LinearLayout) view.findViewById(R.id.ll_new_user_guide);
        ll_new_user_guide.setOnClickListener(this);
        navigationIcon.setOnClickListener(this);

        // The persisted offline flag picks the icon and text. When it is on, the dictionary file
        // is registered right away, so an enabled offline mode works from startup.
        if (AppSettings.isOffLineEnable()) {
            offlineIcon.setImageResource(R.drawable.offline_on);
            offlineText.setText(R.string.off_line_on);
            DictionaryManager.getInstance(getContext()).registerDictionaryFile();
        } else {
            offlineIcon.setImageResource(R.drawable.offline_off);
            offlineText.setText(R.string.off_line);
        }
        // Must come after the text views are bound, since it writes into them.
        initLanguages();
    }

    /**
     * On first launch it seeds the chosen-language slots 0 to 3 and records the install time. On
     * every call it then loads slot 0 into the labels and fields, so the seeded pair shows at
     * once.
     */
    private void initLanguages() {
        if (AppSettings.isFirstLaunch()) {
            AppSettings.markFirstLaunchDone();
            AppSettings.setInstallTime(Calendar.getInstance().getTimeInMillis());
            // first launch: store the default language pairs, based on the system locale
            Locale locale = Locale.getDefault();
            // The lookup key is the full locale string, such as "es_ES" or "en_US". A locale the
            // repository does not know falls through to the detect-to-Spanish default below.
            LanguageBean systemLanguage = languageRepository.findByKey(locale.toString());
            if (systemLanguage != null) {
                // Mshort may be null, in which case it counts as not Spanish. Gshort is checked
                // only when mshort did not already match.
                boolean isMshort = systemLanguage.getMshort() != null ? systemLanguage.getMshort().equals("es") : false;
                boolean isGshortI = !isMshort ? systemLanguage.getGshort().equals("es") : false;
                // Spanish system language: slot 0 becomes Spanish to English. For "en_US" the next
                // branch runs instead, and slot 0 becomes English to Spanish using English's
                // mshort.
                if (isMshort || isGshortI) {
                    // Only the target label is set here. Both labels are overwritten from slot 0
                    // just below anyway.
                    toLanguageText.setText(languageRepository.findEnglish().getDislanguage());
                    translateHistory.insertChooseLanguage(0, languageRepository.findSpanish().getMshort(), languageRepository.findEnglish().getMshort());
                } else if (!" ".equals(systemLanguage.getMshort())) {
                    toLanguageText.setText(languageRepository.findSpanish().getDislanguage());
                    translateHistory.insertChooseLanguage(0, systemLanguage.getMshort(), languageRepository.findSpanish().getMshort());
                } else if (!" ".equals(systemLanguage.getGshort())) {
                    toLanguageText.setText(languageRepository.findSpanish().getDislanguage());
                    translateHistory.insertChooseLanguage(0, systemLanguage.getGshort(), languageRepository.findSpanish().getMshort());
                } else {
                    toLanguageText.setText(languageRepository.findSpanish().getDislanguage());
                    translateHistory.insertChooseLanguage(0, "detect", languageRepository.findSpanish().getMshort());
                }
            } else {
                toLanguageText.setText(languageRepository.findSpanish().getDislanguage());
                translateHistory.insertChooseLanguage(0, "detect", languageRepository.findSpanish().getMshort());
            }
            // Slot 1 is seeded with voice codes (getMvoice), while slots 2 and 3 use short codes.
            // Slot 0 is the one this fragment reads and writes.
            translateHistory.insertChooseLanguage(1, languageRepository.findChinese().getMvoice(), languageRepository.findEnglish().getMvoice());
            translateHistory.insertChooseLanguage(2, languageRepository.findChinese().getMshort(), languageRepository.findEnglish().getMshort());
            translateHistory.insertChooseLanguage(3, "detect", languageRepository.findEnglish().getMshort());
        }
        // Shared with onResume: the stored pair is read back, and not the values just inserted, so
        // both first and later launches go through the same path.
        ContentValues values = translateHistory.getChooseLanguage(0);
        String from = values.getAsString("origin");
        String to = values.getAsString("target");

        // An empty or missing origin leaves the source label at its layout default. The shorthand
        // fields below are still assigned, possibly to null.
        if (!TextUtils.isEmpty(from)) {
            if ("detect".equals(from)) {
                fromLanguageText.setText(R.string.detect);
                fromLanguageName = getString(R.string.detect);
            } else {
                fromLanguageName = languageRepository.getFullName(0, values.getAsString("origin"));
                fromLanguageText.setText(fromLanguageName);
            }

        }
        if (!TextUtils.isEmpty(to)) {
            toLanguageName = languageRepository.getFullName(0, to);
            toLanguageText.setText(toLanguageName);
        }
        fromShorthand = values.getAsString("origin");
        toShorthand = values.getAsString("target");

    }


    /**
     * Re-reads slot 0 on every resume, so changes written while another screen was in front, or by
     * an event, show up here. It also refreshes the banner when the view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adsBottomLayout != null) {
            AdsHelper.showBannerAdOrView(context, 0, 250, adsBottomLayout, null, "首页nativie", false);
        }
        //获取选中的语言在view中显示
        ContentValues values = translateHistory.getChooseLanguage(0);
        String from = values.getAsString("origin");
        String to = values.getAsString("target");
        if (!TextUtils.isEmpty(from)) {
            if ("detect".equals(from)) {
                fromLanguageText.setText(R.string.detect);
                fromLanguageName = getString(R.string.detect);
            } else {
                fromLanguageName = languageRepository.getFullName(0, values.getAsString("origin"));
                fromLanguageText.setText(fromLanguageName);
            }
        }
        if (!TextUtils.isEmpty(to)) {
            toLanguageName = languageRepository.getFullName(0, to);
            toLanguageText.setText(toLanguageName);
        }
        fromShorthand = values.getAsString("origin");
        toShorthand = values.getAsString("target");
    }

    /**
     * Only page 0 concerns this tab. Position 0 is the source and 1 the target. The label and
     * stored slot change here, while the name and shorthand fields are refreshed on the next
     * onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseLanguageMessageEvent(ChooseLanguageEvent event) {
        if (event.getPage() == 0) {
            if (event.getPosition() == 0) {
                fromLanguageText.setText(event.getBean().getFullName());
            } else if (event.getPosition() == 1) {
                toLanguageText.setText(event.getBean().getFullName());
            }
            translateHistory.updateChooseLanguage(0, event.getPosition(), event.getBean().getShorthand());
        }

    }

    /**
     * handle click event
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Most branches first log a fixed analytics event
        // through FirebaseEventTracker.
        switch (v.getId()) {
            case R.id.iv_exchange_from_to:
                // swap from -> to
                FirebaseEventTracker.getInstance(context).logEventWithParam("主页面", "语言交换", "点击");
                swapLanguages();
                break;

            case R.id.off_line:
                // Turning offline on opens OfflineActivity for a result, and the on-state is shown
                // only after onActivityResult's animation ends. Turning it off saves the flag and
                // resets icon and text at once.
                if (!AppSettings.isOffLineEnable()) {
                    FirebaseEventTracker.getInstance(context).logEventWithParam("主页面", "离线按钮", "离线打开");
                    Intent offlineIntent = new Intent(getContext(), OfflineActivity.class);
                    startActivityForResult(offlineIntent, REQUEST_OFFLINE_CODE);
                } else {
                    FirebaseEventTracker.getInstance(context).logEventWithParam("主页面", "离线按钮", "离线关闭");
                    AppSettings.setOffLineEnable(false);
                    offlineIcon.setImageResource(R.drawable.offline_off);
                    offlineText.setText(R.string.off_line);
                }
                break;

            case R.id.ll_text_translate:
                FirebaseEventTracker.getInstance(context).logEventWithParam("主页面", "文字翻译", "点击");
                Intent textIntent = new Intent(getActivity(), TextTranslateActivity.class);
                // The text screen scales up from the button's own bounds: the origin is (0,0)
                // relative to the button, with its width and height.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(textTranslateButton, 0, 0, textTranslateButton.getWidth(), textTranslateButton.getHeight());
                startActivity(textIntent, options.toBundle());
                break;

            case R.id.ll_voice_translate:
                FirebaseEventTracker.getInstance(context).logEventWithParam("主页面", "语音翻译", "点击");
                Intent voiceIntent = new Intent(getActivity(), VoiceTranslateActivity.class);
                ActivityOptionsCompat voiceOptions = ActivityOptionsCompat.makeScaleUpAnimation(voiceTranslateButton, 0, 0, voiceTranslateButton.getWidth(), voiceTranslateButton.getHeight());
                startActivity(voiceIntent, voiceOptions.toBundle());
                break;

            case R.id.ll_picture_translate:
                // The camera screen opens only from the permission-granted callback.
                requestCameraPermission();
                break;

            case R.id.iv_navigation_icon:
                ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                break;

            case R.id.ll_new_user_guide:
                FirebaseEventTracker.getInstance(context).logEventWithParam("主页面", "引导按钮", "点击");
                Intent aboutExtractTranslateActivity = new Intent(getActivity(), AboutExtractTranslateActivity.class);
                aboutExtractTranslateActivity.putExtra("fromMain", true);
                startActivity(aboutExtractTranslateActivity);
                break;

            case R.id.ll_from_language:
                FirebaseEventTracker.getInstance(context).logEventWithParam("主页面", "源语言选择", "点击");
                // open the language list to choose the source language
                openSelectLanguage(2, fromLanguageName, toLanguageText.getText().toString());
                break;
            case R.id.ll_to_language:
                // open the language list to choose the target language
                FirebaseEventTracker.getInstance(context).logEventWithParam("主页面", "目标语言选择", "点击");
                // Page 3 maps to request code 1, the target-language result, with the source label
                // passed as notSelect.
                openSelectLanguage(3, toLanguageName, fromLanguageText.getText().toString());
                break;
            default:
                break;
        }

    }

    /**
     * swap from language and to language
     */
    private void swapLanguages() {
        // Does nothing when the source is detect, so detect never ends up as a target. Otherwise,
        // for example, es to en becomes en to es. Both labels update, and both positions of slot 0
        // are rewritten.
        if (!fromLanguageName.equals(getResources().getString(R.string.detect))) {
            String tempShorthand = new String(fromShorthand);
            // swap the shorthand codes
            fromShorthand = toShorthand;
            toShorthand = tempShorthand;

            String tempName = new String(toLanguageName);
            // swap the language names
            toLanguageName = fromLanguageName;
            fromLanguageName = tempName;
            // show selected language
            fromLanguageText.setText(fromLanguageName);
            toLanguageText.setText(toLanguageName);
            translateHistory.updateChooseLanguage(0, 0, fromShorthand);
            translateHistory.updateChooseLanguage(0, 1, toShorthand);
        }
    }

    /**
     * handle return value when calling intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // The result code is not checked. Only a non-null data intent is needed, and the request
        // code picks the branch.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == REQUEST_OFFLINE_CODE) {
                int stone = data.getIntExtra("stone", 0);
                // Only a "stone" extra of 12 starts the animation. A missing extra reads as 0, and
                // nothing happens.
                if (stone == 12) {
                    // An int animator running up to 100 over 1500 ms. Its start, update and end
                    // callbacks drive the donut progress and the final offline-on state.
                    offlineAnimator = ValueAnimator.ofInt(100);
                    offlineAnimator.addListener(this);
                    offlineAnimator.addUpdateListener(this);
                    offlineAnimator.setDuration(1500);
                    offlineAnimator.start();
                }
            }
            // Code 0 comes from openSelectLanguage page 2, the source. The list returns "name" and
            // "shorthand", which update the field, the label and slot 0, position 0.
            if (requestCode == 0) { // get language from language list
                // get name and shorthand of the language chosen in the list
                String name = data.getStringExtra("name");
                String shorthand = data.getStringExtra("shorthand");
                // show selected language
                fromShorthand = shorthand;
                fromLanguageName = name;
                fromLanguageText.setText(fromLanguageName);
                translateHistory.updateChooseLanguage(0, 0, shorthand);
            }
            // Code 1 comes from page 3, the target, and is stored in slot 0, position 1.
            if (requestCode == 1) { // get language from language list
                // get name and shorthand of the language chosen in the list
                String name = data.getStringExtra("name");
                String shorthand = data.getStringExtra("shorthand");
                // show selected language
                toLanguageName = name;
                toLanguageText.setText(toLanguageName);
                toShorthand = shorthand;
                translateHistory.updateChooseLanguage(0, 1, shorthand);

            }
        }

    }

    /**
     * progress animation shown after the offline package is downloaded.
     **/
    @Override
    public void onAnimationStart(Animator animator) {
        try {
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.setMax(100);
            loadingProgress.setProgress(0.0f);
            offlineIcon.setVisibility(View.GONE);
            DictionaryManager.getInstance(getContext()).registerDictionaryFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        try {
            loadingProgress.setVisibility(View.GONE);
            offlineIcon.setVisibility(View.VISIBLE);
            offlineIcon.setImageResource(R.drawable.offline_on);
            offlineText.setText(R.string.off_line_on);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (offlineAnimator != null) {
            offlineAnimator = null;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        try {
            // The value is an Integer because the animator was built with ofInt. Each frame moves
            // the donut to that percentage.
            int current = (Integer) valueAnimator.getAnimatedValue();
            loadingProgress.setProgress(current);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Any MainAdNativeEvent reloads the bottom container through showBannerAd with a size argument
     * of 80 and an empty label. Exceptions are printed and not rethrown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainAdNativeEvent(MainAdNativeEvent event) {
        try {
            AdsHelper.showBannerAd(context, 0, 80, adsBottomLayout, null, "", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * release the drawer listener
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference taken in onAttach.
        if (drawerListener != null) {
            drawerListener = null;
        }
    }

    /**
     * dismiss the dialog and stop the animation
     */
    @Override
    public void onDestroyView() {
        // The dialog field is dismissed only if something has shown it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        super.onDestroyView();
        try {
            // Listeners are removed before cancel(). Cancelling still ends the animation, and an
            // attached listener would then run onAnimationEnd against destroyed views and switch
            // the offline display on.
            if (offlineAnimator != null) {
                offlineAnimator.removeAllUpdateListeners();
                offlineAnimator.removeAllListeners();
                offlineAnimator.cancel();
                offlineAnimator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregister from the event bus, which onCreate registered on
     */
    @Override
    public void onDestroy() {
        // Balances the register in onCreate. After this, no subscriber method of this fragment
        // runs.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * select language base on page order
     */
    private void openSelectLanguage(int fragmentPage, String oldName, String notSelect) {
        Intent selectLanguageIntent = new Intent(getActivity(), SelectLanguageActivity.class);
        selectLanguageIntent.putExtra("type", fragmentPage);
        selectLanguageIntent.putExtra("oldName", oldName);
        selectLanguageIntent.putExtra("notSelect", notSelect);
        switch (fragmentPage) {
            case 0:
                startActivityForResult(selectLanguageIntent, 2);
                break;
            case 1:
                startActivityForResult(selectLanguageIntent, 3);
                break;
            case 2:
                startActivityForResult(selectLanguageIntent, 0);
                break;
            case 3:
                startActivityForResult(selectLanguageIntent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the grant results to Permissions4M so it can call the listener set in
        // requestCameraPermission. Without this, permissionGranted would never run.
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Asks for CAMERA under request code 5 through Permissions4M with requestForce(false). Only a
     * grant opens CameraActivity, while a denial or rationale callback just logs.
     */
    private void requestCameraPermission() {
        Permissions4M.get(this)
                .requestForce(false)
                .requestPermissions(Manifest.permission.CAMERA)
                .requestCodes(5)
                .requestListener(new Wrapper.PermissionRequestListener() {
                    @Override
                    public void permissionGranted(int requestCode) {
                        switch (requestCode) {
                            case 5:
                                Log.e("TAG", "权限授权成功: CAMERA ");
                                Intent cameraIntent = new Intent(context, CameraActivity.class);
                                startActivity(cameraIntent);
                                break;

                            default:
                                break;
                        }

                    }

                    @Override
                    public void permissionDenied(int requestCode) {
                        switch (requestCode) {
                            case 5:
                                Log.e("TAG", "权限授权失败: CAMERA ");
                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void permissionRationale(int requestCode) {
                        switch (requestCode) {
                            case 5:
                                Log.e("TAG", "请开启权限: CAMERA ");
                                break;

                            default:
                                break;
                        }
                    }


                })
                .request();
    }

    /**
     * Has no methods. onAttach only checks whether the host implements it before keeping a
     * reference.
     */
    public interface OpenDrawerListener {

    }
}
