/*
 * Turns a WNS result code into a short English message. Several codes share one message, and any
 * code not listed gets a generic text.
 */
package com.tencent.wns.data;

/**
 * WNS 错误码说明
 */
public final class Error {

	private Error() {
	}

	public static String getErrorMessage(int code) {
		switch (code) {
		case 0:
			return "Success";
		case 513:
		case 534:
		case 535:
			return "Could not connect to the server";
		case 514:
			return "Sending timed out";
		case 515:
			return "The server did not answer in time";
		case 516:
			return "Network error";
		case 517:
			return "Bad packet from the server";
		case 520:
			return "The network client is not ready";
		case 526:
			return "Could not pack or unpack the request";
		case 527:
			return "The request waited too long to be sent";
		case 528:
			return "The network service did not answer in time";
		case 532:
			return "The connection broke after sending";
		case 539:
			return "The server answered without data";
		case 554:
		case 555:
		case 556:
			return "Could not read a part of the answer";
		case 1903:
		case 1906:
		case 1910:
			return "The sign-in ticket has expired";
		case 1915:
			return "This version may no longer be used";
		case 3013:
			return "The server gave no account";
		// For example, code 600 yields "Error 600", so callers always get a non-null message.
		default:
			return "Error " + code;
		}
	}
}
