/*
 * Null-tolerant string helpers. The parse*Safe methods, and the to* aliases that forward to them,
 * return 0 or false for null, blank or unparsable text instead of throwing. Other methods format
 * byte sizes and elapsed times, trim an "@@@"-joined list to ten segments, parse a
 * second-precision timestamp, and check bank card numbers with the Luhn algorithm. formatTimeAgo
 * relies on TimeUtil for times more than five days old, and formatConstellation relies on
 * Constants.ZODIAC_SIGNS.
 */
package com.renrelin.frame.utils;

import com.altavio.utils.Constants;
import android.text.TextUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * Checks if the string is null, empty or whitespace.
     *
     * @param target the string to be checked
     * @return whether the string is blank
     */
    public static boolean isEmpty(final String target) {
        // Trims only for the test, so "  " counts as empty while non-blank text is left untouched
        // for callers.
        return target == null || target.trim().equals("");
    }

    /**
     * 安全转换String为boolean<br/>
     *
     * @param b
     * @return
     */
    public static boolean parseBooleanSafe(String b) {
        // Blank input is false; otherwise Boolean.parseBoolean is case-insensitive but sees the
        // untrimmed text, so " true " gives false.
        return !isEmpty(b) && Boolean.parseBoolean(b);
    }

    /**
     * 安全转换String为double<br/>
     *
     * @param num
     * @return
     */
    public static double parseDoubleSafe(String num) {
        double defaultNum = 0;
        if (!isEmpty(num)) {
            // Null, blank and unparsable text return 0, as in the long and float variants.
            try {
                defaultNum = Double.parseDouble(num);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defaultNum;
    }

    /**
     * 安全转换String为float<br/>
     *
     * @param num
     * @return
     */
    public static float parseFloatSafe(String num) {
        float defaultNum = 0;
        if (!isEmpty(num)) {
            try {
                defaultNum = Float.parseFloat(num);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defaultNum;
    }

    /**
     * 安全转换String为int<br/>
     *
     * @param num
     * @return
     */
    public static int parseIntSafe(String num) {
        int defaultNum = 0;
        // The literal text "null", as some serialisers emit for a missing value, is treated like
        // an empty string and yields 0.
        if (!isEmpty(num) && !num.equals("null")) {
            try {
                defaultNum = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defaultNum;
    }

    /**
     * 安全转换string为long.
     *
     * @param target
     * @return
     */
    public static long parseLongSafe(String target) {
        long defaultNum = 0;
        if (!isEmpty(target)) {
            try {
                defaultNum = Long.parseLong(target);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defaultNum;
    }

    /**
     * 格式化文件大小.
     *
     * @param byteSize
     * @return
     */
    public static String formatFileSize(long byteSize) {
        String fileSizeString = "";
        // The thresholds are strict, so exactly 1024 bytes falls through to "1024B", while 1536
        // gives "1.50K". The decimal separator follows the default locale of String.format.
        if (byteSize > 1024 * 1024 * 1024) {
            fileSizeString = String.format("%.2f", (float) byteSize / (1024 * 1024 * 1024));
            fileSizeString += "G";
        } else if (byteSize > 1024 * 1024) {
            fileSizeString = String.format("%.2f", (float) byteSize / (1024 * 1024));
            fileSizeString += "M";
        } else if (byteSize > 1024) {
            fileSizeString = String.format("%.2f", (float) byteSize / 1024);
            fileSizeString += "K";
        } else {
            fileSizeString = byteSize + "B";
        }
        return fileSizeString;
    }

    /**
     * 将一个数字转换成时间字符串，返回的是与当前时间的对比<br/>
     *
     * @param times
     * @return
     */
    public static String formatTimeAgo(long times) {
        String timeStr = null;
        long day = 0;// 天
        long hour = 0;// 小时
        long min = 0;// 分钟
        long sec = 0;// 秒

        long diff = new Date().getTime() - times;
        // Integer division truncates toward zero, so any difference under one second, in either
        // direction, counts as zero seconds.
        long second = diff / 1000;

        if (second == 0) {
            timeStr = "刚刚";
        } else if (second > 0 && second < 60) {
            second = second % 60;
            sec = second;
            timeStr = sec + "秒前";
        } else if (second / 60 >= 0 && second / 60 < 60) {
            min = second / 60;
            timeStr = min + "分钟前";
        } else if (second / 3600 >= 0 && second / 3600 < 24) {
            hour = second / 3600;
            timeStr = hour + "小时前";
        } else if (second / (24 * 3600) >= 0 && second / (24 * 3600) < 6) {
            day = second / (24 * 3600);
            timeStr = day + "天前";
        } else {
            timeStr = TimeUtil.formatTime(TimeUtil.formatDate(new Date(times)), false, true);
        }
        return timeStr;
    }

    public static String limitSegments(String segments) {
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty strings, so "a@@@b@@@" counts as two segments. Input with ten
        // or fewer segments comes back unchanged.
        String[] segs = segments.split("@@@");
        if (segs.length > 10) {
            for (int i = 0; i < 10; i++) {
                sb.append("@@@").append(segs[i]);
            }
            // Every kept segment was prefixed with "@@@", so dropping the first three chars
            // removes the separator before segment one. Twelve segments become the first ten,
            // joined by "@@@".
            segments = sb.substring(3).toString();
        }
        return segments;
    }

    /**
     * 去除给定的时间字符串的毫秒部分,并返回对应的毫秒时间
     *
     * @param startDate
     * @return
     */
    public static long toMillis(String startDate) {
        SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);
        Date date = new Date();
        try {
            // parse(String) need not consume the whole string, so text after the seconds field,
            // such as a fractional part, is ignored.
            date = dd.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure date still holds the construction-time Date, so the current time in
        // millis is returned.
        return date.getTime();
    }

    /**
     * Checks that the given test is a valid Bank card code
     *
     * @param cardNumber the bank card code to be tested
     * @return whether the last digit matches the computed check digit
     */
    public static boolean isValidBankCard(String cardNumber) {
        // The last char is the check digit and everything before it is the payload. A one-char
        // input gives an empty payload, and computeLuhnCheckDigit rejects that with
        // IllegalArgumentException.
        char checkNumber = computeLuhnCheckDigit(cardNumber.substring(0,
                cardNumber.length() - 1));
        char c = cardNumber.charAt(cardNumber.length() - 1);
        return c == checkNumber;
    }

    /**
     * Computes the Luhn check digit for the given card digits.
     */
    public static char computeLuhnCheckDigit(String cardCodeWithoutCheckBit) {
        if (cardCodeWithoutCheckBit == null || cardCodeWithoutCheckBit.trim().length() == 0
                || !cardCodeWithoutCheckBit.matches("\\d+"))
            throw new IllegalArgumentException("Bank card code must be number!");
        cardCodeWithoutCheckBit = cardCodeWithoutCheckBit.trim();
        char[] digitals = cardCodeWithoutCheckBit.toCharArray();
        int[] luhns = new int[cardCodeWithoutCheckBit.length()];
        // Reverses the digits so index 0 is the payload digit next to the check digit; subtracting
        // 48 turns the char '0' into 0.
        for (int i = digitals.length - 1, j = 0; i >= 0; i--, j++) {
            luhns[j] = digitals[i] - 48;
        }
        for (int i = 0; i < luhns.length; i++) {
            if (i % 2 == 0) {
                luhns[i] = luhns[i] * 2;
                // Summing the tens and units digits of a doubled value: 8 doubles to 16, which
                // becomes 1 + 6 = 7.
                luhns[i] = luhns[i] / 10 + luhns[i] % 10;    //处理两位数的情况
            }
        }
        int sum = 0;
        for (int i = 0; i < luhns.length; i++) {
            sum += luhns[i];
        }
        // Returns the digit that brings the total to a multiple of 10. For payload 7992739871 the
        // reversed, doubled digits sum to 67, so the check digit is 10 - 7 = 3; a sum that is
        // already a multiple of 10 gives '0'.
        return sum % 10 == 0 ? (char) ('0') : (char) ((10 - sum % 10) + '0');
    }

    public static int toInt(String num) {
        return parseIntSafe(num);
    }

    public static double toDouble(String num) {
        return parseDoubleSafe(num);
    }

    public static float toFloat(String num) {
        return parseFloatSafe(num);
    }

    public static long toLong(String num) {
        return parseLongSafe(num);
    }

    public static boolean isNumeric(String text) {
        // isDigitsOnly sees the untrimmed text, so " 12" is not numeric, and a leading minus sign
        // also fails.
        return !isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /** Name of a 1-based constellation code, "" when the code is not one. */
    public static String formatConstellation(String code) {
        // Unparsable text parses to 0 and falls outside 1..length; code "1" maps to the array's
        // first entry.
        int index = parseIntSafe(code);
        return index >= 1 && index <= Constants.ZODIAC_SIGNS.length ? Constants.ZODIAC_SIGNS[index - 1] : "";
    }
}
