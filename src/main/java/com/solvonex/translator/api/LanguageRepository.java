/*
 * Loads a table of language entries from an XML asset once, at construction, and answers lookups
 * over it. The code treats a field holding a single space as absent, so most methods prefer the
 * mshort or mvoice value and fall back to gshort or gvoice. The list builders turn entries into
 * SimpleLanguageBean pairs of code and display name, and they resolve each name through a string
 * resource named by the entry's key. They then drop repeated names and sort. If loading fails the
 * table stays null, and every lookup over it returns its empty result: false, null, an empty list,
 * "" or "Auto detect".
 */
package com.solvonex.translator.api;

import android.content.Context;
import android.util.Xml;

import com.solvonex.translator.model.LanguageBean;
import com.solvonex.translator.model.SimpleLanguageBean;
import com.solvonex.translator.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanguageRepository {
    /**
     * Null until the constructor's parse succeeds; otherwise holds the entries that passed
     * filterEmptyLanguages, in file order.
     */
    private List<LanguageBean> languages;
    private Context context;

    /**
     * Parsing runs on the calling thread. Any exception, including IOException and
     * XmlPullParserException, is printed and swallowed, which leaves languages null. The stream is
     * handed to IoUtils.close in finally on every path.
     */
    public LanguageRepository(Context context) {
        this.context = context;
        InputStream in = null;
        try {
            in = context.getAssets().open("languages-en.xml");
            languages = parseLanguages(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(in);
        }
    }


    /**
     * Walks the pull parser's events. START_DOCUMENT creates the list, each language start tag
     * opens a new bean, the recognised child tags fill its fields, and the language end tag
     * appends it. Child tags seen while no bean is open are read but dropped, and unknown tags are
     * ignored. The result goes through filterEmptyLanguages, so it is never null.
     */
    public List<LanguageBean> parseLanguages(InputStream in) throws IOException,
            XmlPullParserException {
        List<LanguageBean> languages = null;
        XmlPullParser parser = Xml.newPullParser();

        parser.setInput(in, "UTF-8");


        int eventType = parser.getEventType();
        LanguageBean bean = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    languages = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("language")) {
                        bean = new LanguageBean();
                        break;
                    } else if (parser.getName().equals("display")) {
                        // Steps onto the element's text event so that getText returns its content.
                        // The next() at the bottom of the loop then moves past that text, so each
                        // field tag consumes its text inside this branch.
                        eventType = parser.next(); // 获取标签中间的文本
                        if (null != bean) {
                            bean.setDisplay(parser.getText());
                        }
                    } else if (parser.getName().equals("key")) {
                        eventType = parser.next();
                        if (null != bean) {
                            bean.setKey(parser.getText());
                        }
                    } else if (parser.getName().equals("mshort")) {
                        eventType = parser.next();
                        if (null != bean) {
                            bean.setMshort(parser.getText());
                        }
                    } else if (parser.getName().equals("dislanguage")) {
                        eventType = parser.next();
                        if (null != bean) {
                            bean.setDislanguage(parser.getText());
                        }
                    } else if (parser.getName().equals("mvoice")) {
                        eventType = parser.next();
                        if (null != bean) {
                            bean.setMvoice(parser.getText());
                        }
                    } else if (parser.getName().equals("gshort")) {
                        eventType = parser.next();
                        if (null != bean) {
                            bean.setGshort(parser.getText());
                        }
                    } else if (parser.getName().equals("gvoice")) {
                        eventType = parser.next();
                        if (null != bean) {
                            bean.setGvoice(parser.getText());
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // Adds one bean per closing language tag, then clears the reference so that
                    // stray child tags after it cannot write into the added entry.
                    if (parser.getName().equals("language")) {
                        if (null != languages) {
                            languages.add(bean);
                        }
                        bean = null;
                    }
                    break;
                default:
                    break;
            }

            eventType = parser.next();


        }
        return filterEmptyLanguages(languages);
    }

    /**
     * Keeps an entry unless all four of mshort, mvoice, gshort and gvoice are a single space; one
     * real value anywhere is enough, so an entry with only gvoice set survives. Returns a fresh
     * list, which is empty for null or empty input.
     */
    private List<LanguageBean> filterEmptyLanguages(List<LanguageBean> languages) {
        List<LanguageBean> languageBeens = new ArrayList<>();
        if (languages != null && languages.size() > 0) {
            for (LanguageBean bean : languages) {
                if (!(" ".equals(bean.getMshort()) &&
                        " ".equals(bean.getMvoice()) &&
                        " ".equals(bean.getGshort()) &&
                        " ".equals(bean.getGvoice()))) {
                    languageBeens.add(bean);
                }
            }
            return languageBeens;
        } else {
            return languageBeens;
        }
    }


    /**
     * Exact, case-sensitive match against each entry's gshort; false when nothing matches or the
     * table never loaded. hasMicrosoftCode does the same on mshort.
     */
    public boolean hasGoogleCode(String gshort) {
        if (languages != null) {
            for (LanguageBean bean : languages) {
                if (bean.getGshort().equals(gshort)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasMicrosoftCode(String mshort) {
        if (languages != null) {
            for (LanguageBean bean : languages) {
                if (bean.getMshort().equals(mshort)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first entry whose key is "en_", or null. findSpanish and findChinese do the same
     * with "es_" and "zh_".
     */
    public LanguageBean findEnglish() {
        if (languages != null) {
            for (LanguageBean bean : languages) {
                if ("en_".equals(bean.getKey())) {
                    return bean;
                }
            }
        }
        return null;
    }
    public LanguageBean findSpanish(){
        if (languages != null) {
            for (LanguageBean bean : languages) {
                if ("es_".equals(bean.getKey())) {
                    return bean;
                }
            }
        }
        return null;
    }

    public LanguageBean findChinese() {
        if (languages != null) {
            for (LanguageBean bean : languages) {
                if ("zh_".equals(bean.getKey())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * 根据key获取对应的语言
     */
    public LanguageBean findByKey(String key) {
        // The loop does not stop at a match, so with duplicate keys the last matching entry is
        // returned; null when none match.
        LanguageBean found = null;
        if (languages != null) {
            for (LanguageBean bean : languages) {
                if (bean.getKey().equals(key)) {
                    found = bean;
                }
            }
        }
        return found;
    }

    /**
     * Each entry contributes mshort when it is set, otherwise gshort, and nothing when both are a
     * single space. Names come from getLanguageName, then removeDuplicates keeps the first entry
     * per display name and sorts the list.
     */
    public List<SimpleLanguageBean> getTextLanguages() {
        List<SimpleLanguageBean> langs = new ArrayList<>();
        if (languages != null) {
            for (LanguageBean bean : languages) {
                if (!" ".equals(bean.getMshort())) {
                    SimpleLanguageBean simpleLanguageBean = new SimpleLanguageBean();
                    simpleLanguageBean.setShorthand(bean.getMshort());
                    simpleLanguageBean.setFullName(getLanguageName(bean));
                    langs.add(simpleLanguageBean);
                } else {
                    if (!" ".equals(bean.getGshort())) {
                        SimpleLanguageBean simpleLanguageBean = new SimpleLanguageBean();
                        simpleLanguageBean.setShorthand(bean.getGshort());
                        simpleLanguageBean.setFullName(getLanguageName(bean));
                        langs.add(simpleLanguageBean);
                    }
                }
            }
        }
        return removeDuplicates(langs);
    }

    /**
     * Looks up the string resource whose name equals the entry's key in the app package. A key
     * with no such resource gives identifier 0, which getString rejects with
     * Resources.NotFoundException.
     */
    private String getLanguageName(LanguageBean lb) {
        return context.getResources().getString(context.getResources()
                .getIdentifier(lb.getKey(), "string", context.getPackageName()));
    }

    /**
     * Engine types 0, 2 and 3 search the text list and type 1 the voice list; any other value, or
     * a shorthand that matches nothing, yields "Auto detect". For example, getFullName(1, v) looks
     * v up among voice shorthands, not text codes. Each call rebuilds and sorts the whole list.
     */
    public String getFullName(int engineType, String shorthand) {
        List<SimpleLanguageBean> langs = null;
        if (engineType == 0 || engineType == 2 || engineType == 3) {
            langs = getTextLanguages();
        } else if (engineType == 1) {
            langs = getVoiceLanguages();
        }
        String answer = "Auto detect";
        if (langs != null) {
            for (SimpleLanguageBean bean : langs) {
                if (bean.getShorthand().equals(shorthand)) {
                    answer = bean.getFullName();
                    break;
                }
            }
        }
        return answer;
    }

    /**
     * Entries without mshort are matched on gshort and answer with gvoice. Entries with mshort are
     * matched only on mshort and answer with mvoice, falling back to gvoice. A matching entry with
     * no voice does not end the search, and "" means no voice was found.
     */
    public String getVoiceForCode(String code) {
        if (languages != null && languages.size() > 0)
            for (LanguageBean bean : languages) {
                if (" ".equals(bean.getMshort())) {
                    if (bean.getGshort().equals(code)) {
                        if (!" ".equals(bean.getGvoice()))
                            return bean.getGvoice();
                    }
                } else if (bean.getMshort().equals(code)) {
                    if (!" ".equals(bean.getMvoice())) {
                        return bean.getMvoice();
                    } else if (!" ".equals(bean.getGvoice())) {
                        return bean.getGvoice();
                    }
                }
            }

        return "";
    }

    /**
     * Matches only against mvoice, ignoring case; voice must be non-null because it is the
     * receiver of equalsIgnoreCase. Returns that entry's mshort, else its gshort, else keeps
     * scanning, and returns "" when nothing fits.
     */
    public String getCodeForVoice(String voice) {
        if (languages != null && languages.size() > 0) {
            for (LanguageBean bean : languages) {
                if (voice.equalsIgnoreCase(bean.getMvoice())) {
                    if (!" ".equals(bean.getMshort())) {
                        return bean.getMshort();
                    } else if (!" ".equals(bean.getGshort())) {
                        return bean.getGshort();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Modifies langs in place and keeps the first occurrence of each full name. The inner loop
     * walks backward from the end, so removing index c never shifts an entry it has yet to check.
     * For full names A, B, A, C, A, the pass with j = 0 removes indexes 4 and 2, leaving A, B, C.
     * An empty list skips the loop because size - 1 is -1.
     */
    private List<SimpleLanguageBean> removeDuplicates(List<SimpleLanguageBean> langs) {

        //遍历集合,用item元素与其后面的元素进行对比，如果后面的有与之相等的，那么执行remove操作
        for (int j = 0; j < langs.size() - 1; j++) {

            for (int c = langs.size() - 1; c > j; c--) {
                if (langs.get(c).getFullName().equals(langs.get(j).getFullName())) {
                    langs.remove(c);
                }
            }

        }

        return sortLanguages(langs);
    }

    /**
     * Sorts in place by SimpleLanguageBean's natural ordering and returns the same list object.
     */
    private List<SimpleLanguageBean> sortLanguages(List<SimpleLanguageBean> langs) {
        Collections.sort(langs);
        return langs;
    }

    /**
     * Same steps as getTextLanguages but over voice fields: mvoice when set, otherwise gvoice.
     */
    public List<SimpleLanguageBean> getVoiceLanguages() {
        List<SimpleLanguageBean> langs = new ArrayList<>();
        if (languages != null && languages.size() > 0) {
            for (LanguageBean bean : languages) {
                if (!" ".equals(bean.getMvoice())) {
                    SimpleLanguageBean simpleLanguageBean = new SimpleLanguageBean();
                    simpleLanguageBean.setShorthand(bean.getMvoice());
                    simpleLanguageBean.setFullName(getLanguageName(bean));
                    langs.add(simpleLanguageBean);
                } else {
                    if (!" ".equals(bean.getGvoice())) {
                        SimpleLanguageBean simpleLanguageBean = new SimpleLanguageBean();
                        simpleLanguageBean.setShorthand(bean.getGvoice());
                        simpleLanguageBean.setFullName(getLanguageName(bean));
                        langs.add(simpleLanguageBean);
                    }
                }
            }
        }
        return removeDuplicates(langs);
    }

    /**
     * Lists only entries with an mvoice. There is no gvoice fallback, so entries with only gvoice
     * are left out.
     */
    public List<SimpleLanguageBean> getMvoiceLanguages() {
        List<SimpleLanguageBean> langs = new ArrayList<>();
        if (languages != null && languages.size() > 0) {
            for (LanguageBean bean : languages) {
                if (!" ".equals(bean.getMvoice())) {
                    SimpleLanguageBean simpleLanguageBean = new SimpleLanguageBean();
                    simpleLanguageBean.setShorthand(bean.getMvoice());
                    simpleLanguageBean.setFullName(getLanguageName(bean));
                    langs.add(simpleLanguageBean);
                }
            }
        }
        return removeDuplicates(langs);
    }
}
