/*
 * Configures the ImageLoader singleton once when the process starts. It also holds process-wide
 * state, namely a coin count, a colour name, a head value and three ranking lists, through plain
 * getters and setters. Every component that gets this application object reads and writes the same
 * fields. Each field is null until it is first set, and the accessors do no synchronisation.
 */
package com.belvivia.baseactivity;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
    private String coinNumber;
    private String colorName;
    private String mallHead;
    /**
     * The ranking lists are stored and returned by reference, so a caller that modifies a returned
     * list changes the shared copy.
     */
    private List<Map<String,Object>> rankingQue;
    private List<Map<String,Object>> rankingCaiNa;
    private List<Map<String,Object>> rankingCoin;

    public String getMallHead() {
        return mallHead;
    }

    public void setMallHead(String mallHead) {
        this.mallHead = mallHead;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getCoinNumber() {
        return coinNumber;
    }

    public void setCoinNumber(String coinNumber) {
        this.coinNumber = coinNumber;
    }

    public List<Map<String, Object>> getRankingQue() {
        return rankingQue;
    }

    public void setRankingQue(List<Map<String, Object>> rankingQue) {
        this.rankingQue = rankingQue;
    }

    public List<Map<String, Object>> getRankingCaiNa() {
        return rankingCaiNa;
    }

    public void setRankingCaiNa(List<Map<String, Object>> rankingCaiNa) {
        this.rankingCaiNa = rankingCaiNa;
    }

    public List<Map<String, Object>> getRankingCoin() {
        return rankingCoin;
    }

    public void setRankingCoin(List<Map<String, Object>> rankingCoin) {
        this.rankingCoin = rankingCoin;
    }

    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity is created, so adapters that call
        // ImageLoader.getInstance().displayImage find the loader already initialised.
        super.onCreate();

        ImageLoaderConfiguration configuration= new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCacheFileCount(500)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        ImageLoader.getInstance().init(configuration);
    }
}
