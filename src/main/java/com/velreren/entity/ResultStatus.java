/*
 * Holds an outcome as a success flag plus a message, starting as success with an empty message
 * until the setters change them.
 */
package com.velreren.entity;

public class ResultStatus {

    private boolean isStatusOK = true;
    private String msg = "";

    public boolean isStatusOK() {
        return isStatusOK;
    }

    public void setStatusOK(boolean isStatusOK) {
        this.isStatusOK = isStatusOK;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
