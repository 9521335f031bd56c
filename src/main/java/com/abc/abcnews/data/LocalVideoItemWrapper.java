/*
 * Pairs a local video row with its city name, making it one kind of entry in the local video list
 * beside city headers and dividers.
 */
package com.abc.abcnews.data;

import com.abc.abcnews.data.table.LocalVideoItem;

public class LocalVideoItemWrapper implements LocalVideoViewItem{
    LocalVideoItem mLocalVideoItem;
    String mCityName;

    public LocalVideoItemWrapper(LocalVideoItem localVideoItem, String cityName){
        mLocalVideoItem = localVideoItem;
        mCityName = cityName;
    }

    public String getCityName(){
        return mCityName;
    }

    public LocalVideoItem getLocalVideoItem(){
        return mLocalVideoItem;
    }

}
