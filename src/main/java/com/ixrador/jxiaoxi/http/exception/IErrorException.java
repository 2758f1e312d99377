/*
 * Unchecked, so it can be thrown through stream operators without being declared; getMsg returns
 * the same text as getMessage.
 */
package com.ixrador.jxiaoxi.http.exception;

/**
 * An error the server reported, with its message.
 */
public class IErrorException extends RuntimeException {
    private final String msg;

    public IErrorException(String msg) {
        super(msg);
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
