/*
 * Holds a contact card's name, phone numbers and ID.
 */
package com.vivo.scanner.object.card;

import android.text.TextUtils;

import java.util.List;

//通讯录实体类
public class ContactEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	/*联系人*/
	private String mContactName= "";
	/*联系人手机号*/
	private List<String> mContactPhoneNum;
	/*联系人ID*/
	private String mContactsId = "-1";

	/**
	 * Null or empty IDs are ignored, so the ID keeps its previous value, which is "-1" at first.
	 */
	public void setContactsId(String id){
		if(TextUtils.isEmpty(id))
			return;
		mContactsId =id;
	}


	public void setContactName(String contactName) {
		mContactName = contactName;
	}


	/**
	 * Stores the caller's list itself, so later changes to that list show here; it is null until
	 * set.
	 */
	public void setContactPhoneNum(List<String> contactPhoneNum) {
		mContactPhoneNum = contactPhoneNum;
	}

	@Override
	public String toString() {
		return "ContactEntry{" +
				"mContactName='" + mContactName + '\'' +
				", mContactPhoneNum=" + mContactPhoneNum +
				", mContactsId='" + mContactsId + '\'' +
				'}';
	}
}
