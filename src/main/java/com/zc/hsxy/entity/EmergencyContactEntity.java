/*
 * Gson fills these classes from the emergency contact list reply, and each contact can then travel
 * between screens inside a Parcel.
 */
package com.zc.hsxy.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The emergencycontacts/list reply as Gson reads it: {"result":"1","item":[{id, xm, phone, isDefault}]}.
 */
public class EmergencyContactEntity {

	private String result;
	private List<ItemBean> item;

	public String getResult() {
		return result;
	}

	public List<ItemBean> getItem() {
		return item;
	}

	/** One contact; handed to the edit screen as a Parcelable extra. */
	public static class ItemBean implements Parcelable {
		private long id;
		private String xm;
		private String phone;
		private int isDefault;

		public long getId() {
			return id;
		}

		public String getXm() {
			return xm;
		}

		public String getPhone() {
			return phone;
		}

		public int getIsDefault() {
			return isDefault;
		}

		/**
		 * No-argument constructor for Gson to build contacts with.
		 */
		public ItemBean() {
		}

		/**
		 * Reads the fields in the exact order writeToParcel writes them: long, string, string,
		 * int. Changing one side alone scrambles the contact.
		 */
		protected ItemBean(Parcel in) {
			id = in.readLong();
			xm = in.readString();
			phone = in.readString();
			isDefault = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(id);
			dest.writeString(xm);
			dest.writeString(phone);
			dest.writeInt(isDefault);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The creator the platform calls to rebuild contacts, and arrays of them, from a Parcel.
		 */
		public static final Creator<ItemBean> CREATOR = new Creator<ItemBean>() {
			@Override
			public ItemBean createFromParcel(Parcel in) {
				return new ItemBean(in);
			}

			@Override
			public ItemBean[] newArray(int size) {
				return new ItemBean[size];
			}
		};
	}
}
