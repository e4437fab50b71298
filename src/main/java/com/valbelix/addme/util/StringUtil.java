/*
 * Static string helpers used by the form models: a blank test, an email format check, a count of
 * filled handles, and text masking.
 */
package com.valbelix.addme.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 */
public class StringUtil {
    /**
     * 判断是否为null或者空的字符串
     * @param text 字符串
     * @return true为空false不为空
     */
    public static boolean isBlank(String text) {
        if (text == null) {
            return true;
        } else {
            int len = text.length();
            return len == 0 || "".equals(text);
        }
    }

    /**
     * 判断邮箱格式
     */
    public static boolean validateEmail(String email) {
        if (isBlank(email)) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
            Matcher matcher = pattern.matcher(email);
            return matcher.matches();
        }
    }

    /**
     * True only when exactly one of the three handles is non-blank. With sc "x" and ig and kk
     * null, the count is 1 and the result is true; two filled handles or none give false.
     */
    public static boolean isDismiss(String sc, String ig, String kk) {
        int count = 0;
        if (!StringUtil.isBlank(sc)) {
            count++;
        }
        if (!StringUtil.isBlank(ig)) {
            count++;
        }
        if (!StringUtil.isBlank(kk)) {
            count++;
        }
        return count == 1;
    }

    /**
     * Masks the last four characters, or every character for short input: "abcdefg" becomes
     * "abc****" and "abc" becomes "***". value must not be null, since length() is called on it at
     * once.
     */
    public static String getHidString(String value) {
        StringBuilder builder = new StringBuilder();
        if (value.length() > 4) {
            builder.append(value.substring(0, value.length() - 4));
            builder.append("****");
        } else {
            for (int i =0; i < value.length(); i++) {
                builder.append("*");
            }
        }
        return builder.toString();
    }
}
