/*
 * Sets up xUtils once when the process starts, before any activity calls x.http() or x.image().
 */
package com.galdator.noahdream;

import android.app.Application;

import org.xutils.x;

/**
 * 应用入口：初始化 xUtils（网络、图片、数据库）。
 */
public class NoahApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
