/*
 * Plain holder of one user's poke totals, with a no-argument constructor so it can be built by
 * reflection.
 */
package com.tencent.loverzone.model;

/**
 * 一个人戳一下的统计: 一共摇了多少下, 一次最多摇了多少下
 */
public class PokeInfo {

    public String uin;
    public long waves;
    public int max;

    public PokeInfo() {
    }
}
