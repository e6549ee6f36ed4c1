/*
 * Gson model of the QR rule file: a version string plus a set of per-platform rule entries.
 * RuleFileRepository compares the version, as an integer, between the bundled and downloaded
 * copies to choose one.
 */
package com.vivo.scanner.scanqr.qrRule;

import java.util.List;

public class RuleBean {

    /**
     * Kept as a string but must hold a decimal integer, since getRules compares versions with
     * Integer.valueOf.
     */
    private String version;
    private NewRuleBean newRule;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public NewRuleBean getNewRule() {
        return newRule;
    }

    public void setNewRule(NewRuleBean newRule) {
        this.newRule = newRule;
    }

    /**
     * Gson maps fields by name, so each field name, including polymer_code with its underscore,
     * must match its JSON key exactly.
     */
    public static class NewRuleBean {

        private String mobike;
        /**
         * 支付平台的规则, alipay
         */
        private List<String> alipay;

        private List<String> polymer_code;

        /**
         * 支付平台的规则, wechat
         */
        private List<String> wechat;

        public String getMobike() {
            return mobike;
        }

        public void setMobike(String mobike) {
            this.mobike = mobike;
        }

        public List<String> getAlipay() {
            return alipay;
        }

        public void setAlipay(List<String> alipay) {
            this.alipay = alipay;
        }

        public List<String> getPolymer_code() {
            return polymer_code;
        }

        public void setPolymer_code(List<String> polymer_code) {
            this.polymer_code = polymer_code;
        }

        public List<String> getWechat() {
            return wechat;
        }

        public void setWechat(List<String> wechat) {
            this.wechat = wechat;
        }
    }
}
