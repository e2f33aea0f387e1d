package com.elnora.ydh.agents.data.bean.base;

/**
 * The backend's answer: {"code": 200, "message": "...", "data": ...}; code 200 means success.
 * Each response class names its data type by extending this with it.
 */
public class MResponse<T> {

    public static final int CODE_SUCCESS = 200;

    /**
     * Stays 0 when not set, and 0 is not CODE_SUCCESS.
     */
    public int code;
    public String message;
    public T data;
}
