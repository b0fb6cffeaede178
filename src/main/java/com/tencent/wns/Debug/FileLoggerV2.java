/*
 * Collects formatted log lines in memory and writes them to a FileLogSystemV3 on a background
 * HandlerThread, using two queues so that output can keep appending while a batch is written.
 * output adds a line to the current write queue under the object's lock and asks for a flush once
 * that queue's count passes 20. flush replaces any pending flush messages with one immediate
 * message. On the handler thread, doFlush swaps the write and read roles, converts the read
 * queue's lines to bytes, passes them to writeToday, then clears that queue and its count. After
 * each flush message a delayed flush is scheduled 8 seconds later if none is pending, so small
 * batches are still written.
 */
package com.tencent.wns.Debug;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class FileLoggerV2 extends ILogger implements Handler.Callback {
    protected FileLogSystemV3 mLogSystem;

    /**
     * 用双缓冲
     */
    protected volatile ConcurrentLinkedQueue<String> bufferA = new ConcurrentLinkedQueue<String>();
    protected volatile ConcurrentLinkedQueue<String> bufferB = new ConcurrentLinkedQueue<String>();

    /**
     * Each counter belongs to the queue with the same letter and counts the lines added to it
     * since it was last flushed.
     */
    protected volatile AtomicInteger logCountA = new AtomicInteger(0);
    protected volatile AtomicInteger logCountB = new AtomicInteger(0);

    /**
     * writeLogCount and readLogCount always point at the counters paired with writeBuffer and
     * readBuffer; swapBuffers changes all four together.
     */
    protected volatile AtomicInteger writeLogCount = logCountA;
    protected volatile AtomicInteger readLogCount = logCountB;

    protected volatile ConcurrentLinkedQueue<String> writeBuffer = bufferA;
    protected volatile ConcurrentLinkedQueue<String> readBuffer = bufferB;

    protected ArrayList<String> logs = new ArrayList<String>();
    protected Handler handler;
    protected HandlerThread thread;
    /**
     * doFlush returns at once while this is set.
     */
    protected volatile boolean flushing = false;

    /**
     * MSG_FLUSH is an immediate flush requested by flush(); MSG_FLUSH_DELAY is the periodic timer
     * flush.
     */
    protected static final int MSG_FLUSH = 1024;
    protected static final int MSG_FLUSH_DELAY = MSG_FLUSH + 1;

    public FileLoggerV2(Context context) {
        this(context, "default", 0, 0);
    }

    /**
     * Id names the last folder of both the external and the internal work path; the short
     * constructor passes "default" and 0 for both limits to FileLogSystemV3.
     */
    public FileLoggerV2(Context context, String Id, int maxFileSize, int maxFilePeriod) {
        String externalWorkFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "Tencent" + File.separator + "wns" + File.separator + Id;
        String innerWorkFolder = context.getFilesDir().getAbsolutePath() + File.separator + Id;

        mLogSystem = new FileLogSystemV3(externalWorkFolder, innerWorkFolder, maxFileSize, maxFilePeriod);
        thread = new HandlerThread("wns.file.logger", 10);
        thread.start();
        handler = new Handler(thread.getLooper(), this);

        // Starts the periodic timer as soon as the handler exists.
        prepareNextFlush();
    }

    public FileLogSystemV3 getFileLogSystem() {
        return mLogSystem;
    }

    @Override
    public void output(long curTime, int pri, String tag, String msg, Throwable tr) {
        // Added under the swap's lock, so a line never lands in a buffer that is being written.
        synchronized (this) {
            writeBuffer.add(format(curTime, pri, tag, msg, tr));
        }
        // Example: the 21st line since the last flush makes the count 21, which is more than 20,
        // so a flush is queued.
        if (writeLogCount.addAndGet(1) > 20) flush();
    }

    private void swapBuffers() {
        synchronized (this) {
            // The queue that was collecting lines becomes the one to read. Example: at start read
            // is B and write is A, so the first swap makes A the read queue and sends new lines to
            // B.
            if (bufferA == readBuffer) {
                readBuffer = bufferB;
                writeBuffer = bufferA;
                readLogCount = logCountB;
                writeLogCount = logCountA;
            } else {
                readBuffer = bufferA;
                writeBuffer = bufferB;
                readLogCount = logCountA;
                writeLogCount = logCountB;
            }
        }
    }

    /**
     * Reused by every doFlush and cleared at its start.
     */
    List<byte[]> list = new ArrayList<byte[]>();

    public void doFlush() {
        if (flushing) return;
        flushing = true;

        swapBuffers();

        list.clear();
        for (String str : readBuffer) {
            list.add(str.getBytes());
        }

        mLogSystem.writeToday(list);

        // The queue and its count are reset only after writeToday returns, so the next swap hands
        // output an empty queue.
        readBuffer.clear();
        readLogCount.set(0);

        flushing = false;
    }

    public void flush() {
        if (handler != null) {
            // Dropping both pending kinds leaves exactly one flush message queued.
            if (handler.hasMessages(MSG_FLUSH) || handler.hasMessages(MSG_FLUSH_DELAY)) {
                handler.removeMessages(MSG_FLUSH);
                handler.removeMessages(MSG_FLUSH_DELAY);
            }
            handler.sendEmptyMessage(MSG_FLUSH);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_FLUSH) {
            doFlush();
            // flush() removed the periodic flush, so it is scheduled again here.
            prepareNextFlush();
        } else if (msg.what == MSG_FLUSH_DELAY) {
            doFlush();
            prepareNextFlush();
        }
        return false;
    }

    private void prepareNextFlush() {
        if (handler != null) {
            // At most one delayed flush message is kept pending.
            if (!handler.hasMessages(MSG_FLUSH_DELAY)) {
                long delay = 8 * 1000;
                handler.sendEmptyMessageDelayed(MSG_FLUSH_DELAY, delay);
            }
        }
    }
}
