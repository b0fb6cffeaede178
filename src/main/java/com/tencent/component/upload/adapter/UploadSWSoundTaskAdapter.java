/*
 * Describes a sound upload. start() sets the format code from the file's extension, and
 * getPackDescData() packs that code and the voice length from setVoiceSeconds() into an
 * SWUploadSoundReq. start() must run before packing, or the format is sent as 0.
 */
package com.tencent.component.upload.adapter;

import SWU.SWUploadSoundReq;
import SWU.SWUploadSoundRsp;

import com.qq.taf.jce.JceInputStream;
import com.tencent.component.upload.UploadBaseTaskAdapter;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;

public class UploadSWSoundTaskAdapter extends UploadBaseTaskAdapter {

	private String filePath;
	private int index;

	private int mSoundFileType = 0;
	private int mVoiceSeconds;
	
	public void setVoiceSeconds(int length){
		mVoiceSeconds = length;
	}

	@Override
	protected byte[] getPackDescData() {
		SWUploadSoundReq body = new SWUploadSoundReq();

		body.setEFormat(mSoundFileType);
		body.setISecondUp(mVoiceSeconds);
		body.setSClientip("");

		return pack("SWUploadSoundReq", body);
	}

	@Override
	protected int getFileType() {
		return 2;
	}

	@Override
	protected int getUploadType() {
		return 7;
	}

	/**
	 * The reply is unpacked into SWUploadSoundRsp and its id is logged. The cast is unchecked and
	 * fails where a caller expects another type.
	 */
	@Override
	protected <T> T getSucceedResult(byte[] pack) {
		SWUploadSoundRsp result = new SWUploadSoundRsp();
		result.readFrom(new JceInputStream(pack));
		TSLog.d("receive sound data:" + result.getSID());
		return (T) result;
	}

	public static long makeBatchId() {
		return System.currentTimeMillis();
	}

	public int getFileIndex() {
		return index;
	}

	public void setFileIndex(int index) {
		this.index = index;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public void start() {
		File file = super.getUploadFile();
		String fileName = file.getAbsolutePath();
		// The test runs on the lowercased path and includes no dot, so "a.MP3" and "voice.amp3"
		// both give 2, and everything else gives 1.
		if (fileName.toLowerCase().endsWith("mp3")) {
			mSoundFileType = 2;
		}
		else {
			mSoundFileType = 1;
		}
	}

	@Override
	public void stop() {
	}

	@Override
	public byte[] getControlData() {
		return new byte[0];
	}
}
