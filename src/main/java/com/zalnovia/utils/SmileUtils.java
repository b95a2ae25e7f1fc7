package com.zalnovia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Emoticons: each field is named by its image (a drawable of that name) and holds the text key sent in messages.
 * Callers read the fields by reflection, so names and keys must stay as they are.
 */
public class SmileUtils {
    public static final String ee_1 = "[微笑]";
    public static final String ee_2 = "[大笑]";
    public static final String ee_3 = "[调皮]";
    public static final String ee_4 = "[惊讶]";
    public static final String ee_5 = "[害羞]";
    public static final String ee_6 = "[色]";
    public static final String ee_7 = "[得意]";
    public static final String ee_8 = "[发呆]";
    public static final String ee_9 = "[流泪]";
    public static final String ee_10 = "[大哭]";
    public static final String ee_11 = "[发怒]";
    public static final String ee_12 = "[尴尬]";
    public static final String ee_13 = "[酷]";
    public static final String ee_14 = "[冷汗]";
    public static final String ee_15 = "[抓狂]";
    public static final String ee_16 = "[吐]";
    public static final String ee_17 = "[偷笑]";
    public static final String ee_18 = "[可爱]";
    public static final String ee_19 = "[白眼]";
    public static final String ee_20 = "[傲慢]";
    public static final String ee_21 = "[困]";
    public static final String ee_22 = "[惊恐]";
    public static final String ee_23 = "[憨笑]";
    public static final String ee_24 = "[悠闲]";
    public static final String ee_25 = "[奋斗]";
    public static final String ee_26 = "[咒骂]";
    public static final String ee_27 = "[疑问]";
    public static final String ee_28 = "[嘘]";
    public static final String ee_29 = "[晕]";
    public static final String ee_30 = "[衰]";
    public static final String ee_31 = "[再见]";
    public static final String ee_32 = "[擦汗]";
    public static final String ee_33 = "[鼓掌]";
    public static final String ee_34 = "[坏笑]";
    public static final String ee_35 = "[亲亲]";

    /** text key → image name, in field order. */
    public static final Map<String, String> KEYS = new LinkedHashMap<String, String>();

    static {
        for (int i = 1; i <= 35; i++) {
            try {
                KEYS.put((String) SmileUtils.class.getField("ee_" + i).get(null), "ee_" + i);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The image names of the first count emoticons. */
    public static List<String> getExpressionRes(int count) {
        List<String> list = new ArrayList<String>();
        for (String file : KEYS.values()) {
            if (list.size() >= count) break;
            list.add(file);
        }
        return list;
    }

    public static boolean containsKey(String key) {
        return KEYS.containsKey(key);
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return getSmiledText(context, text == null ? "" : text.toString(), 0);
    }

    /** The text with every emoticon key shown as its image, sized to textSize (the image's own size when 0). */
    public static Spannable getSmiledText(Context context, String text, float textSize) {
        SpannableStringBuilder s = new SpannableStringBuilder(text == null ? "" : text);
        String str = s.toString();
        int from = 0;
        while ((from = str.indexOf('[', from)) >= 0) {
            int end = str.indexOf(']', from);
            if (end < 0) break;
            String key = str.substring(from, end + 1);
            String file = KEYS.get(key);
            if (file != null) {
                ImageSpan span = span(context, file, textSize);
                if (span != null) s.setSpan(span, from, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = end + 1;
            } else {
                from++;
            }
        }
        return s;
    }

    /** The emoticon of an image name as its key, shown as the image. */
    public static CharSequence replace(Context context, String filename) {
        for (Map.Entry<String, String> e : KEYS.entrySet()) {
            if (e.getValue().equals(filename)) return getSmiledText(context, e.getKey(), 0);
        }
        return "";
    }

    /** The text without its last emoticon, or without its last character when it does not end in one. */
    public static CharSequence delete(CharSequence text) {
        if (text == null || text.length() == 0) return "";
        String str = text.toString();
        int start = str.lastIndexOf('[');
        if (str.endsWith("]") && start >= 0 && containsKey(str.substring(start))) {
            return text.subSequence(0, start);
        }
        return text.subSequence(0, text.length() - 1);
    }

    private static ImageSpan span(Context context, String file, float textSize) {
        int id = context.getResources().getIdentifier(file, "drawable", context.getPackageName());
        if (id == 0) return null;
        Drawable d = context.getResources().getDrawable(id);
        int size = textSize > 0 ? (int) (textSize * 1.3f) : (int) (24 * context.getResources().getDisplayMetrics().density);
        d.setBounds(0, 0, size, size);
        return new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
    }
}
