/*
 * Checks LanguageUtils's mappings between language codes, shown names and indexes, using the app's
 * resources as the context for names.
 */
package com.vivo.scanner.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The translation screens' language rule: code, shown name and pair index, both ways. */
@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {

    @Test
    public void everyCodeSurvivesTheRoundTripThroughItsShownName() {
        Context context = RuntimeEnvironment.getApplication();
        // Each of the seven codes must come back unchanged from its shown name; names come from
        // resources, so under Robolectric's default English locale ru is shown as Russian.
        for (String code : new String[]{"zh-CHS", "en", "es", "fr", "ja", "ko", "ru"}) {
            String name = LanguageUtils.getLanguageNameByCode(code, context);
            assertEquals(code, LanguageUtils.getLanguageCodeByName(name, context));
        }
        assertEquals("Russian", LanguageUtils.getLanguageNameByCode("ru", context));
    }

    @Test
    public void aPairAndItsReverseGetNeighbouringIndexes() {
        Context context = RuntimeEnvironment.getApplication();
        // The pair index puts a pair and its reverse next to each other, the reverse one lower in
        // the case shown: zh-CHS to ru is 9, ru to zh-CHS is 8.
        assertEquals(9, LanguageUtils.getLanguagePairIndex("zh-CHS", "ru"));
        assertEquals(8, LanguageUtils.getLanguagePairIndex("ru", "zh-CHS"));
        assertEquals(1, LanguageUtils.getLanguagePairIndex("ko", "ja"));
        String zh = LanguageUtils.getLanguageNameByCode("zh-CHS", context);
        String ja = LanguageUtils.getLanguageNameByCode("ja", context);
        // The switch index works on shown names rather than codes: Chinese to Japanese is 3, the
        // reverse 2, and name index 2 gives Japanese.
        assertEquals(3, LanguageUtils.getLanguageSwitchIndex(zh, ja, context));
        assertEquals(2, LanguageUtils.getLanguageSwitchIndex(ja, zh, context));
        assertEquals(ja, LanguageUtils.getLanguageNameByIndex(2, context));
    }
}
