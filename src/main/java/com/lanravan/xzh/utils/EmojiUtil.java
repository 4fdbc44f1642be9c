package com.lanravan.xzh.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lanravan.xzh.chat.SGWChat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji set of the chat: each emoji is a text tag such as "[微笑]" in the message body and a
 * drawable named emoji_01 ... emoji_20, looked up by name at run time (an emoji whose drawable is
 * absent is left out).
 */
public class EmojiUtil {

    /** Tag text and drawable name, in panel order. */
    private static final String[][] EMOJIS = {
            {"[微笑]", "emoji_01"}, {"[撇嘴]", "emoji_02"}, {"[色]", "emoji_03"}, {"[发呆]", "emoji_04"},
            {"[得意]", "emoji_05"}, {"[流泪]", "emoji_06"}, {"[害羞]", "emoji_07"}, {"[闭嘴]", "emoji_08"},
            {"[睡]", "emoji_09"}, {"[大哭]", "emoji_10"}, {"[尴尬]", "emoji_11"}, {"[发怒]", "emoji_12"},
            {"[调皮]", "emoji_13"}, {"[呲牙]", "emoji_14"}, {"[惊讶]", "emoji_15"}, {"[难过]", "emoji_16"},
            {"[酷]", "emoji_17"}, {"[冷汗]", "emoji_18"}, {"[抓狂]", "emoji_19"}, {"[吐]", "emoji_20"}};

    /** A tag: "[" then anything but brackets then "]". */
    static final Pattern TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

    public static class Emoji {
        private int resId;
        private String text;

        public Emoji(int resId, String text) {
            this.resId = resId;
            this.text = text;
        }

        public int getResId() {
            return resId;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * The emojis whose drawable exists, for the input panel.
     */
    public static List<Emoji> getEmojiList() {
        List<Emoji> list = new ArrayList<Emoji>();
        for (String[] emoji : EMOJIS) {
            int resId = getResId(SGWChat.getContext(), emoji[1]);
            if (resId != 0) {
                list.add(new Emoji(resId, emoji[0]));
            }
        }
        return list;
    }

    /**
     * Turns a message body into HTML for Html.fromHtml: the text is escaped, line breaks become
     * &lt;br/&gt; and each known tag becomes &lt;img src="drawable name"/&gt;.
     */
    public static String convertTag(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Matcher matcher = TAG.matcher(text);
        int last = 0;
        while (matcher.find()) {
            sb.append(escape(text.substring(last, matcher.start())));
            String name = getDrawableName(matcher.group());
            if (name != null && getResId(SGWChat.getContext(), name) != 0) {
                sb.append("<img src=\"").append(name).append("\"/>");
            } else {
                sb.append(escape(matcher.group()));
            }
            last = matcher.end();
        }
        sb.append(escape(text.substring(last)));
        return sb.toString();
    }

    /**
     * Drawable name of a tag, or null for an unknown tag.
     */
    static String getDrawableName(String tag) {
        for (String[] emoji : EMOJIS) {
            if (emoji[0].equals(tag)) {
                return emoji[1];
            }
        }
        return null;
    }

    static int getResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\r\n", "<br/>").replace("\n", "<br/>");
    }
}
