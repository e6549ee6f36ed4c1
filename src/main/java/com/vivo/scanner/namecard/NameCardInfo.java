/*
 * Maps a card field key to the string resource for its display label and returns 0 for any key not
 * listed, so callers fall back to showing the raw key.
 */
package com.vivo.scanner.namecard;

import com.vivo.scanner.R;

import java.io.Serializable;

public class NameCardInfo implements Serializable {
    /**
     * Keys are matched exactly and case-sensitively; a null key throws, because a switch on a
     * String dereferences it.
     */
    public static int getLabelResId(String key) {
        switch (key) {
            case "person_name":
                return R.string.name_card_person_name;
            case "cell_phone":
                return R.string.name_card_cell_phone;
            case "phone_num":
                return R.string.name_card_phone_num;
            case "company":
                return R.string.name_card_company;
            case "job_title":
                return R.string.name_card_job_title;
            case "e_mail":
                return R.string.name_card_e_mail;
            case "fax":
                return R.string.name_card_fax;
            case "remark":
                return R.string.name_card_remark;
            case "address":
                return R.string.name_card_address;
            case "url":
                return R.string.name_card_url;
            case "postcode":
                return R.string.name_card_postcode;
            case "social_account":
                return R.string.name_card_social_account;
            case "birthday":
                return R.string.name_card_birthday;
            case "py_name":
                return R.string.name_card_py_name;
            case "nickname":
                return R.string.name_card_nickname;
            // 0 is never a valid Android resource id, which lets callers test for it.
            default:
                return 0;
        }
    }
}
