/*
 * Carries a log upload request, a time, a priority and level, a start and end time, a report ip
 * and port, and a line limit, for JCE transfer under tags 0 to 7. writeTo always writes all eight
 * fields in tag order, and readFrom reads them back in that order. Tags 0 to 6 are required when
 * read, while tag 7 is optional, so a stream carrying only the first seven tags still decodes.
 */
package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLogUploadReq extends JceStruct implements Cloneable{
	public int time = 0;
	public byte priority = 0;
	public byte loglevel = 0;
	public int starttime = 0;
	public int endtime = 0;
	/**
	 * The report ip is stored and sent as one int; this class does no conversion of it to or from
	 * any text form.
	 */
	public int report_ip = 0;
	/**
	 * report_port is a short, range -32768 to 32767; a port of 40000 cast to short is held as
	 * -25536, and masking with 0xFFFF gives 40000 back.
	 */
	public short report_port = 0;
	public int maxLogLines = 0;
	public String className() {
		return "QMF_LOG.WnsCmdLogUploadReq";
	}
	public String fullClassName() {
		return "com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq";
	}
	public WnsCmdLogUploadReq(){
	}
	public WnsCmdLogUploadReq(int time,byte priority,byte loglevel,int starttime,int endtime,int report_ip,short report_port,int maxLogLines){
		this.time = time;
		this.priority = priority;
		this.loglevel = loglevel;
		this.starttime = starttime;
		this.endtime = endtime;
		this.report_ip = report_ip;
		this.report_port = report_port;
		this.maxLogLines = maxLogLines;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public byte getPriority() {
		return priority;
	}
	public void setPriority(byte priority) {
		this.priority = priority;
	}
	public byte getLoglevel() {
		return loglevel;
	}
	public void setLoglevel(byte loglevel) {
		this.loglevel = loglevel;
	}
	public int getStarttime() {
		return starttime;
	}
	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}
	public int getEndtime() {
		return endtime;
	}
	public void setEndtime(int endtime) {
		this.endtime = endtime;
	}
	public int getReport_ip() {
		return report_ip;
	}
	public void setReport_ip(int report_ip) {
		this.report_ip = report_ip;
	}
	public short getReport_port() {
		return report_port;
	}
	public void setReport_port(short report_port) {
		this.report_port = report_port;
	}
	public int getMaxLogLines() {
		return maxLogLines;
	}
	public void setMaxLogLines(int maxLogLines) {
		this.maxLogLines = maxLogLines;
	}
	public boolean equals(Object o)
	{
		if(o == null)
		{
			return false;
		}
		WnsCmdLogUploadReq t = (WnsCmdLogUploadReq) o;
		return (
				  JceUtil.equals(this.time, t.time)
				  && JceUtil.equals(this.priority, t.priority)
				  && JceUtil.equals(this.loglevel, t.loglevel)
				  && JceUtil.equals(this.starttime, t.starttime)
				  && JceUtil.equals(this.endtime, t.endtime)
				  && JceUtil.equals(this.report_ip, t.report_ip)
				  && JceUtil.equals(this.report_port, t.report_port)
				  && JceUtil.equals(this.maxLogLines, t.maxLogLines)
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
	 * All eight fields are primitives, so super.clone gives a fully independent copy.
	 */
	public Object clone()
	{
		Object o = null;
		try
		{
			o = (WnsCmdLogUploadReq) super.clone();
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
		_os.write(this.priority, 1);
		_os.write(this.loglevel, 2);
		_os.write(this.starttime, 3);
		_os.write(this.endtime, 4);
		_os.write(this.report_ip, 5);
		_os.write(this.report_port, 6);
		_os.write(this.maxLogLines, 7);
	}
	public void readFrom(JceInputStream _is)
	{
		// Each of tags 0 to 6 is read as required, so the stream treats the absence of any of them
		// as an error.
		this.time = _is.read(this.time, 0, true);
		this.priority = _is.read(this.priority, 1, true);
		this.loglevel = _is.read(this.loglevel, 2, true);
		this.starttime = _is.read(this.starttime, 3, true);
		this.endtime = _is.read(this.endtime, 4, true);
		this.report_ip = _is.read(this.report_ip, 5, true);
		this.report_port = _is.read(this.report_port, 6, true);
		// Only tag 7 is optional; the current maxLogLines is passed as the fallback, so a stream
		// without it leaves the field unchanged, 0 on a new object.
		this.maxLogLines = _is.read(this.maxLogLines, 7, false);
	}

	/**
	 * Each field is printed with its own name as the label, at the indent given by _level.
	 */
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.time, "time");
		_ds.display(this.priority, "priority");
		_ds.display(this.loglevel, "loglevel");
		_ds.display(this.starttime, "starttime");
		_ds.display(this.endtime, "endtime");
		_ds.display(this.report_ip, "report_ip");
		_ds.display(this.report_port, "report_port");
		_ds.display(this.maxLogLines, "maxLogLines");
	}
	/**
	 * The last field passes false, unlike the others, which marks it as the end of the one-line
	 * form.
	 */
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.time, true);
		_ds.displaySimple(this.priority, true);
		_ds.displaySimple(this.loglevel, true);
		_ds.displaySimple(this.starttime, true);
		_ds.displaySimple(this.endtime, true);
		_ds.displaySimple(this.report_ip, true);
		_ds.displaySimple(this.report_port, true);
		_ds.displaySimple(this.maxLogLines, false);
	}

}
