/*
 * Gson fills this from a second-hand goods reply: a list of goods, each with its contact, type,
 * trading type and pictures. All three classes are Serializable, as every nested object must be
 * for the whole answer to pass through Java serialization, for instance as an Intent extra.
 */
package com.zc.hsxy.entity;

import java.io.Serializable;
import java.util.List;

/** A second-hand goods answer as the server sends it (read with Gson). */
public class SecondHandEntity implements Serializable {
	private List<ItemsEntity> items;

	public List<ItemsEntity> getItems() {
		return items;
	}

	public static class ItemsEntity implements Serializable {
		private int id;
		private String name;
		/**
		 * The price is kept as the text the server sends, not as a number.
		 */
		private String price;
		private String content;
		private String linkMan;
		private String phone;
		private int type;
		private int tradingType;
		private List<ImagesEntity> images;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getContent() {
			return content;
		}

		public String getLinkMan() {
			return linkMan;
		}

		public String getPhone() {
			return phone;
		}

		public int getType() {
			return type;
		}

		public int getTradingType() {
			return tradingType;
		}

		public List<ImagesEntity> getImages() {
			return images;
		}

		public static class ImagesEntity implements Serializable {
			private int id;
			private String path;

			public int getId() {
				return id;
			}

			public String getPath() {
				return path;
			}
		}
	}
}
