/*
 * Computes segment geometry for a marker moving along a list of LatLng points: the slope in
 * latitude per longitude, a line's intercept, and the angle an icon should turn to face along a
 * segment. The list overloads take the segment from startIndex to startIndex+1 and pass it to the
 * point-pair versions. getAngle treats getSlope's Double.MAX_VALUE result as a north-south
 * segment.
 */
package com.prinenor.trafficlaw.utils;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class MoveAnimationUtil {

    private static MoveAnimationUtil mInstance;

    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static MoveAnimationUtil getInstance(){
        if (mInstance == null){
            mInstance = new MoveAnimationUtil();
        }
        return mInstance;
    }


    private double DISTANCE = 0.00001;

    /**
     * 根据点获取图标转的角度
     */
    public  double getAngle(int startIndex,List<LatLng> pointList) {
        // A following point must exist, so passing the last index throws here; a negative index
        // fails inside List.get instead.
        if ((startIndex+1)>=pointList.size()){
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = pointList.get(startIndex);
        LatLng endPoint = pointList.get(startIndex+1);
        return getAngle(startPoint,endPoint);
    }

    /**
     * 根据点获取图标转的角度
     */
    public  double getAngle(LatLng startPoint, LatLng endPoint) {
        double slope = getSlope(startPoint, endPoint);
        if (slope == Double.MAX_VALUE) {
            if (endPoint.latitude > startPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // atan only yields -90..90 degrees, so when the latitude change and the slope have
        // opposite signs, 180 is added to reach the other half-plane. For example, (0,0) to lat 1,
        // lon -1 gives slope -1, so atan is -45 and the angle is -45+180-90 = 45; lat 1, lon 1
        // gives 45-90 = -45.
        if ((endPoint.latitude - startPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /**
     * 根据点和斜率算出截距
     */
    public double getInterception(double slope, LatLng point) {

        // Solves lat = slope * lon + b for b at the given point.
        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    /**
     * 算出斜率
     */
    public  double getSlope(int startIndex,List<LatLng> pointList) {
        if ((startIndex+1)>=pointList.size()){
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = pointList.get(startIndex);
        LatLng endPoint = pointList.get(startIndex+1);
        return getSlope(startPoint,endPoint);
    }

    /**
     * 算出斜率
     */
    public  double getSlope(LatLng startPoint, LatLng endPoint) {
        // Equal longitudes would divide by zero, so Double.MAX_VALUE is returned as a sentinel
        // that getAngle checks.
        if (endPoint.longitude == startPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((endPoint.latitude - startPoint.latitude) / (endPoint.longitude - startPoint.longitude));
        return slope;

    }

}
