/*
 * Serializable area record with an id, a title and a parent id.
 */
package com.renbelor.model;

import java.io.Serializable;

/**
 * 地区：省份的 pid 为 0，城市的 pid 为所属省份的 area_id
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 4625791337652045432L;

	private int area_id;
	private String title;
	private int pid;

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	/**
	 * Returns the title, so widgets that display an item's toString() show the area's name.
	 */
	@Override
	public String toString() {
		return title;
	}
}
