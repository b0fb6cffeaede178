/*
 * Records an error as a statistics event, either as a throwable's full stack trace with a
 * caller-given level or as a plain message, and writes both into the JSON object under "er" and
 * "ea" when encoded.
 */
package com.tencent.stat.event;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorEvent extends Event {

	private String error;
	private int errorAttr;

	public ErrorEvent(Context context, int id, int level, Throwable throwable) {
		super(context, id);
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		throwable.printStackTrace(printer);
		this.error = writer.toString();
		this.errorAttr = level;
		printer.close();
	}

	public ErrorEvent(Context context, int id, String error) {
		super(context, id);
		this.error = error;
		// Message-only errors always carry attribute 0, since this constructor takes no level.
		this.errorAttr = 0;
	}

	@Override
	public EventType getType() {
		return EventType.ERROR;
	}

	@Override
	public boolean onEncode(JSONObject jsonObject) throws JSONException {
		jsonObject.put("er", error);
		jsonObject.put("ea", errorAttr);
		return true;
	}
}
