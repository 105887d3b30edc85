/*
 * Plain address holder; fields that are never set stay null.
 */
package com.misaren.explorer.data.location;

/**
 * Described:地址信息
 */

public class Location {

    public String country;
    public String province;
    public String city;
    public String x;
    public String y;
}
