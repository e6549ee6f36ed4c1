/*
 * Base of the card entries here, giving them Serializable plus an icon URL, an icon resource and
 * mVvfrom. The subclass toString methods override this one without calling it, so these base
 * fields never appear in their output.
 */
package com.vivo.scanner.object.card;

import com.vivo.scanner.R;

import java.io.Serializable;

//本地卡片实体类的基类
public class BaseEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mIconUrl= "";
	/*默认是加载失败*/
	private int mIconRes = R.drawable.middle_load_error;
	private int mVvfrom;

	public void setIconUrl(String iconUrl){
		mIconUrl=iconUrl;
	}
	public String getIconUrl(){
		return mIconUrl;
	}

	public int getIconRes() {
		return mIconRes;
	}

	public void setIconRes(int iconRes) {
		mIconRes = iconRes;
	}

	public int getVvfrom() {
		return mVvfrom;
	}

	public void setVvfrom(int vvfrom) {
		mVvfrom = vvfrom;
	}

	@Override
	public String toString() {
		return "BaseEntry{" +
				"mVvfrom=" + mVvfrom +
				", mIconUrl='" + mIconUrl + '\'' +
				", mIconRes=" + mIconRes +
				'}';
	}
}
