/*
 * Builds a fixed list of eight languages, each a code and an English name, once in the private
 * constructor, and hands it out through the synchronized getInstance. A History row stores a
 * position in this list, so the order of the adds decides which language each stored index names.
 */
package com.alvolor.app.Manager;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages the app translates between. A History row stores an index into this list.
 */
public class LanguageManager {

    private static LanguageManager sInstance = null;
    private final List<Language> mLanguageList = new ArrayList<>();

    /**
     * Order is meaning: index 0 is English, 1 Chinese and so on up to 7 Russian. Inserting or
     * reordering an entry would change the language of every stored index.
     */
    private LanguageManager() {
        mLanguageList.add(new Language("en", "English"));
        mLanguageList.add(new Language("zh", "Chinese"));
        mLanguageList.add(new Language("ja", "Japanese"));
        mLanguageList.add(new Language("ko", "Korean"));
        mLanguageList.add(new Language("fr", "French"));
        mLanguageList.add(new Language("de", "German"));
        mLanguageList.add(new Language("es", "Spanish"));
        mLanguageList.add(new Language("ru", "Russian"));
    }

    public static synchronized LanguageManager getInstance() {
        if (sInstance == null) {
            sInstance = new LanguageManager();
        }
        return sInstance;
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes it for every user of
     * the singleton.
     */
    public List<Language> getLanguageList() {
        return mLanguageList;
    }

    public static class Language {
        private final String code;
        private final String name;

        public Language(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
