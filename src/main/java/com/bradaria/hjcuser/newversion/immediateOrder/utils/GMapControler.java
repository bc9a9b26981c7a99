/*
 * Wraps an AMap MapView for a FragmentActivity, handling map setup, the location blue dot and
 * drive-route drawing. The constructor only stores the activity and view. The host forwards its
 * lifecycle callbacks through the LifeCycleDelegate methods and then calls init. init registers
 * with EventBus, asks for permissions, installs the info-window adapter and UI defaults, and turns
 * on the location blue dot. Each location fix updates mPositionLatLng and posts a
 * RouteLocationEvent. initRouteSearch must run before searchRouteResult; the async drive result is
 * drawn as an overlay, framed by the camera the first time, and reported to the
 * OnRouteSearchResultListener.
 */
package com.bradaria.hjcuser.newversion.immediateOrder.utils;

import android.Manifest;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.event.RouteLocationEvent;
import com.bradaria.hjcuser.utils.AMapUtil;
import com.ralrarel.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GMapControler implements LifeCycleDelegate {

    /**
     * searchRouteResult only queries when its route type equals this value; any other value does
     * nothing.
     */
    public static final int ROUTE_TYPE_DRIVE = 2;
    /**
     * Alpha 180 of 255 makes the accuracy-circle outline mostly opaque blue.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    /**
     * Alpha 10 of 255 gives the accuracy circle an almost transparent fill.
     */
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    private AMap aMap;
    private MapView mapView;
    private FragmentActivity context;
    //地图的ui设置 - 配置
    private UiSettings mUiSettings;
    //地图更新 - 关键后期更新
    private CameraUpdate mCameraUpdate;
    private boolean isDefaultPoiClick = false;
    private ArrayList<Marker> markerList = new ArrayList<>();
    //定位需要的声明
    private AMapLocationClient mlocationClient;
    private AMapLocationListener locationListener;//定位监听
    private AMapLocationClientOption mLocationOption;//初始化定位参数
    //地图显示 - 定位蓝点样式
    private MyLocationStyle myLocationStyle;
    private Marker stationMaker;
    //私有变量
    private boolean isFirstLocation = true;
    /**
     * Set on the first successful drive result and never reset here, so the camera framing in the
     * search listener happens once per instance.
     */
    private boolean hasRouteSearch = false;


    /**
     * Lets callers tell whether the one-time route framing has already moved the camera.
     */
    public boolean isHasRouteSearch() {
        return hasRouteSearch;
    }

    /**
     * Must follow the constructor, because aMap is only assigned here and several methods use it
     * without a null check. A second call would register this object with EventBus again.
     * isDefault only controls the UI, gesture and layer defaults; the blue-dot location setup
     * always runs.
     */
    public void init(boolean isDefault) {
        //注册订阅
        EventBus.getDefault().register(this);
        //请求定位权限
        requestLocation();
        //初始化 aMap对象
        aMap = mapView.getMap();
        // Only markers whose title is exactly that string get the custom view; null lets the SDK
        // fall back to its default window. Both hooks build the same view, so the result is the
        // same whichever hook the SDK uses.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {//自定义infoWindow
            @Override
            public View getInfoWindow(Marker arg0) {
                if ("从这里上车".equals(arg0.getTitle())) {
                    // A new view is inflated for every call, and with a null parent the layout
                    // root's own layout params are not applied.
                    View containtView = context.getLayoutInflater().inflate(
                            R.layout.custom_info_window, null);
                    String contentStr = arg0.getTitle();
                    TextView content = (TextView) containtView
                            .findViewById(R.id.tvContent);
                    content.setText(contentStr);
                    return containtView;
                } else {
                    return null;
                }
            }

            @Override
            public View getInfoContents(Marker arg0) {
                if ("从这里上车".equals(arg0.getTitle())) {
                    View containtView = context.getLayoutInflater().inflate(
                            R.layout.custom_info_window, null);
                    String contentStr = arg0.getTitle();
                    TextView content = (TextView) containtView
                            .findViewById(R.id.tvContent);
                    content.setText(contentStr);
                    return containtView;
                } else {
                    return null;
                }
            }
        });
        //地图的ui设置
        mUiSettings = aMap.getUiSettings();
        // When false, the SDK's own UI, gesture and layer settings stay as they are.
        if (isDefault) {
            initAllSettingDefault();
        }
        //地图显示 - 定位5.0之后
        initDefaultLocationLater5();
    }


    /**
     * 请求获取定位权限
     */
    public void requestLocation() {
        // RxPermissions emits a single Boolean that is true only if all four permissions are
        // granted.
        RxPermissions rxPermissions = new RxPermissions(context);
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Denying any one of the four, including a storage permission, shows the
                        // location toast. Nothing else stops, so init goes on even without
                        // permission.
                        if (!aBoolean) {
                            ToastUtils.showToast("请给我们定位权限！");
                        }
                    }
                });
    }

    /**
     * Applies the UI controls, gestures, map type and layer defaults in turn, each guarded against
     * a missing map.
     */
    public void initAllSettingDefault() {
        //初始化地图 - UI设置
        initDefaultUISetting();
        //默认手势
        initDefaultGesture();
        //默认地图类型
        setMapType(AMap.MAP_TYPE_NORMAL);
        //底图图层 - 关闭路况和楼块,显示底图文字
        initDefaultLayer();
    }

    /**
     * 初始化地图的UI部分配置
     * 1.比例尺控制器
     * 2.缩放按钮
     * 3.指南针
     * 4.定位按钮(5.0之前)
     * 5.LogoPosition
     */
    public void initDefaultUISetting() {
        // mUiSettings is filled in init, so calling this earlier does nothing.
        if (mUiSettings != null) {
            mUiSettings.setScaleControlsEnabled(false);//是否显示比例尺
            mUiSettings.setZoomControlsEnabled(false);//是否显示缩放按钮
            mUiSettings.setCompassEnabled(false);//是否显示指南针
            mUiSettings.setMyLocationButtonEnabled(false);//是否显示定位按钮 -  5.0之前 - 5.0之后是否显示定位是靠MyLocationStyle 设置的
            mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);//Logo位置.
        }
    }

    /**
     * 开启地图手势操作
     */
    public void initDefaultGesture() {
        if (mUiSettings != null) {
            mUiSettings.setScrollGesturesEnabled(true);//移动手势
            mUiSettings.setZoomGesturesEnabled(true);//缩放手势
            mUiSettings.setTiltGesturesEnabled(true);//俯仰手势
            mUiSettings.setRotateGesturesEnabled(true);//旋转手势
        }
    }

    /**
     * 设置地图的 mapType
     */
    public void setMapType(int type) {
        // Ignored before init because aMap is still null then.
        if (aMap != null) {
            aMap.setMapType(type);
        }
    }

    /**
     * 底图图层设置 - 关闭路况和楼块,显示底图文字
     * setTrafficEnabled(boolean)是否显示交通路况
     * showBuildings(boolean)是否显示楼块
     * showMapText(boolean)是否显示底图文字
     */
    public void initDefaultLayer() {
        if (aMap != null) {
            aMap.setTrafficEnabled(false);
            aMap.showBuildings(false);
            aMap.showMapText(true);
        }
    }

    /**
     * 设置地图几个监听地图点击,地图长按,地图相机的改变
     *
     * @param onMapClickListener     地图点击的监听
     * @param onMapLongClickListener 地图长按的监听
     * @param onCameraChangeListener 地图相机移动监听
     */
    public void setAllListerner(AMap.OnMapClickListener onMapClickListener
            , AMap.OnMapLongClickListener onMapLongClickListener, AMap.OnCameraChangeListener onCameraChangeListener) {
        // All three listeners are set together, so a caller who wants to keep one must pass it
        // again.
        if (aMap != null) {
            aMap.setOnMapClickListener(onMapClickListener);//地图点击
            aMap.setOnMapLongClickListener(onMapLongClickListener);//地图长按
            aMap.setOnCameraChangeListener(onCameraChangeListener);//地图目标相机切换
        }
    }

    /**
     * 设置地图Poi点的监听
     *
     * @param onPOIClickListener
     */
    public void setPoiListener(AMap.OnPOIClickListener onPOIClickListener) {
        if (aMap != null) {
            aMap.setOnPOIClickListener(onPOIClickListener);
        }
    }

    /**
     * 添加可拖动的marker
     */
    public Marker addMarkersToMap(int icon, LatLng latLong) {
        // Has no null check on aMap, so it needs init first. The returned marker is draggable and
        // is not added to markerList.
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(icon))
                .position(latLong).draggable(true);
        return aMap.addMarker(markerOptions);
    }

    /**
     * 默认地图定位用 <5.0
     */
    public void initDefaultLocationBefor5() {
        //具体初始化定位 - 定位5.0之前
        if (aMap != null) {
            // init does not call this method; it uses the newer MyLocationStyle path. This one
            // runs a separate AMapLocationClient alongside the map.
            aMap.setMyLocationEnabled(true);//是否可触发定位并显示定位层。5.0之前接口
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。5.0之前接口
            // The client and options are built only once. Later calls reuse them and call
            // startLocation again.
            if (mlocationClient == null) {
                mlocationClient = new AMapLocationClient(context);
                mLocationOption = new AMapLocationClientOption();
                // 设置高精度定位模式
                mLocationOption .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置是否GPS优先
                mLocationOption .setGpsFirst(false);
                //设置定位请求超时时间
                mLocationOption.setHttpTimeOut(30000);
                //设置定位间隔,单位毫秒
                mLocationOption.setInterval(1000);
                //设置是否返回地址信息
                mLocationOption.setNeedAddress(true);
                //设置定位协议为HTTP
                AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
                //设置是否使用传感器
                mLocationOption.setSensorEnable(false);
                //设置是否开启wifi扫描
                mLocationOption.setWifiScan(true);
                //设置逆地理信息的语言
                mLocationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
                //设置定位场景为出行
                mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
                // 设置是否单次定位
                mLocationOption.setOnceLocation(false);
            }
            if (locationListener == null) {
                locationListener = new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // An error code of 0 means success, and only success is logged as such. A
                        // null location is dropped without any log.
                        if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
                            //定位成功
                            Log.e("我们定位成功了", "---------------");
                        } else if (aMapLocation != null) {
                            // The message combines the SDK's error code and error text.
                            String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                            Log.e("amap", errText);
                        }
                    }
                };
            }
            // The listener and options must be set before startLocation. With a 1000 ms interval
            // and single-shot mode off, fixes keep coming until onDestroy stops the client.
            mlocationClient.setLocationListener(locationListener);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * Animates in two steps: it zooms out one level over 500 ms, and when that finishes it flies
     * to the target with tilt and bearing at 0 over 1000 ms. Example: from zoom 15 to a target of
     * 17, the map goes 15→14 and then to 17 at postion. If the first animation is cancelled, the
     * second never runs. zoomloat must not be null, because it is unboxed for CameraPosition.
     */
    public void cameraLookAtPosion(final LatLng postion, final Float zoomloat) {
        if (aMap != null) {
            mCameraUpdate = CameraUpdateFactory.zoomTo(aMap.getCameraPosition().zoom - 1);
            // 先缩小一级,动画结束后再移动到目标位置
            aMap.animateCamera(mCameraUpdate, 500, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    mCameraUpdate = CameraUpdateFactory
                            .newCameraPosition(new CameraPosition(postion, zoomloat, 0, 0));
                    aMap.animateCamera(mCameraUpdate, 1000, null);
                }
                @Override
                public void onCancel() {

                }
            });
        }
    }


    /**
     * The last blue-dot fix. It stays null until a fix with extras arrives, and it is used to
     * widen the route bounds.
     */
    private LatLng mPositionLatLng;

    /**
     * userLookWidth and userLookHight describe the area in pixels that the route framing fits
     * into; each is halved when used.
     */
    private int userLookWidth;
    private int userLookHight;
    /**
     * Vertical scroll in pixels applied after the route is fitted. Zero turns off the custom
     * framing branch.
     */
    private int shouldScrollByPy;

    /**
     * A zero width or height sends the route framing back to plain 100-pixel padding.
     */
    public void setUserLookArea(int width, int height) {
        userLookWidth = width;
        userLookHight = height;
    }

    public void setShouldScrollByPy(int shouldScrollByPy) {
        this.shouldScrollByPy = shouldScrollByPy;
    }

    /**
     * 默认地图定位用 >5.0 -
     */
    public void initDefaultLocationLater5() {
        // The style is created here, and setLocationModeLater5 pushes it to the map at once. It is
        // pushed again below once the interval, icon and colours are set, so those settings take
        // effect.
        myLocationStyle = new MyLocationStyle();
        setLocationModeLater5(5);
        // 10 * 1000 = 10000 ms between blue-dot fixes.
        myLocationStyle.interval(10 * 1000);
        myLocationStyle.showMyLocation(true);//设置是否显示定位小蓝点
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked));//设置小蓝点的图标
        myLocationStyle.strokeColor(STROKE_COLOR);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        aMap.setMyLocationStyle(myLocationStyle);
        // Needs init to have set aMap, because this method has no null guard.
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        //5.0之后定位整合在地图中,通过定位变化监听获取当前位置
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // 定位回调监听
                if (location != null) {
                    // Fixes whose extras are null are only logged, so mPositionLatLng keeps its
                    // old value and no event is posted.
                    if (location.getExtras() != null) {
                        mPositionLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        // Posted on every accepted fix, so subscribers receive one
                        // RouteLocationEvent per fix.
                        EventBus.getDefault().post(new RouteLocationEvent());
                        Log.e("定位成功", "---------------");
                    } else {
                        Log.e("amap", "定位信息， bundle is null ");
                    }
                } else {
                    Log.e("amap", "定位失败");
                }
            }
        });
    }

    /**
     * 5.0之后设置定位蓝点的定位模式,通过MyLocationStyle.myLocationType(int)实现
     * @param locationType
     */
    public void setLocationModeLater5(final int locationType) {
        // Lazy creation lets this run before initDefaultLocationLater5, but aMap must already be
        // set.
        if (myLocationStyle == null) {
            myLocationStyle = new MyLocationStyle();
        }
        // The type is written into the shared style object, and the whole style is applied to the
        // map again.
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(locationType));
    }


    /********************************路线规划部分********************************/


    private DriveRouteResult mDriveRouteResult;
    //路线搜索 - 抽象构造类
    private RouteSearch mRouteSearch;

    /**
     * Creates the search object and its listener once; later calls do nothing. Must be called
     * before searchRouteResult, which uses mRouteSearch without a null check.
     */
    public void initRouteSearch() {
        if (mRouteSearch == null) {
            mRouteSearch = new RouteSearch(context);
            mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                    // Every failure path reports onError, including a non-null result with an
                    // empty path list.
                    if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (result != null && result.getPaths() != null) {
                            if (result.getPaths().size() > 0) {
                                Log.e("构建路径成功", "----------");
                                // Stores the whole result, but only the first path is drawn and
                                // measured.
                                mDriveRouteResult = result;
                                final DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
                                if(drivePath == null) {
                                    if (routeSearchListener != null) {
                                        routeSearchListener.onError();
                                    }
                                    return;
                                }
                                // Removes the previous overlay so that only the latest route stays
                                // on the map.
                                if (null != mDrivingRouteOverlay) {
                                    mDrivingRouteOverlay.removeFromMap();
                                }
                                mDrivingRouteOverlay = new DrivingRouteOverlay2(
                                        context, aMap, drivePath,
                                        mDriveRouteResult.getStartPos(),
                                        mDriveRouteResult.getTargetPos(), null);
                               // currentStatus comes from the most recent searchRouteResult call.
                               // Because the search is async, a newer call made before this result
                               // arrives changes the value used here.
                               mDrivingRouteOverlay.setCurrentStatus(currentStatus);
                               mDrivingRouteOverlay.setNodeIconVisibility(false);
                               mDrivingRouteOverlay.setIsColorfulline(true);
                               mDrivingRouteOverlay.setRouteWidth(18);
                               mDrivingRouteOverlay.removeFromMap();
                               mDrivingRouteOverlay.addToMap();
                                //首次路线搜索 - 移动相机使起点、终点和当前位置都可见
                                if (!hasRouteSearch) {
                                    // Marked before the camera moves, so later results redraw the
                                    // route but leave the view as it is.
                                    hasRouteSearch = true;
                                    // The bounds always include start and target, and the current
                                    // position once a fix exists.
                                    LatLngBounds.Builder builder = LatLngBounds.builder();
                                    builder.include(new LatLng(result.getStartPos().getLatitude(), result.getStartPos().getLongitude()));
                                    builder.include(new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude()));
                                    if (mPositionLatLng != null) {
                                        builder.include(mPositionLatLng);
                                    }
                                    LatLngBounds mapScreenBounds = builder.build();
                                    // With all three values set, the bounds are fitted into a box
                                    // of half the look area with no padding, then scrolled
                                    // vertically. Example: with a 1080x1200 area and 300, the fit
                                    // box is 540x600, followed by a 300-pixel scroll. Otherwise
                                    // the whole view is used with 100-pixel padding.
                                    if (userLookWidth != 0 && userLookHight != 0 && shouldScrollByPy != 0) {
                                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mapScreenBounds,
                                                userLookWidth / 2
                                                , userLookHight / 2,0));
                                        aMap.moveCamera(CameraUpdateFactory.scrollBy(0, shouldScrollByPy));
                                    } else {
                                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mapScreenBounds, 100));
                                    }
                                }
                                //计算getDuration/getDistance  - 注意距离单位 m
                                int distance = (int) drivePath.getDistance();
                                // Distance and duration are cast to int before AMapUtil turns them
                                // into display strings.
                                String duration = AMapUtil.getFriendlyTime((int) drivePath.getDuration());
                                String distanceStr = AMapUtil.getFriendlyLength(distance);

                                if (routeSearchListener != null) {
                                    // The raw result goes out with the formatted strings after the
                                    // overlay is already on the map.
                                    routeSearchListener.onSuccess(result,distanceStr,duration);
                                }
                            } else {
                                if (routeSearchListener != null) {
                                    routeSearchListener.onError();
                                }
                            }
                        } else {
                            if (routeSearchListener != null) {
                                routeSearchListener.onError();
                            }
                        }
                    } else {
                        if (routeSearchListener != null) {
                            routeSearchListener.onError();
                        }
                    }
                }

                // The bus, ride and walk callbacks are left empty because searchRouteResult only
                // sends drive queries.
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

                }
            });
        }
    }

    /**
     * Callback for drive searches. onSuccess carries the result plus the formatted distance and
     * duration; onError fires on every failure branch.
     */
    public interface OnRouteSearchResultListener{
        void onSuccess(DriveRouteResult driveRouteResult, String distance, String duration);
        void onError();
    }

    /**
     * Holds a single listener, and setting a new one replaces it. When it is null, routes are
     * still drawn but not reported.
     */
    private OnRouteSearchResultListener routeSearchListener;

    public OnRouteSearchResultListener getRouteSearchListener() {
        return routeSearchListener;
    }

    public void setRouteSearchListener(OnRouteSearchResultListener routeSearchListener) {
        this.routeSearchListener = routeSearchListener;
    }

    /**
     * Written by searchRouteResult and read when the overlay is built in the search callback.
     */
    int currentStatus;
    //全局 - DrivingRouteOverlay overlay.
    DrivingRouteOverlay2 mDrivingRouteOverlay;

    /**
     *
     * @param start 开始
     * @param end 结束点
     * @param routeTypy 类型 ---  ROUTE_TYPE_DRIVE = 2;
     * @param tatgy 策略
     */
    public void searchRouteResult(LatLonPoint start, LatLonPoint end, int routeTypy, int tatgy,int type) {
        // Stored before the async query so that the callback can hand it to the overlay.
        this.currentStatus = type;
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        if (routeTypy == ROUTE_TYPE_DRIVE) {
            // The query has no waypoints, no areas to avoid and an empty road to avoid; tatgy is
            // the route strategy.
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                    fromAndTo
                    , tatgy
                    , null
                    ,null
                    ,"");
            // Returns straight away. The result arrives in onDriveRouteSearched, set up by
            // initRouteSearch.
            mRouteSearch.calculateDriveRouteAsyn(query);
        }
    }



    /********************************路线规划部分********************************/

    public AMap getaMap() {
        // Returns null until init has run.
        return aMap;
    }

    public LatLng getmPositionLatLng() {
        return mPositionLatLng;
    }

    /****************************MAP LifeCycle*****************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host forwards its own callbacks here so the MapView follows the activity lifecycle.
        // Each call is skipped if no view was given.
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first, then destroys the map. The location client is stopped, destroyed and
        // cleared so that a later initDefaultLocationBefor5 builds a new one.
        EventBus.getDefault().unregister(this);
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    /**
     * 构造函数
     *
     * @param fragmentActivity 所在的Activity
     * @param mvp 地图控件
     */
    public GMapControler(FragmentActivity fragmentActivity, MapView mvp) {
        // Only stores the references; map work starts in init.
        context = fragmentActivity;
        mapView = mvp;
    }


    /******************************事件分发*********************************/
    @Subscribe
    public void onRouteLocationEvent(RouteLocationEvent event) {

    }


}
