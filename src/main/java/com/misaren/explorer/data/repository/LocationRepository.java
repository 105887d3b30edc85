/*
 * Resolves the device's approximate location from two IP-based lookup services into one Location,
 * preferring the Baidu answer and falling back to the Sina one. The Baidu request runs first, and
 * its result, failure or completion decides which Observable is flattened into the output. All
 * work runs on the io scheduler and results are delivered on the main thread.
 */
package com.misaren.explorer.data.repository;

import android.text.TextUtils;

import com.misaren.explorer.data.location.BindLocation;
import com.misaren.explorer.data.location.Location;
import com.misaren.explorer.net.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Repository
 */

public class LocationRepository {

    /**
     * 获取ip地址信息，百度定位失败时使用新浪地址信息
     * @return Observable<Location>
     */
    public static Observable<Location> getIPLocation(){

        /*
         * 获取百度地址信息
         * */
        Observable<BindLocation> obtainBaiduLocation = RetrofitManager
                .getLocationService()
                .getBaiduLocation();

        /*
         * 获取新浪地址信息
         * */
        Observable<Location> obtainSinaLocation = RetrofitManager
                .getLocationService()
                .getSinaLocation()
                .map(sinaLocation -> {
                    // The Sina path fills only country, province and city, so x and y stay null.
                    Location locationBean = new Location();

                    locationBean.country = sinaLocation.getCountry();
                    locationBean.province = sinaLocation.getProvince();
                    locationBean.city = sinaLocation.getCity();

                    return locationBean;
                });

        return obtainBaiduLocation
                .flatMap(bindLocation -> {

                    Observable<Location> observable = obtainSinaLocation;

                    // The Baidu result is used only when its status is 0 and its address is
                    // non-empty; any other reply falls back to the Sina request.
                    if (bindLocation.getStatus() == 0 && !TextUtils.isEmpty(bindLocation.getAddress())) {

                        Location locationBean = new Location();

                        BindLocation.ContentBean.AddressDetailBean address_detail = bindLocation
                                .getContent()
                                .getAddress_detail();

                        BindLocation.ContentBean.PointBean point = bindLocation
                                .getContent()
                                .getPoint();

                        // Country is not set on this path and stays null, unlike on the Sina path.
                        locationBean.province = address_detail.getProvince();
                        locationBean.city = address_detail.getCity();
                        locationBean.x = point.getX();
                        locationBean.y = point.getY();

                        observable = Observable.just(locationBean);

                    }
                    // With the three-function flatMap, a Baidu error also switches to the Sina
                    // request and a normal completion adds nothing, so a location can still arrive
                    // when Baidu fails but Sina succeeds.
                    return observable;
                }, error -> obtainSinaLocation, Observable::empty)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
