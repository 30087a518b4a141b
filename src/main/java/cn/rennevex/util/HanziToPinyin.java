package cn.rennevex.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Chinese characters to pinyin, through ICU's Han-Latin transliteration, for sorting and
 * searching contacts by the initials of their names.
 */
public class HanziToPinyin {
    private static HanziToPinyin g_Instance;

    private final Transliterator m_ToLatin;

    private HanziToPinyin() {
        m_ToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (g_Instance == null)
            g_Instance = new HanziToPinyin();
        return g_Instance;
    }

    /**
     * The sort letter of a name: the upper-case first letter of the pinyin of its first character
     * (or of the character itself when it is a Latin letter), and "#" for anything else or an
     * empty name.
     */
    public String getInitials(String name) {
        if (name == null || name.trim().isEmpty())
            return "#";
        String first = name.trim().substring(0, name.trim().offsetByCodePoints(0, 1));
        String latin = m_ToLatin.transliterate(first).trim();
        if (latin.isEmpty())
            return "#";
        char c = Character.toUpperCase(latin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
