/*
 * Holds one in-purchase event attached to a Staff user. Only title and inviteCode can be read
 * back, while id, times, image names and profileName have setters alone.
 */
package com.velreren.b2.entity;

/**
 * 内购活动
 */
public class InBuyItem {
	private int id;
	private String title;
	private String startTime;
	private String endTime;
	/**
	 * inviteCode is a free string; nothing here checks its format or whether it is empty.
	 */
	private String inviteCode;
	private String fontImg;
	private String bannerImg;
	private String profileName;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public void setFontImg(String fontImg) {
		this.fontImg = fontImg;
	}

	public void setBannerImg(String bannerImg) {
		this.bannerImg = bannerImg;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
}
