package com.elnora.ydh.agents.data.bean;

/**
 * An uploaded file as the backend reports it: its name, size in bytes and download URL.
 */
public class Accessory {
    public String name;
    /**
     * A long, so sizes beyond 2 GB still fit.
     */
    public long size;
    public String url;
}
