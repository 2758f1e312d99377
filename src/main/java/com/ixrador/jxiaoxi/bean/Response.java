/*
 * Generic reply wrapper; it has no setters, so its fields are filled reflectively by a
 * deserializer.
 */
package com.ixrador.jxiaoxi.bean;

/**
 * The server's reply: {"code": 0, "msg": "...", "data": ...}; code 0 is success.
 */
public class Response<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // If a reply carries no code, the field keeps its default of 0 and counts as success.
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
