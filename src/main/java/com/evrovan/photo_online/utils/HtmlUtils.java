/*
 * String helpers for text derived from tagged markup. They remove a fixed set of literal tags and
 * characters, add blank lines after Chinese full stops, and URL-encode text.
 */
package com.evrovan.photo_online.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HtmlUtils {
    // 定义script的正则表达式
    private final static String REGEX_SCRIPT = "<script[^>]*?>[\\s\\S]*?<\\/script>";
    private final static String REGEX_SPACE = "\\s*|\t|\r|\n";
    // 定义style的正则表达式
    private final static String REGEX_STYLE = "<style[^>]*?>[\\s\\S]*?<\\/style>";

    private static final String REGEX_HTML = "<[^>]+>";

    //匹配除上下标外的其它富文本标签
    private final static String REGEX_HTML_EXCEPT_SUP = "<(?!Superscript|/Superscript|Subscript|/Subscript).*?>";

    public static String delHTMLTag(String htmlStr) {
        return delHTMLTag(htmlStr, false);
    }

    /**
     * replaceSup为true时移除加粗，斜体，自定义颜色，tag提词，上标标签；并移除特殊字符
     */
    public static String delHTMLTag(String htmlStr, boolean replaceSup) {
        // Tags are removed only as exact literal strings, so tags with attributes or in a
        // different case stay. Subscript tags are never removed. The four characters below are
        // removed whatever replaceSup is.
        String replaceTags = replaceSup ? htmlStr.replaceAll("<Bold>", "").replaceAll("</Bold>", "").replaceAll("<Italic>", "").replaceAll("</Italic>", "")
                .replaceAll("<CustomColor>", "").replaceAll("</CustomColor>", "").replaceAll("<TagString>", "").replaceAll("</TagString>", "")
                .replaceAll("<Superscript>", "").replaceAll("</Superscript>", "") : htmlStr;
        String text = replaceTags;
        String[] split = new String[] {"\uef6a", "\ue5e8", "\uef2f", "\ue5e9"};
        for (int i = 0; i < split.length; i++) {
            text = text.replaceAll(split[i], "");
        }
        return text;
    }

    /**
     * desc:句号换行,注意此方法在text==null时会抛跑出NullPointerException
     */
    public static String lineBreak(String text) {
        // Each 。 is followed by two line breaks, so sentences are separated by an empty line, and
        // a final 。 leaves two trailing newlines.
        return text.replaceAll("。", "。\n\n");
    }
    public static String enCode(String url){
        try {
            // Form encoding turns a space into + rather than %20. If the encoding step throws, the
            // input is returned unchanged.
            url= URLEncoder.encode(url,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
}
