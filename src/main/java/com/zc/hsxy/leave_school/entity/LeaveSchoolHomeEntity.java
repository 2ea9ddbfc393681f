package com.zc.hsxy.leave_school.entity;

import java.util.List;

/** The leave-school home (procedures/leaveSchool_home, read with gson): groups of modules. */
public class LeaveSchoolHomeEntity {
	private List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public static class ItemsBean {
		private String title;
		private List<Modules> modules;

		public String getTitle() {
			return title;
		}

		public List<Modules> getModules() {
			return modules;
		}
	}

	/** A module: "1" a service page, "2" a list of services, "zxzx" the online consultation. */
	public static class Modules {
		private long id;
		private String name;
		private String icon;
		private String type;

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public String getType() {
			return type;
		}
	}
}
