// Stand-in for the Baidu location SDK: one location result: its type and, when Geocoder knows it, its address.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType;
    String city = "", district = "", street = "";
    final List<Poi> poiList = new ArrayList<>();

    public int getLocType() { return locType; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public List<Poi> getPoiList() { return poiList; }
}
