/*
 * Binds Configuration through a provider that fetches the singleton on each injection, so screens
 * get the one LoveZoneApp.onCreate installed, while AudioManager is bound to the instance that
 * exists when the module is configured.
 */
package com.tencent.loverzone;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.tencent.loverzone.util.AudioManager;

/**
 * RoboGuice 的绑定: 界面注入的应用设置, 以及唯一的录音和放音器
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
        bind(AudioManager.class).toInstance(AudioManager.getInstance());
    }
}
