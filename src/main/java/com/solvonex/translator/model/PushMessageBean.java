/*
 * A flat bag of string fields with matching getters and setters, filled from JSON by field name
 * and carried in intents through a Parcel in one fixed field order. Because every value is a
 * String, numbers and flags arrive as text that whoever reads them must parse, and an absent JSON
 * key leaves null. The Parcel constructor and writeToParcel must list the same fields in the same
 * order, because a Parcel carries no names, only the sequence of values.
 */
package com.solvonex.translator.model;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A pushed or pulled message, or a word handed between screens: all values are strings. Gson reads it with
 * the field names as JSON keys; it travels in intents as a Parcelable.
 */
public class PushMessageBean implements Parcelable {
    /**
     * Field names double as the JSON keys, so renaming a field, underscored ones included, makes
     * Gson leave it null when the old key arrives.
     */
    private String type;
    private String words_ori;
    private String words_trans;
    private String fullAdReadyCtrl;
    private String action;
    private String country;
    private String news_title;
    private String news_image;
    private String time;
    private String url;
    private String language;
    private String message_id;
    private String channelName;
    private String verson_ctrl;
    private String language_ctrl;
    private String full_ctrl;
    private String time_ctrl;
    private String sentence_mode;
    private String window_ctrl;
    private String allSentences;
    private String messageTitle;
    private String showAdDelayTime;
    private String installDelayHour;
    private String notifyImageUrl;
    private String ivNotifyTitle;
    private String ivNofityContent;
    private String foregroundIsAccept;
    private String user_country;
    private String os_ctrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWords_ori() {
        return words_ori;
    }

    public void setWords_ori(String words_ori) {
        this.words_ori = words_ori;
    }

    public String getWords_trans() {
        return words_trans;
    }

    public void setWords_trans(String words_trans) {
        this.words_trans = words_trans;
    }

    public String getFullAdReadyCtrl() {
        return fullAdReadyCtrl;
    }

    public void setFullAdReadyCtrl(String fullAdReadyCtrl) {
        this.fullAdReadyCtrl = fullAdReadyCtrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public String getNews_image() {
        return news_image;
    }

    public void setNews_image(String news_image) {
        this.news_image = news_image;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setVerson_ctrl(String verson_ctrl) {
        this.verson_ctrl = verson_ctrl;
    }

    public void setLanguage_ctrl(String language_ctrl) {
        this.language_ctrl = language_ctrl;
    }

    public void setFull_ctrl(String full_ctrl) {
        this.full_ctrl = full_ctrl;
    }

    public void setTime_ctrl(String time_ctrl) {
        this.time_ctrl = time_ctrl;
    }

    public String getSentence_mode() {
        return sentence_mode;
    }

    public void setSentence_mode(String sentence_mode) {
        this.sentence_mode = sentence_mode;
    }

    public String getWindow_ctrl() {
        return window_ctrl;
    }

    public void setWindow_ctrl(String window_ctrl) {
        this.window_ctrl = window_ctrl;
    }

    public String getAllSentences() {
        return allSentences;
    }

    public void setAllSentences(String allSentences) {
        this.allSentences = allSentences;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getShowAdDelayTime() {
        return showAdDelayTime;
    }

    public void setShowAdDelayTime(String showAdDelayTime) {
        this.showAdDelayTime = showAdDelayTime;
    }

    public String getInstallDelayHour() {
        return installDelayHour;
    }

    public void setInstallDelayHour(String installDelayHour) {
        this.installDelayHour = installDelayHour;
    }

    public String getNotifyImageUrl() {
        return notifyImageUrl;
    }

    public void setNotifyImageUrl(String notifyImageUrl) {
        this.notifyImageUrl = notifyImageUrl;
    }

    public String getIvNotifyTitle() {
        return ivNotifyTitle;
    }

    public void setIvNotifyTitle(String ivNotifyTitle) {
        this.ivNotifyTitle = ivNotifyTitle;
    }

    public String getIvNofityContent() {
        return ivNofityContent;
    }

    public void setIvNofityContent(String ivNofityContent) {
        this.ivNofityContent = ivNofityContent;
    }

    public String getForegroundIsAccept() {
        return foregroundIsAccept;
    }

    public void setForegroundIsAccept(String foregroundIsAccept) {
        this.foregroundIsAccept = foregroundIsAccept;
    }

    public void setUser_country(String user_country) {
        this.user_country = user_country;
    }

    public void setOs_ctrl(String os_ctrl) {
        this.os_ctrl = os_ctrl;
    }

    /**
     * Gson uses this no-argument constructor when one is present; every field starts null.
     */
    public PushMessageBean() {
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them, type first and os_ctrl
     * last; reading one field out of place shifts every later value into the wrong field without
     * raising any error.
     */
    protected PushMessageBean(Parcel in) {
        type = in.readString();
        words_ori = in.readString();
        words_trans = in.readString();
        fullAdReadyCtrl = in.readString();
        action = in.readString();
        country = in.readString();
        news_title = in.readString();
        news_image = in.readString();
        time = in.readString();
        url = in.readString();
        language = in.readString();
        message_id = in.readString();
        channelName = in.readString();
        verson_ctrl = in.readString();
        language_ctrl = in.readString();
        full_ctrl = in.readString();
        time_ctrl = in.readString();
        sentence_mode = in.readString();
        window_ctrl = in.readString();
        allSentences = in.readString();
        messageTitle = in.readString();
        showAdDelayTime = in.readString();
        installDelayHour = in.readString();
        notifyImageUrl = in.readString();
        ivNotifyTitle = in.readString();
        ivNofityContent = in.readString();
        foregroundIsAccept = in.readString();
        // user_country and os_ctrl come last both here and in writeToParcel, so a new field
        // belongs after them in both methods.
        user_country = in.readString();
        os_ctrl = in.readString();
    }

    /**
     * Writes all 29 fields in declaration order, which the Parcel constructor mirrors; writeString
     * accepts null, so unset fields travel as null and come back as null from readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(words_ori);
        dest.writeString(words_trans);
        dest.writeString(fullAdReadyCtrl);
        dest.writeString(action);
        dest.writeString(country);
        dest.writeString(news_title);
        dest.writeString(news_image);
        dest.writeString(time);
        dest.writeString(url);
        dest.writeString(language);
        dest.writeString(message_id);
        dest.writeString(channelName);
        dest.writeString(verson_ctrl);
        dest.writeString(language_ctrl);
        dest.writeString(full_ctrl);
        dest.writeString(time_ctrl);
        dest.writeString(sentence_mode);
        dest.writeString(window_ctrl);
        dest.writeString(allSentences);
        dest.writeString(messageTitle);
        dest.writeString(showAdDelayTime);
        dest.writeString(installDelayHour);
        dest.writeString(notifyImageUrl);
        dest.writeString(ivNotifyTitle);
        dest.writeString(ivNofityContent);
        dest.writeString(foregroundIsAccept);
        dest.writeString(user_country);
        dest.writeString(os_ctrl);
    }

    @Override
    public int describeContents() {
        // 0 because nothing here holds a file descriptor.
        return 0;
    }

    /**
     * The Parcelable machinery finds this by the exact name CREATOR; createFromParcel hands the
     * Parcel to the protected constructor, and newArray sizes the arrays that unparcelled lists
     * need.
     */
    public static final Creator<PushMessageBean> CREATOR = new Creator<PushMessageBean>() {
        @Override
        public PushMessageBean createFromParcel(Parcel in) {
            return new PushMessageBean(in);
        }

        @Override
        public PushMessageBean[] newArray(int size) {
            return new PushMessageBean[size];
        }
    };
}
