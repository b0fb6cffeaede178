/*
 * Holds one log entry, a time, a uin, a level, two hint numbers and a text, for JCE transfer. Its
 * tags run from 1 to 6 rather than from 0, and writeTo and readFrom must keep that numbering in
 * step. writeTo writes every field on each call, and readFrom marks every tag as required, so the
 * stream treats any missing tag as an error instead of filling in a default.
 */
package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class LogInfo extends JceStruct implements Cloneable{
	public long time = 0;
	public int uin = 0;
	public byte loglevel = 0;
	public int hint1 = 0;
	public int hint2 = 0;
	public String log_detail = "";
	public String className() {
		return "QMF_LOG.LogInfo";
	}
	public String fullClassName() {
		return "com.tencent.wns.jce.QMF_LOG.LogInfo";
	}
	public LogInfo(){
	}
	public LogInfo(long time,int uin,byte loglevel,int hint1,int hint2,String log_detail){
		this.time = time;
		this.uin = uin;
		this.loglevel = loglevel;
		this.hint1 = hint1;
		this.hint2 = hint2;
		this.log_detail = log_detail;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getUin() {
		return uin;
	}
	public void setUin(int uin) {
		this.uin = uin;
	}
	public byte getLoglevel() {
		return loglevel;
	}
	public void setLoglevel(byte loglevel) {
		this.loglevel = loglevel;
	}
	public int getHint1() {
		return hint1;
	}
	public void setHint1(int hint1) {
		this.hint1 = hint1;
	}
	public int getHint2() {
		return hint2;
	}
	public void setHint2(int hint2) {
		this.hint2 = hint2;
	}
	public String getLog_detail() {
		return log_detail;
	}
	public void setLog_detail(String log_detail) {
		this.log_detail = log_detail;
	}
	public boolean equals(Object o)
	{
		if(o == null)
		{
			return false;
		}
		LogInfo t = (LogInfo) o;
		return (
				  JceUtil.equals(this.time, t.time)
				  && JceUtil.equals(this.uin, t.uin)
				  && JceUtil.equals(this.loglevel, t.loglevel)
				  && JceUtil.equals(this.hint1, t.hint1)
				  && JceUtil.equals(this.hint2, t.hint2)
				  && JceUtil.equals(this.log_detail, t.log_detail)
				  );
	}
	/**
	 * Always returns 0, after printing the stack trace of an exception it throws and catches
	 * itself, so every instance hashes alike whatever its fields hold.
	 */
	public int hashCode()
	{
		try
		{
			throw new Exception("Need define key first!");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}
	/**
	 * super.clone copies fields shallowly; the copy refers to the same log_detail string, which is
	 * immutable, so the two objects stay independent.
	 */
	public Object clone()
	{
		Object o = null;
		try
		{
			o = (LogInfo) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			assert false;
		}
		return o;
	}
	/**
	 * Fields go out in tag order 1 to 6, the same order in which readFrom reads them back.
	 */
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.time, 1);
		_os.write(this.uin, 2);
		_os.write(this.loglevel, 3);
		_os.write(this.hint1, 4);
		_os.write(this.hint2, 5);
		_os.write(this.log_detail, 6);
	}
	public void readFrom(JceInputStream _is)
	{
		this.time = _is.read(this.time, 1, true);
		this.uin = _is.read(this.uin, 2, true);
		this.loglevel = _is.read(this.loglevel, 3, true);
		this.hint1 = _is.read(this.hint1, 4, true);
		this.hint2 = _is.read(this.hint2, 5, true);
		this.log_detail = _is.readString(6, true);
	}

	/**
	 * Each field is printed with its own name as the label, at the indent given by _level.
	 */
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.time, "time");
		_ds.display(this.uin, "uin");
		_ds.display(this.loglevel, "loglevel");
		_ds.display(this.hint1, "hint1");
		_ds.display(this.hint2, "hint2");
		_ds.display(this.log_detail, "log_detail");
	}
	/**
	 * The last field passes false, unlike the others, which marks it as the end of the one-line
	 * form.
	 */
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.time, true);
		_ds.displaySimple(this.uin, true);
		_ds.displaySimple(this.loglevel, true);
		_ds.displaySimple(this.hint1, true);
		_ds.displaySimple(this.hint2, true);
		_ds.displaySimple(this.log_detail, false);
	}

}
