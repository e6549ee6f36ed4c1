/*
 * Holds a goods card: a list of SingleGoodsEntry items plus three card-level detail links, for an
 * app, an H5 page and a fast application. Each item has its own name, price, address, item ID and
 * the same three kinds of link, so a link can be set per item or for the whole card. toString
 * prints the card links, then the list, rendering each item through SingleGoodsEntry.toString.
 */
package com.vivo.scanner.object.card;

import java.util.List;

public class GoodsEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	private String mDetailToApp = "";
	private String mDetailToH5 = "";
	private String mDetailToFastApplication = "";
	/**
	 * Null until setGoodsList runs; the caller's list is stored as is, and since List itself is
	 * not Serializable, serializing the card works only if the concrete list class is.
	 */
	private List<SingleGoodsEntry> mGoodsList = null;

	public void setGoodsList(List<SingleGoodsEntry> goodsList) {
		mGoodsList = goodsList;
	}

	public void setDetailToApp(String mDetailToApp) {
		this.mDetailToApp = mDetailToApp;
	}

	public void setDetailToH5(String detailToH5) {
		mDetailToH5 = detailToH5;
	}

	public void setDetailToFastApplication(String detailToFastApplication) {
		mDetailToFastApplication = detailToFastApplication;
	}

	@Override
	public String toString() {
		return "GoodsEntry{" +
				"mDetailToApp='" + mDetailToApp + '\'' +
				", mDetailToH5='" + mDetailToH5 + '\'' +
				", mDetailToFastApplication='" + mDetailToFastApplication + '\'' +
				", mGoodsList=" + mGoodsList +
				'}';
	}

	public static class SingleGoodsEntry extends BaseEntry {
		private static final long serialVersionUID = 1L;
		private String mName = "";
		private String mPrice = "";
		private String mAddress = "";//地址
		private String mDetailToApp = "";
		private String mDetailToH5 = "";
		private String mDetailToFastApplication = "";
		private String mItemId = "";

		public void setName(String name) {
			mName = name;
		}

		public void setPrice(String price) {
			mPrice = price;
		}

		public void setAddress(String address) {
			mAddress = address;
		}

		public void setDetailToApp(String detailToApp) {
			mDetailToApp = detailToApp;
		}

		public void setDetailToH5(String detailToH5) {
			mDetailToH5 = detailToH5;
		}

		public void setDetailToFastApplication(String detailToFastApplication) {
			mDetailToFastApplication = detailToFastApplication;
		}

		public void setItemId(String itemId) {
			mItemId = itemId;
		}

		@Override
		public String toString() {
			return "SingleGoodsEntry{" +
					"mName='" + mName + '\'' +
					", mPrice='" + mPrice + '\'' +
					", mAddress='" + mAddress + '\'' +
					", mDetailToApp='" + mDetailToApp + '\'' +
					", mDetailToH5='" + mDetailToH5 + '\'' +
					", mDetailToFastApplication='" + mDetailToFastApplication + '\'' +
					", mItemId='" + mItemId + '\'' +
					'}';
		}
	}
}
