/*
 * Holds the data a student enters when registering: personal fields, login name, password and the
 * chosen University. It is not Serializable, unlike University, and loginName has a setter only.
 */
package com.velreren.b2.entity;

/**
 * 校园专享注册的学生, password 为明文
 */
public class Student {
	private String name;
	private String gender;
	private String email;
	private String phone;
	private String loginName;
	private String password;
	/**
	 * Stores the whole University object; its region fields come with it rather than being copied
	 * into Student.
	 */
	private University university;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public University getUniversity() {
		return university;
	}

	public void setUniversity(University university) {
		this.university = university;
	}
}
