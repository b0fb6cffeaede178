/*
 * Holds one message record as a JCE struct: a timestamp, a message string and a count, encoded
 * under tags 0, 1 and 2. writeTo always writes the two longs and writes the string only when it is
 * non-null, and readFrom reads all three tags as optional. With no container fields, this struct
 * needs no static type template for decoding.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WINMsg extends JceStruct implements Cloneable {

	public long AddTime = 0L;
	public String sMsg = "";
	public long iCount = 0L;

	public String className() {
		return "PUSHAPI.WINMsg";
	}

	public String fullClassName() {
		return "com.tencent.wns.jce.PUSHAPI.WINMsg";
	}

	/**
	 * 构造函数
	 * 
	 */
	public WINMsg() {
	}

	/**
	 * 构造函数
	 * 
	 */
	public WINMsg(long AddTime, String sMsg, long iCount) {
		// Stores the three arguments as given, with no checks on the string.
		this.AddTime = AddTime;
		this.sMsg = sMsg;
		this.iCount = iCount;
	}

	/**
	 * 
	 * @return long
	 */
	public long getAddTime() {
		return AddTime;
	}

	/**
	 * 
	 * @param AddTime
	 */
	public void setAddTime(long AddTime) {
		this.AddTime = AddTime;
	}

	/**
	 * 
	 * @return String
	 */
	public String getSMsg() {
		return sMsg;
	}

	/**
	 * 
	 * @param sMsg
	 */
	public void setSMsg(String sMsg) {
		this.sMsg = sMsg;
	}

	/**
	 * 
	 * @return long
	 */
	public long getICount() {
		return iCount;
	}

	/**
	 * 
	 * @param iCount
	 */
	public void setICount(long iCount) {
		this.iCount = iCount;
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;
		WINMsg t = (WINMsg) o;
		// All three fields must match through JceUtil.equals, checked in tag order.
		return (JceUtil.equals(this.AddTime, t.AddTime))
				&& (JceUtil.equals(this.sMsg, t.sMsg))
				&& (JceUtil.equals(this.iCount, t.iCount));
	}

	public int hashCode() {
		try {
			// Prints the stack trace of a locally thrown and caught exception and returns 0 for
			// every instance.
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public Object clone() {
		Object o = null;
		try {
			// Object.clone copies the two longs and shares the sMsg reference; since strings are
			// immutable, the copy is fully independent.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
		}
		return o;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.AddTime, 0);
		// A null sMsg leaves tag 1 out of the stream, while both longs are always present.
		if (null != this.sMsg) {
			_os.write(this.sMsg, 1);
		}
		_os.write(this.iCount, 2);
	}

	public void readFrom(JceInputStream _is) {
		// The numeric reads fall back to the current field values when their tags are absent;
		// readString takes no fallback value.
		this.AddTime = _is.read(this.AddTime, 0, false);
		this.sMsg = _is.readString(1, false);
		this.iCount = _is.read(this.iCount, 2, false);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.AddTime, "AddTime");
		_ds.display(this.sMsg, "sMsg");
		_ds.display(this.iCount, "iCount");
	}

	/**
	 * 若类成员变量不为空则输出，用于代码跟踪分析
	 * 
	 * @param _os
	 * @param _level
	 */
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		// Only iCount passes false, so it is the only value not followed by a separator.
		_ds.displaySimple(this.AddTime, true);
		_ds.displaySimple(this.sMsg, true);
		_ds.displaySimple(this.iCount, false);
	}

}
