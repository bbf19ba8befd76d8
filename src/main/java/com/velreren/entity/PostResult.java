/*
 * Immutable pair set once in the constructor; callers must cast object to its expected type.
 */
package com.velreren.entity;

/**
 * 提交的结果: 提示信息和返回的对象
 */
public class PostResult {
	private String msg;
	private Object object;

	public PostResult(String msg, Object object) {
		this.msg = msg;
		this.object = object;
	}

	public String getMsg() {
		return msg;
	}

	public Object getObject() {
		return object;
	}
}
