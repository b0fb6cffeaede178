/*
 * Carries one switch setting, a type, an on flag and a time, for JCE transfer under tags 0, 1 and
 * 2. writeTo always writes all three, and readFrom treats all three as optional, so writeTo and
 * readFrom must keep the same tag for each field.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class stSwitch extends JceStruct implements Cloneable{
	public int iType = 0;
	/**
	 * A default-constructed switch starts on; since readFrom passes the current value as its
	 * fallback, a stream lacking tag 1 leaves bOn true.
	 */
	public boolean bOn = true;
	public long iSwitchOnTime = 0;
	public String className() {
		return "PUSHAPI.stSwitch";
	}
	public String fullClassName() {
		return "com.tencent.wns.jce.PUSHAPI.stSwitch";
	}
	public stSwitch(){
	}
	public stSwitch(int iType,boolean bOn,long iSwitchOnTime){
		this.iType = iType;
		this.bOn = bOn;
		this.iSwitchOnTime = iSwitchOnTime;
	}
	public int getIType() {
		return iType;
	}
	public void setIType(int iType) {
		this.iType = iType;
	}
	public boolean getBOn() {
		return bOn;
	}
	public void setBOn(boolean bOn) {
		this.bOn = bOn;
	}
	public long getISwitchOnTime() {
		return iSwitchOnTime;
	}
	public void setISwitchOnTime(long iSwitchOnTime) {
		this.iSwitchOnTime = iSwitchOnTime;
	}
	public boolean equals(Object o)
	{
		if(o == null)
		{
			return false;
		}
		stSwitch t = (stSwitch) o;
		return (
				  JceUtil.equals(this.iType, t.iType)
				  && JceUtil.equals(this.bOn, t.bOn)
				  && JceUtil.equals(this.iSwitchOnTime, t.iSwitchOnTime)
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
	 * All three fields are primitives, so super.clone yields a copy that shares no state with the
	 * original.
	 */
	public Object clone()
	{
		Object o = null;
		try
		{
			o = (stSwitch) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			assert false;
		}
		return o;
	}
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.iType, 0);
		_os.write(this.bOn, 1);
		_os.write(this.iSwitchOnTime, 2);
	}
	public void readFrom(JceInputStream _is)
	{
		this.iType = _is.read(this.iType, 0, false);
		this.bOn = _is.read(this.bOn, 1, false);
		this.iSwitchOnTime = _is.read(this.iSwitchOnTime, 2, false);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.iType, "iType");
		_ds.display(this.bOn, "bOn");
		_ds.display(this.iSwitchOnTime, "iSwitchOnTime");
	}
	/**
	 * The last field passes false, unlike the others, which marks it as the end of the one-line
	 * form.
	 */
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.iType, true);
		_ds.displaySimple(this.bOn, true);
		_ds.displaySimple(this.iSwitchOnTime, false);
	}

}
