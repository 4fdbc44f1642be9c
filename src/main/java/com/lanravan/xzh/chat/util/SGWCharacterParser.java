package com.lanravan.xzh.chat.util;

import java.nio.charset.Charset;

/**
 * Turns Chinese text into pinyin initials for sorting, the index side bar and search, e.g.
 * "张三abc" gives "zsabc". The first-level characters of GB2312 (the 3755 common ones) are stored
 * in pinyin order, so the initial follows from the character's GB2312 position; other characters
 * are kept as they are.
 */
public final class SGWCharacterParser {

    private static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * Start positions (area * 100 + position) of each initial in the GB2312 first level, from 啊
     * (1601) to the end of the level (5590).
     */
    private static final int[] SECTION_START = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};

    private static final char[] INITIALS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
            'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    private SGWCharacterParser() {
    }

    /**
     * Returns the text with every first-level GB2312 character replaced by its lower-case pinyin
     * initial; null gives null.
     */
    public static String getSpelling(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(c < 0x80 ? c : getInitial(c));
        }
        return sb.toString();
    }

    private static char getInitial(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return c;
        }
        int area = (bytes[0] & 0xFF) - 0xA0;
        int pos = (bytes[1] & 0xFF) - 0xA0;
        int code = area * 100 + pos;
        for (int i = 0; i < INITIALS.length; i++) {
            if (code >= SECTION_START[i] && code < SECTION_START[i + 1]) {
                return INITIALS[i];
            }
        }
        return c;
    }
}
