package com.tencent.loverzone;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;

/**
 * RoboGuice 的绑定: 界面注入的应用设置
 */
public class LoveZoneModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(Configuration.class).toProvider(new Provider<Configuration>() {
            @Override
            public Configuration get() {
                return (Configuration) Configuration.getInstance();
            }
        });
    }
}
