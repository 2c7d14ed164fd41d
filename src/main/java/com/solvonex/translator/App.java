/*
 * Sets up the whole app once the process starts, then works out which analytics events to record.
 * onCreate stores the instance and registers lifecycle callbacks. It starts the clipboard service
 * unless the "settings" preference turns it off, sets up the SDKs and makes sure a user id exists.
 * It then logs the Android major version to both event trackers. Last, it reads the country from
 * the ip-api.com JSON reply and chooses a special config by the most specific
 * country/version/language key. When a country and language rule matches the device locale, it
 * logs an event.
 */
package com.solvonex.translator;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.LocaleList;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import b.a.a.a.c;

import com.a.a.c.d;
import com.bestgo.adsplugin.c.e;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.g;
import com.google.gson.Gson;
import com.solvonex.translator.lifecycle.ForegroundAdCallbacks;
import com.solvonex.translator.model.IpJson;
import com.solvonex.translator.service.ClipboardService;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.util.SystemUtils;

import java.util.Locale;

public class App extends Application {

    /**
     * Set only in onCreate, so getInstance returns null to anything that runs before the
     * Application is created.
     */
    private static App instance;

    //获取application实例
    public static synchronized App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, ahead of onCreate, so classes from secondary dex files can be
        // loaded by the code in onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        instance =  this;

        registerActivityLifecycleCallbacks(new ForegroundAdCallbacks());

        SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A missing preference counts as true, so on a fresh install the clipboard service is
        // started.
        boolean isStartService = sp.getBoolean("enable_clipboard_service", true);
        if(isStartService) {
            Intent server = new Intent(this, ClipboardService.class);
            e.a(this, server);
        }

        initFacebookSdk();
        c.a(new c.a_2(this).a(new Crashlytics()).a());

        com.a.a.a_2.a().a(this);

        // An id is set only when none is stored: the value passed to the callback, lowercased, or
        // a random 32-character string if that value is empty, which includes a failed fetch.
        if(TextUtils.isEmpty(AppSettings.getUserSingleId())) {
            FirebaseEventTracker.getInstance(this).fetchRemoteConfig(new FirebaseEventTracker.ValueCallback() {
                @Override
                public void onResult(String value) {
                    if(TextUtils.isEmpty(value)) {
                        AppSettings.setUserSingleId(SystemUtils.randomString(32));
                    } else {
                        AppSettings.setUserSingleId(value.toLowerCase());
                    }
                }
            });
        }

        com.bestgo.adsplugin.ads.a_2.h = FirebaseEventTracker.getInstance(getApplicationContext());
        com.bestgo.adsplugin.ads.a_2.a(getApplicationContext()).a("");

        //打点维度_系统_[系统主版本号]
        String version = Build.VERSION.RELEASE;
        int versionCode = 0;

        // Keeps the part before the first dot as the major version, e.g. "8.1.0" becomes "8",
        // giving events "维度_系统_8" and "weidu_xitong_8". A release with no dot, such as "9", is
        // used whole.
        String versionMin = version;
        if(version.contains(".")) {
            versionMin =  version.substring(0, version.indexOf(".", 0));
        }

        if(!TextUtils.isEmpty(versionMin)) {
            versionCode = Integer.parseInt(versionMin);
            FirebaseEventTracker.getInstance(this).a("维度_系统_" + versionCode, version);
            FacebookEventTracker.getInstance(this).a("weidu_xitong_" + versionCode, version);
            // An extra "5 and above" event is logged on each tracker, so version 8 gives four
            // events in total.
            if(versionCode >= 5) {
                FirebaseEventTracker.getInstance(this).a("维度_系统_5及以上", version);
                FacebookEventTracker.getInstance(this).a("weidu_xitong_5_above", version);
            }
        }

        // The reply is parsed as IpJson, and the country it gives drives both the special-config
        // choice and the rule matching below.
        com.a.a.a_2.a("http://ip-api.com/json").execute(new d() {
            @Override
            public void c(com.a.a.i.e<String> response) {
                String content = response.d();
                if(TextUtils.isEmpty(content)) {
                    return;
                }

                // Any exception from parsing or rule matching is reported to Crashlytics and not
                // thrown, so a bad reply leaves the stored country and config as they were before
                // it.
                try {
                    Gson gson = new Gson();
                    IpJson json = gson.fromJson(content, IpJson.class);
                    if(json != null) {
                        String countryName = json.getCountry();
                        AppSettings.setUserCountry(countryName);
                        storeCountryPreference(countryName);

                        //按国家/语言规则匹配后打点
                        String languageRuleConfig = com.bestgo.adsplugin.ads.a_2.a(instance).a("country_language", "");
                        // Type 0 tags rules read from "country_language" and type 1 tags those
                        // from "country_language_7". The type chooses which event matchCountryRule
                        // logs.
                        parseLanguageRules(countryName, languageRuleConfig, 0);

                        String languageRuleConfigHigh7 = com.bestgo.adsplugin.ads.a_2.a(instance).a("country_language_7", "");
                        parseLanguageRules(countryName, languageRuleConfigHigh7, 1);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    private void storeCountryPreference(String country) {
        String version = Build.VERSION.RELEASE;
        if(version.contains(".")) {
            version = version.substring(0, version.indexOf(".", 0));
        }
        String lang = Locale.getDefault().getLanguage();

        // Candidate keys run from most to least specific. For country "Brazil", version "10" and
        // language "pt", the order is "Brazil_10_pt", "Brazil_10", "Brazil_pt", "10_pt", "Brazil",
        // "10", "pt".
        String[] countryConfig = new String[] {
                country + "_" + version + "_" + lang,
                country + "_" + version,
                country + "_" + lang,
                version + "_" + lang,
                country,
                version,
                lang
        };

        // The first key with a non-empty value wins and the loop stops. Each empty lookup before
        // it writes "", so if no key matches, the special config ends up cleared.
        for(int i = 0; i < countryConfig.length; i ++) {
            String config = com.bestgo.adsplugin.ads.a_2.a(this).a(countryConfig[i], "");
            if(!"".equals(config)) {
                AppSettings.setSpecialConfig(config);
                break;
            } else {
                AppSettings.setSpecialConfig("");
            }
        }
    }

    /**
     * Expects rules joined by "|", each shaped like "Brazil:pt-br,en-us". An empty or null config
     * does nothing, and text without "|" is treated as one rule.
     */
    private void parseLanguageRules(String country, String languageRuleConfig, int type) {
        if(!TextUtils.isEmpty(languageRuleConfig)) {
            if (languageRuleConfig.contains("|")) {
                String[] countryLang = languageRuleConfig.split("\\|");
                for(String configItem : countryLang) {
                       matchCountryRule(country, configItem, type);
                }
            } else {
                matchCountryRule(country, languageRuleConfig, type);
            }
        }
    }

    private void matchCountryRule(String country, String ruleStr, int type) {
        if(ruleStr.contains(":")) {
            String[] config = ruleStr.split("\\:");
            // A rule needs exactly one colon with text on both sides. "Brazil:" splits to one
            // element because split drops trailing empty strings, so it is skipped.
            if(config.length  == 2) {
                String countryRuleSource =config[0];
                String langRuleSource = config[1];

                if(!TextUtils.isEmpty(countryRuleSource) && countryRuleSource.equalsIgnoreCase(country)) {
                    //匹配上国家
                    Locale deviceLocale;
                    int osVersion = Build.VERSION.SDK_INT;
                    // From API 24 the first entry of the user's locale list is used; older
                    // versions fall back to the default Locale.
                    if (osVersion >= Build.VERSION_CODES.N) {
                        deviceLocale = LocaleList.getDefault().get(0);
                    } else {
                        deviceLocale = Locale.getDefault();
                    }

                    // Builds a tag like "pt-br" from a pt_BR locale, which is compared
                    // case-insensitively with each comma-separated entry of the rule.
                    String cString = deviceLocale.getLanguage() + "-" + deviceLocale.getCountry().toLowerCase();

                    if(!TextUtils.isEmpty(cString) && !TextUtils.isEmpty(langRuleSource)) {
                        String[] languages = langRuleSource.split(",");
                        for(String language : languages) {
                            // Every matching entry logs one event, so a language listed twice logs
                            // twice. A type other than 0 or 1 logs nothing.
                            if(cString.equalsIgnoreCase(language)) {
                                //匹配上语言
                                if(type == 1) {
                                    FirebaseEventTracker.getInstance(instance).a("维度_高7日价值", country, cString);
                                } else if(type == 0) {
                                    FirebaseEventTracker.getInstance(instance).a("维度_高广告展示率_高留存", country, cString);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void initFacebookSdk() {
        com.facebook.i.a(getApplicationContext());
        g.a(this);
    }
}
