package com.ixrador.jxiaoxi.http;

/**
 * The Retrofit service interface.
 */
public interface API {
}
