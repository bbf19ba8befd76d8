/*
 * Review record read by ReviewAdapter, which shows desc on one line and score with createTime on
 * the other; id has only a setter.
 */
package com.velreren.b2.entity;

/**
 * 商品评论, id 为评论者的 userid
 */
public class Review {
	private int id;
	private int score;
	private String desc;
	private String createTime;

	public void setId(int id) {
		this.id = id;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
