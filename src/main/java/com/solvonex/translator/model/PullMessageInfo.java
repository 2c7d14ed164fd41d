/*
 * Holds one pushed message and a set of control values as a mutable bean with a getter and setter
 * for each field. Setters store what they are given without checks, so every String getter returns
 * null and every int getter returns 0 until its setter is called. No field depends on another, so
 * fields can be set in any order, and the class has no logic of its own.
 */
package com.solvonex.translator.model;

public class PullMessageInfo {

    /**
     * Content of the message: text fields, image references and the news and word-pair values, all
     * kept as raw strings.
     */
    private String channelName;
    private String title;
    private String text;
    private String smallImage;
    /**
     * Kept as an int, while the similarly named time below is a String, so the two cannot be
     * compared without converting one of them.
     */
    private int createTime;
    /**
     * No set of allowed values is enforced here; any int can be stored, and an unset message
     * reports 0.
     */
    private int type;
    private String action;
    private String country;
    private String newsTitle;
    private String newsImage;
    private String wordsOri;
    private String wordsTrans;
    private String time;
    /**
     * Stored as given; nothing checks that it is a well-formed address.
     */
    private String url;
    private String language;
    /**
     * An unset id reads as 0, so a caller cannot tell an unset id from a real id of 0.
     */
    private int messageId;

    /**
     * Every control value is a String, even those whose names suggest numbers or flags. Callers
     * must parse them and decide what a null, empty or non-numeric value means.
     */
    private String versionCtrl;
    private String languageCtrl;
    private String fullCtrl;
    private String timeCtrl;
    private String sentenceMode;
    private String windowCtrl;
    /**
     * Held as a single String; any splitting into separate sentences happens outside this class.
     */
    private String allSentences;
    private String fullAdReadyCtrl;
    private String messageTitle;
    /**
     * Delays are stored as text, so a caller turning them into numbers has to handle null and
     * parse failures itself.
     */
    private String showAdDelayTime;
    private String installDelayHour;
    private String notifyImageUrl; // url
    private String ivNotifyTitle;
    /**
     * The field, getter and setter all share the spelling Nofity, so callers must use
     * getIvNofityContent and setIvNofityContent as written.
     */
    private String ivNofityContent;
    private String foregroundIsAccept;
    /**
     * A separate field from country above; setting one never updates the other.
     */
    private String userCountry;
    private String osCtrl;
    private String windowAdCtrl;


    /**
     * Each accessor below reads or writes exactly one field, with no side effects, so reading
     * never changes state.
     */
    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsImage() {
        return newsImage;
    }

    public void setNewsImage(String newsImage) {
        this.newsImage = newsImage;
    }

    public String getWordsOri() {
        return wordsOri;
    }

    public void setWordsOri(String wordsOri) {
        this.wordsOri = wordsOri;
    }

    public String getWordsTrans() {
        return wordsTrans;
    }

    public void setWordsTrans(String wordsTrans) {
        this.wordsTrans = wordsTrans;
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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getVersionCtrl() {
        return versionCtrl;
    }

    public void setVersionCtrl(String versionCtrl) {
        this.versionCtrl = versionCtrl;
    }

    public String getLanguageCtrl() {
        return languageCtrl;
    }

    public void setLanguageCtrl(String languageCtrl) {
        this.languageCtrl = languageCtrl;
    }

    public String getFullCtrl() {
        return fullCtrl;
    }

    public void setFullCtrl(String fullCtrl) {
        this.fullCtrl = fullCtrl;
    }

    public String getTimeCtrl() {
        return timeCtrl;
    }

    public void setTimeCtrl(String timeCtrl) {
        this.timeCtrl = timeCtrl;
    }

    public String getSentenceMode() {
        return sentenceMode;
    }

    public void setSentenceMode(String sentenceMode) {
        this.sentenceMode = sentenceMode;
    }

    public String getWindowCtrl() {
        return windowCtrl;
    }

    public void setWindowCtrl(String windowCtrl) {
        this.windowCtrl = windowCtrl;
    }

    public String getAllSentences() {
        return allSentences;
    }

    public void setAllSentences(String allSentences) {
        this.allSentences = allSentences;
    }

    public String getFullAdReadyCtrl() {
        return fullAdReadyCtrl;
    }

    public void setFullAdReadyCtrl(String fullAdReadyCtrl) {
        this.fullAdReadyCtrl = fullAdReadyCtrl;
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

    /**
     * Returns the raw String, not a boolean, despite the is-style name.
     */
    public String getForegroundIsAccept() {
        return foregroundIsAccept;
    }

    public void setForegroundIsAccept(String foregroundIsAccept) {
        this.foregroundIsAccept = foregroundIsAccept;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getOsCtrl() {
        return osCtrl;
    }

    public void setOsCtrl(String osCtrl) {
        this.osCtrl = osCtrl;
    }

    public String getWindowAdCtrl() {
        return windowAdCtrl;
    }

    public void setWindowAdCtrl(String windowAdCtrl) {
        this.windowAdCtrl = windowAdCtrl;
    }
}
