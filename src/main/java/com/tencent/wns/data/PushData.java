/*
 * Carries one push message, a timestamp and a byte payload, and moves arrays of them through
 * Intent extras. toIntent writes a count plus indexed time and data entries, and fromIntent reads
 * the same indexed keys back into new objects. Instances come only from create, which stamps the
 * current time.
 */
package com.tencent.wns.data;

import android.content.Intent;

public final class PushData {
    private long time = 0;
    private byte[] data = null;
    
    /**
     * A missing count gives 0 and an empty array. For a count of 2, the keys read are push.time0,
     * push.data0, push.time1 and push.data1. A missing time becomes 0, replacing the timestamp
     * create set, and missing data stays null.
     */
    public static PushData[] fromIntent(Intent intent) {
        int count = intent.getIntExtra(Const.Push.CountField, 0);
        PushData[] array = new PushData[count];
        
        for (int i = 0; i < array.length; ++i) {
            String index = String.valueOf(i);
            
            array[i] = PushData.create();
            array[i].setTime(intent.getLongExtra(Const.Push.TimeField + index, 0));
            array[i].setData(intent.getByteArrayExtra(Const.Push.DataField + index));
        }
        
        return array;
    }
    
    /**
     * Writes the same layout as the array form, with count 1 and index 0, so fromIntent returns a
     * one-element array.
     */
    public static void toIntent(Intent intent, PushData data) {
        intent.putExtra(Const.Push.CountField, 1);
        intent.putExtra(Const.Push.TypeField, Const.Push.TYPE_BIZ_PUSH);
        intent.putExtra(Const.Push.TimeField + 0, data.getTime());
        intent.putExtra(Const.Push.DataField + 0, data.getData());
    }
    
    public static void toIntent(Intent intent, PushData[] array) {
        intent.putExtra(Const.Push.CountField, array.length);
        
        for (int i = 0; i < array.length; ++i) {
            // The type key carries no index, so each pass overwrites the same extra. An empty
            // array writes count 0 and no type at all.
            intent.putExtra(Const.Push.TypeField, Const.Push.TYPE_BIZ_PUSH);
            intent.putExtra(Const.Push.TimeField + String.valueOf(i), array[i].getTime());
            intent.putExtra(Const.Push.DataField + String.valueOf(i), array[i].getData());
        }
    }
    
    public static PushData create() {
        return new PushData(System.currentTimeMillis());
    }
    
    /**
     * Private, so create is the only way to obtain an instance.
     */
    private PushData(long time) {
        setTime(time);
    }
    
    public long getTime() {
        return time;
    }
    
    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
