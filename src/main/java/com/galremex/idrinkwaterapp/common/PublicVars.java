package com.galremex.idrinkwaterapp.common;

import com.galremex.idrinkwaterapp.model.TipItem;
import com.galremex.idrinkwaterapp.model.WeatherItem;

import java.util.ArrayList;

/**
 * 客户端通用变量
 * 只用作客户端缓存
 */
public class PublicVars{
    /**
     * 地理位置信息
     */
    public static GeoData geoData;

    /**
     * 天气信息
     */
    public static WeatherItem weather;

    /**
     * 随机喝水贴士
     */
    public static ArrayList<TipItem> randomTips;
}
