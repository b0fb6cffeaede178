/*
 * Holds one push record for JCE transfer: seven public fields with matching accessors, written by
 * writeTo and read back by readFrom under fixed tags 0 to 6. writeTo and readFrom must give each
 * field the same tag, or a peer decodes values into the wrong fields. The only shared state is the
 * static cache_vecMsg, a sample list that readFrom builds once and reuses on every later call to
 * tell the stream what the vecMsg list holds. equals, display and displaySimple walk the fields in
 * the same tag order.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class WINPush extends JceStruct implements Cloneable{
	public long uiUin = 0;
	public long uiSeq = 0;
	public int iAppid = 0;
	public String sWp8Uri = "";
	public ArrayList<WINMsg> vecMsg = null;
	public String sUID = "";
	public int iSubAppid = 0;
	public String className() {
		return "PUSHAPI.WINPush";
	}
	public String fullClassName() {
		return "com.tencent.wns.jce.PUSHAPI.WINPush";
	}
	public WINPush(){
	}
	public WINPush(long uiUin,long uiSeq,int iAppid,String sWp8Uri,ArrayList<WINMsg> vecMsg,String sUID,int iSubAppid){
		this.uiUin = uiUin;
		this.uiSeq = uiSeq;
		this.iAppid = iAppid;
		this.sWp8Uri = sWp8Uri;
		this.vecMsg = vecMsg;
		this.sUID = sUID;
		this.iSubAppid = iSubAppid;
	}
	public long getUiUin() {
		return uiUin;
	}
	public void setUiUin(long uiUin) {
		this.uiUin = uiUin;
	}
	public long getUiSeq() {
		return uiSeq;
	}
	public void setUiSeq(long uiSeq) {
		this.uiSeq = uiSeq;
	}
	public int getIAppid() {
		return iAppid;
	}
	public void setIAppid(int iAppid) {
		this.iAppid = iAppid;
	}
	public String getSWp8Uri() {
		return sWp8Uri;
	}
	public void setSWp8Uri(String sWp8Uri) {
		this.sWp8Uri = sWp8Uri;
	}
	public ArrayList<WINMsg> getVecMsg() {
		return vecMsg;
	}
	public void setVecMsg(ArrayList<WINMsg> vecMsg) {
		this.vecMsg = vecMsg;
	}
	public String getSUID() {
		return sUID;
	}
	public void setSUID(String sUID) {
		this.sUID = sUID;
	}
	public int getISubAppid() {
		return iSubAppid;
	}
	public void setISubAppid(int iSubAppid) {
		this.iSubAppid = iSubAppid;
	}
	public boolean equals(Object o)
	{
		if(o == null)
		{
			return false;
		}
		WINPush t = (WINPush) o;
		return (
				  JceUtil.equals(this.uiUin, t.uiUin)
				  && JceUtil.equals(this.uiSeq, t.uiSeq)
				  && JceUtil.equals(this.iAppid, t.iAppid)
				  && JceUtil.equals(this.sWp8Uri, t.sWp8Uri)
				  && JceUtil.equals(this.vecMsg, t.vecMsg)
				  && JceUtil.equals(this.sUID, t.sUID)
				  && JceUtil.equals(this.iSubAppid, t.iSubAppid)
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
	 * Object.clone copies fields shallowly, so the clone shares the same vecMsg list and its
	 * WINMsg elements with the original.
	 */
	public Object clone()
	{
		Object o = null;
		try
		{
			o = (WINPush) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			assert false;
		}
		return o;
	}
	/**
	 * The two strings and the list are skipped when null, leaving their tags absent from the
	 * output; the numeric fields are always written.
	 */
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.uiUin, 0);
		_os.write(this.uiSeq, 1);
		_os.write(this.iAppid, 2);
		if(null != this.sWp8Uri) {
		_os.write(this.sWp8Uri, 3);
		}
		if(null != this.vecMsg) {
		_os.write(this.vecMsg, 4);
		}
		if(null != this.sUID) {
		_os.write(this.sUID, 5);
		}
		_os.write(this.iSubAppid, 6);
	}
	/**
	 * None of the tags is required, and each numeric read passes the field's current value as its
	 * fallback, so a stream without that tag leaves the number as it was.
	 */
	public void readFrom(JceInputStream _is)
	{
		this.uiUin = _is.read(this.uiUin, 0, false);
		this.uiSeq = _is.read(this.uiSeq, 1, false);
		this.iAppid = _is.read(this.iAppid, 2, false);
		this.sWp8Uri = _is.readString(3, false);
		// The sample list holds one WINMsg so the stream can learn the element type; it is built
		// on the first readFrom of any instance and kept for all later calls.
		if( cache_vecMsg == null )
		{
			cache_vecMsg = new ArrayList<WINMsg>();
			WINMsg sampleMsg = new WINMsg();
			cache_vecMsg.add(sampleMsg);

		}
		this.vecMsg = (ArrayList<WINMsg>) _is.read(cache_vecMsg, 4, false);
		this.sUID = _is.readString(5, false);
		this.iSubAppid = _is.read(this.iSubAppid, 6, false);
	}
	static  ArrayList<WINMsg> cache_vecMsg;

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.uiUin, "uiUin");
		_ds.display(this.uiSeq, "uiSeq");
		_ds.display(this.iAppid, "iAppid");
		_ds.display(this.sWp8Uri, "sWp8Uri");
		_ds.display(this.vecMsg, "vecMsg");
		_ds.display(this.sUID, "sUID");
		_ds.display(this.iSubAppid, "iSubAppid");
	}
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.uiUin, true);
		_ds.displaySimple(this.uiSeq, true);
		_ds.displaySimple(this.iAppid, true);
		_ds.displaySimple(this.sWp8Uri, true);
		_ds.displaySimple(this.vecMsg, true);
		_ds.displaySimple(this.sUID, true);
		_ds.displaySimple(this.iSubAppid, false);
	}

}
