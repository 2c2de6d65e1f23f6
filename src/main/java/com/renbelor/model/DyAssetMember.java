/*
 * Plain holder for one team member: name, position, education, career history and face image
 * address. Each field is set and read through its own getter and setter with no checks, so any
 * field stays null until it is set.
 */
package com.renbelor.model;

// 团队成员
public class DyAssetMember {

	private String name;
	// 职位
	private String position;
	// 教育背景
	private String educate;
	// 职业履历
	private String curriculum_vitae;
	// 头像地址
	private String uface;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getEducate() {
		return educate;
	}

	public void setEducate(String educate) {
		this.educate = educate;
	}

	public String getCurriculum_vitae() {
		return curriculum_vitae;
	}

	public void setCurriculum_vitae(String curriculum_vitae) {
		this.curriculum_vitae = curriculum_vitae;
	}

	public String getUface() {
		return uface;
	}

	public void setUface(String uface) {
		this.uface = uface;
	}
}
