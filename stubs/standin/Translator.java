/*
 * Stand-in for the translation servers: not a real translator. Words found in a small glossary
 * are replaced, and the result is marked with the target language, e.g. "[zh] 你好 world".
 */
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Translator {
    private static final Map<String, String> EN_ZH = new HashMap<>();

    static {
        String[] pairs = {"hello", "你好", "world", "世界", "menu", "菜单", "rice", "米饭", "fish", "鱼",
                "chicken", "鸡肉", "beef", "牛肉", "soup", "汤", "tea", "茶", "water", "水", "price", "价格",
                "open", "打开", "close", "关闭", "good", "好", "morning", "早上", "book", "书", "cat", "猫"};
        for (int i = 0; i < pairs.length; i += 2) {
            EN_ZH.put(pairs[i], pairs[i + 1]);
        }
    }

    private Translator() {
    }

    /** Translates one text from {@code from} to {@code to} (language codes such as en, zh-CHS). */
    public static String translate(String text, String from, String to) {
        boolean toChinese = to != null && to.toLowerCase(Locale.ROOT).startsWith("zh");
        StringBuilder out = new StringBuilder();
        for (String word : text.split(" ")) {
            String key = word.toLowerCase(Locale.ROOT).replaceAll("\\p{Punct}", "");
            String hit = null;
            if (toChinese) {
                hit = EN_ZH.get(key);
            } else {
                for (Map.Entry<String, String> e : EN_ZH.entrySet()) {
                    if (e.getValue().equals(word)) {
                        hit = e.getKey();
                    }
                }
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(hit != null ? hit : word);
        }
        return "[" + (to == null ? "?" : to) + "] " + out;
    }
}
