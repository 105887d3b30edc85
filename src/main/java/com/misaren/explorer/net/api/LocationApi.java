package com.misaren.explorer.net.api;

import com.misaren.explorer.data.location.BindLocation;
import com.misaren.explorer.data.location.SinaLocation;

import io.reactivex.Observable;

import retrofit2.http.GET;

/**
 * IP based location. Both URLs are absolute; CommonParamsInterceptor adds the common query
 * parameters.
 */
public interface LocationApi {

    /** 百度IP定位 */
    @GET("https://api.map.baidu.com/location/ip")
    Observable<BindLocation> getBaiduLocation();

    /** 新浪IP定位 */
    @GET("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json")
    Observable<SinaLocation> getSinaLocation();
}
