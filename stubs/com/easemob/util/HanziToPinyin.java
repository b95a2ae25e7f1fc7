// Stand-in for the EaseMob IM SDK's HanziToPinyin (Chinese characters to pinyin, through the platform's ICU).
package com.easemob.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

public class HanziToPinyin {
    private static HanziToPinyin instance;
    private Transliterator toPinyin;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** the input text */
        public String source;
        /** upper-case pinyin for Chinese characters, the text itself otherwise */
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) instance = new HanziToPinyin();
        return instance;
    }

    /** One token per Chinese character, per run of Latin letters and digits, and per other character. */
    public synchronized ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) return tokens;
        int i = 0;
        while (i < input.length()) {
            int cp = input.codePointAt(i);
            int end = i + Character.charCount(cp);
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                if (toPinyin == null) toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Upper");
                String s = input.substring(i, end);
                tokens.add(new Token(Token.PINYIN, s, toPinyin.transliterate(s)));
            } else if (cp < 128 && Character.isLetterOrDigit(cp)) {
                while (end < input.length() && input.charAt(end) < 128 && Character.isLetterOrDigit(input.charAt(end))) end++;
                String s = input.substring(i, end);
                tokens.add(new Token(Token.LATIN, s, s));
            } else {
                String s = input.substring(i, end);
                tokens.add(new Token(Token.UNKNOWN, s, s));
            }
            i = end;
        }
        return tokens;
    }
}
