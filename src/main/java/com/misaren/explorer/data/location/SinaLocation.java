/*
 * Holds a country, province and city as strings in a plain mutable bean; any of them is null if
 * never set.
 */
package com.misaren.explorer.data.location;

/**
 * 新浪IP定位结果. JSON: {"country", "province", "city"}
 */
public class SinaLocation {

    private String country;
    private String province;
    private String city;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
