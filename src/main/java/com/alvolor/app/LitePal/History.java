/*
 * Holds one stored translation as a LitePal row: the source and target language, the text before
 * and after translation, and a starred flag that marks it as a collected item. Setting a language
 * by its index also copies that language's code and name from LanguageManager's list into the
 * record, so a stored row keeps them without a second lookup.
 */
package com.alvolor.app.LitePal;

import com.alvolor.app.Manager.LanguageManager;

import org.litepal.crud.DataSupport;

public class History extends DataSupport {

    private int id;
    /**
     * Index into LanguageManager's language list; setSourceLang keeps the code and name beside it
     * in step.
     */
    private int sourceLang;
    private String sourceLangCode;
    private String sourceLangName;
    private int targetLang;
    private String targetLangCode;
    private String targetLangName;
    private String fromText;
    private String toText;
    private boolean isStarred;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSourceLang() {
        return sourceLang;
    }

    public String getSourceLangCode() {
        return sourceLangCode;
    }

    public String getSourceLangName() {
        return sourceLangName;
    }

    public int getTargetLang() {
        return targetLang;
    }

    public String getTargetLangCode() {
        return targetLangCode;
    }

    public String getTargetLangName() {
        return targetLangName;
    }

    public void setSourceLang(int sourceLang) {
        this.sourceLang = sourceLang;
        // The index must lie within LanguageManager's language list; the code and name come from
        // the same entry, so index 2 fills both from the third entry.
        this.sourceLangCode = LanguageManager.getInstance().getLanguageList().get(sourceLang).getCode();
        this.sourceLangName = LanguageManager.getInstance().getLanguageList().get(sourceLang).getName();
    }

    /**
     * Same lookup as setSourceLang, for the target side.
     */
    public void setTargetLang(int targetLang) {
        this.targetLang = targetLang;
        this.targetLangCode = LanguageManager.getInstance().getLanguageList().get(targetLang).getCode();
        this.targetLangName = LanguageManager.getInstance().getLanguageList().get(targetLang).getName();
    }

    public String getFromText() {
        return fromText;
    }

    public void setFromText(String fromText) {
        this.fromText = fromText;
    }

    public String getToText() {
        return toText;
    }

    public void setToText(String toText) {
        this.toText = toText;
    }

    public boolean isStarred() {
        return isStarred;
    }

    public void setStarred(boolean starred) {
        isStarred = starred;
    }
}
