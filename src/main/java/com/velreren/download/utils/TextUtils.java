package com.velreren.download.utils;

public class TextUtils {
    /**
     * 判断字符串是否为空
     *
     * @param content 检测的文本
     * @return true 空; false 非空
     */
    public static boolean isEmpty(String content) {
        // Only null or a zero-length string counts as empty; whitespace does not.
        return content == null || content.equals("");
    }
}
