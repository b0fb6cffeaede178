/*
 * Carries a log control request, a time, a log level, a version and a last time, for JCE transfer
 * under tags 0 to 3. writeTo always writes all four, and readFrom marks each one required, so a
 * stream lacking any tag is treated as an error rather than decoded with a default.
 */
package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLogControlReq extends JceStruct implements Cloneable{
	public int time = 0;
	public byte loglevel = 0;
	/**
	 * version is a short, so it holds only -32768 to 32767; a larger int cast into it wraps, for
	 * example 40000 becomes -25536.
	 */
	public short version = 0;
	public int lasttime = 0;
	public String className() {
		return "QMF_LOG.WnsCmdLogControlReq";
	}
	public String fullClassName() {
		return "com.tencent.wns.jce.QMF_LOG.WnsCmdLogControlReq";
	}
	public WnsCmdLogControlReq(){
	}
	public WnsCmdLogControlReq(int time,byte loglevel,short version,int lasttime){
		this.time = time;
		this.loglevel = loglevel;
		this.version = version;
		this.lasttime = lasttime;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public byte getLoglevel() {
		return loglevel;
	}
	public void setLoglevel(byte loglevel) {
		this.loglevel = loglevel;
	}
	public short getVersion() {
		return version;
	}
	public void setVersion(short version) {
		this.version = version;
	}
	public int getLasttime() {
		return lasttime;
	}
	public void setLasttime(int lasttime) {
		this.lasttime = lasttime;
	}
	public boolean equals(Object o)
	{
		if(o == null)
		{
			return false;
		}
		WnsCmdLogControlReq t = (WnsCmdLogControlReq) o;
		return (
				  JceUtil.equals(this.time, t.time)
				  && JceUtil.equals(this.loglevel, t.loglevel)
				  && JceUtil.equals(this.version, t.version)
				  && JceUtil.equals(this.lasttime, t.lasttime)
				  );
	}
	/**
	 * Always returns 0, after printing the stack trace of an exception it throws and catches
	 * itself, so every instance hashes alike.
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
	 * All four fields are primitives, so super.clone gives a fully independent copy.
	 */
	public Object clone()
	{
		Object o = null;
		try
		{
			o = (WnsCmdLogControlReq) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			assert false;
		}
		return o;
	}
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.time, 0);
		_os.write(this.loglevel, 1);
		_os.write(this.version, 2);
		_os.write(this.lasttime, 3);
	}
	public void readFrom(JceInputStream _is)
	{
		this.time = _is.read(this.time, 0, true);
		this.loglevel = _is.read(this.loglevel, 1, true);
		this.version = _is.read(this.version, 2, true);
		this.lasttime = _is.read(this.lasttime, 3, true);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.time, "time");
		_ds.display(this.loglevel, "loglevel");
		_ds.display(this.version, "version");
		_ds.display(this.lasttime, "lasttime");
	}
	/**
	 * The last field passes false, unlike the others, which marks it as the end of the one-line
	 * form.
	 */
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.time, true);
		_ds.displaySimple(this.loglevel, true);
		_ds.displaySimple(this.version, true);
		_ds.displaySimple(this.lasttime, false);
	}

}
