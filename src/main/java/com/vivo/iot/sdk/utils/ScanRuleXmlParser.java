/*
 * Turns scan rule XML into lists of rule beans by reflection. Each of the four public methods
 * picks a rule class and a child item class, and parse walks the pull parser's events once. A rule
 * element creates a bean that joins the list at once. Child elements inside it build item beans,
 * which go to the rule's setter of the same name. setAttributes copies each attribute into a bean
 * through the setter that setter finds.
 */
package com.vivo.iot.sdk.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.vivo.iot.sdk.devicescan.QrcodeScanRule;
import com.vivo.iot.sdk.devicescan.bean.BleItem;
import com.vivo.iot.sdk.devicescan.bean.BleScanRuleBean;
import com.vivo.iot.sdk.devicescan.bean.UPnPScanRuleBean;
import com.vivo.iot.sdk.devicescan.bean.WifiItem;
import com.vivo.iot.sdk.devicescan.bean.WifiScanRuleBean;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the scan rule files. Each file is a list of rule elements; a rule's attributes and the
 * attributes of its child elements (type, subtype, sn, mode, ads) name the bean properties they
 * set, e.g.
 * <pre>
 * &lt;rules&gt;
 *   &lt;rule vendorCode="acme" mainRegex="^ACME_.*"&gt;
 *     &lt;type position="5" len="4"/&gt;
 *   &lt;/rule&gt;
 * &lt;/rules&gt;
 * </pre>
 * Unknown names are skipped. Empty, malformed or cut short input gives null.
 */
public class ScanRuleXmlParser {
    private static final String TAG = "ScanRuleXmlParser";

    public static List<BleScanRuleBean> parseBleScanRules(String xml) {
        return parse(xml, BleScanRuleBean.class, BleItem.class);
    }

    public static List<WifiScanRuleBean> parseWifiScanRules(String xml) {
        return parse(xml, WifiScanRuleBean.class, WifiItem.class);
    }

    public static List<UPnPScanRuleBean> parseUPnPScanRules(String xml) {
        return parse(xml, UPnPScanRuleBean.class, null);
    }

    public static List<QrcodeScanRule> parseQRCodeScanRules(String xml) {
        return parse(xml, QrcodeScanRule.class, QrcodeScanRule.Item.class);
    }

    private static <T> List<T> parse(String xml, Class<T> ruleClass, Class<?> itemClass) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        List<T> rules = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            T rule = null;
            // Depth of open elements: +1 per start tag and -1 per end tag. For example,
            // <rules><rule><type/></rule></rules> goes 1, 2, 3, 2, 1, 0.
            int open = 0;
            // Events come in document order, so a rule's own attributes are set before any of its
            // child elements are seen.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                open += event == XmlPullParser.START_TAG ? 1 : event == XmlPullParser.END_TAG ? -1 : 0;
                if (event == XmlPullParser.START_TAG && "rule".equals(parser.getName())) {
                    rule = ruleClass.newInstance();
                    setAttributes(rule, parser);
                    rules.add(rule);
                } else if (event == XmlPullParser.START_TAG && rule != null && itemClass != null) {
                    Object item = itemClass.newInstance();
                    setAttributes(item, parser);
                    Method setter = setter(ruleClass, parser.getName());
                    // The item is kept only when the setter takes exactly the item class. A child
                    // whose name matches no setter, or a String or int setter, is dropped.
                    if (setter != null && setter.getParameterTypes()[0] == itemClass) {
                        setter.invoke(rule, item);
                    }
                } else if (event == XmlPullParser.END_TAG && "rule".equals(parser.getName())) {
                    // Clearing the current rule keeps elements that come between rules from being
                    // read as items of the previous rule.
                    rule = null;
                }
            }
            // A depth above zero here means the text ended inside an element.
            if (open != 0) {
                IotLog.e(TAG, "[parse] cut short: " + ruleClass.getSimpleName());
                return null;
            }
        } catch (Exception e) {
            IotLog.e(TAG, "[parse] " + ruleClass.getSimpleName(), e);
            return null;
        }
        return rules;
    }

    private static void setAttributes(Object bean, XmlPullParser parser) throws Exception {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            Method setter = setter(bean.getClass(), parser.getAttributeName(i));
            String value = parser.getAttributeValue(i);
            if (setter == null) {
                continue;
            }
            Class<?> type = setter.getParameterTypes()[0];
            // Only int and String setters are filled, and other parameter types are skipped. An
            // int value is trimmed first, so " 5" gives 5, while "abc" throws and the whole parse
            // returns null.
            if (type == int.class) {
                setter.invoke(bean, Integer.parseInt(value.trim()));
            } else if (type == String.class) {
                setter.invoke(bean, value);
            }
        }
    }

    /** The one-argument method set&lt;name&gt;, letter case ignored (mainRegex finds setMainregex). */
    private static Method setter(Class<?> cls, String name) {
        // getMethods lists public methods, inherited ones included, and the first one-argument
        // match wins.
        for (Method method : cls.getMethods()) {
            if (method.getParameterTypes().length == 1 && method.getName().equalsIgnoreCase("set" + name)) {
                return method;
            }
        }
        return null;
    }
}
