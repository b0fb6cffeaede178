/*
 * Holds QMF packet header version values: current 3, and version 2.
 */
package com.tencent.wns.data.protocol;

/**
 * Qmf 各版包起始之
 */
final public class QmfVersion {
	
	public static final char CURRENT_HEADER_VERSION = 0x03;
	public static final char HEADER_VERSION_2 = 0x02;
}
