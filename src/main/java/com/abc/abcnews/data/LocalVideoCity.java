package com.abc.abcnews.data;

/**
 * Used as a way to place a city name in between items in the local video list.
 */
public class LocalVideoCity implements LocalVideoViewItem{
    String mCityName;

    /**
     * The name is stored as given; null is kept.
     */
    public LocalVideoCity(String cityName){
        mCityName = cityName;
    }

    public String getName(){
        return mCityName;
    }
}
