/*
 * Answers a log control request with a time and a status, sent through JCE under tags 0 and 1.
 * Both are always written and both are required when read, so writeTo and readFrom must keep these
 * two tags paired.
 */
package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLogControlRsp extends JceStruct implements Cloneable{
	public int time = 0;
	public int status = 0;
	public String className() {
		return "QMF_LOG.WnsCmdLogControlRsp";
	}
	public String fullClassName() {
		return "com.tencent.wns.jce.QMF_LOG.WnsCmdLogControlRsp";
	}
	public WnsCmdLogControlRsp(){
	}
	public WnsCmdLogControlRsp(int time,int status){
		this.time = time;
		this.status = status;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Returns false for null; otherwise time and then status must both match.
	 */
	public boolean equals(Object o)
	{
		if(o == null)
		{
			return false;
		}
		WnsCmdLogControlRsp t = (WnsCmdLogControlRsp) o;
		return (
				  JceUtil.equals(this.time, t.time)
				  && JceUtil.equals(this.status, t.status)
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
	 * Both fields are ints, so super.clone yields an independent copy.
	 */
	public Object clone()
	{
		Object o = null;
		try
		{
			o = (WnsCmdLogControlRsp) super.clone();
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
		_os.write(this.status, 1);
	}
	public void readFrom(JceInputStream _is)
	{
		this.time = _is.read(this.time, 0, true);
		this.status = _is.read(this.status, 1, true);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.time, "time");
		_ds.display(this.status, "status");
	}
	/**
	 * The last field passes false, unlike time, which marks it as the end of the one-line form.
	 */
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.time, true);
		_ds.displaySimple(this.status, false);
	}

}
