/*
 * Models a weather reply as three nested levels: the outer object with a status code and message,
 * a list of ValueBean entries, and in each a list of WeathersBean days with a temperature and
 * description. Every leaf is a String, so temperatures arrive as text and must be parsed before
 * any arithmetic.
 */
package com.misaren.explorer.data.bean.explorer;

import java.util.List;

/**
 * 天气 (gettq.ashx, not wrapped). code "200" means ok, otherwise message says why.
 * JSON: {"code", "message", "value": [{"weathers": [{"temp_day_c", "weather"}]}]}
 */
public class Weather {

    /**
     * Kept as text, so a status check needs String equality, not ==.
     */
    private String code;
    private String message;
    /**
     * Nothing here guarantees a non-null or non-empty list, so callers must check before
     * value.get(0).
     */
    private List<ValueBean> value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ValueBean> getValue() {
        return value;
    }

    public void setValue(List<ValueBean> value) {
        this.value = value;
    }

    public static class ValueBean {

        private List<WeathersBean> weathers;     //  按天

        public List<WeathersBean> getWeathers() {
            return weathers;
        }

        public void setWeathers(List<WeathersBean> weathers) {
            this.weathers = weathers;
        }
    }

    public static class WeathersBean {

        /**
         * A number as text; parse it before comparing or adding temperatures.
         */
        private String temp_day_c;     //  白天温度(摄氏)
        private String weather;        //  天气描述

        public String getTemp_day_c() {
            return temp_day_c;
        }

        public void setTemp_day_c(String temp_day_c) {
            this.temp_day_c = temp_day_c;
        }

        public String getWeather() {
            return weather;
        }

        public void setWeather(String weather) {
            this.weather = weather;
        }
    }
}
