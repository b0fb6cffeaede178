/*
 * Builds a client request in two layers. createUpStream wraps business bytes, zip-compressed if
 * asked, in a JCE QmfUpstream that carries a compression-control attribute and an A2 token, then
 * encodes it with WupTool. toByteArray frames whatever bytes are in the inherited stream field
 * behind a binary header: magic, total length, version, cryptor, flag, app id, uin, a
 * length-prefixed ticket and extra fields that depend on the version. Both methods log and return
 * null on failure instead of throwing.
 */
package com.tencent.wns.data.protocol;

import QMF_PROTOCAL.QmfBusiControl;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.data.Convert;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfClientIpInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.compress.ICompression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UpStream  extends  Stream{
	private static String TAG = UpStream.class.getSimpleName();
	/**
	 * Sent as rspCompFlag in every business control block built here.
	 */
	private  int SUPPORT_COMPRESS = 1 ;

	/**
	 * Returns the framed packet, or null when stream is null or a write throws IOException.
	 */
	byte[] toByteArray()
	{
		byte[] data = null;

		try
		{
			if (null == this.stream )
			{
				WnsLog.i(TAG, "null == upstream || null == crt");
			    return null;
			}
			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			outputStream.write(UpStream.WNS);
			
			// placeholder for the total length, filled in below
			outputStream.write(new byte[4]);
			
			// ByteArrayOutputStream.write(int) writes only the low byte, so the version takes
			// exactly one byte in the header.
			outputStream.write(version);
			
			outputStream.write(cryptor);
			
			byte[] b = Convert.intToBytes(flag);
			outputStream.write(b);

			b = Convert.intToBytes(Stream.AppID);
			outputStream.write(b);
			
			b = Convert.longToBytes(uin);
			outputStream.write(b);
			
			// The two-byte length prefix is written even with no ticket (as zero), so a reader can
			// always find the fields that follow.
			if(null != this.ticket)
			{
				b = Convert.shortToBytes((short)this.ticket.length);
				outputStream.write(b);
				
				outputStream.write(this.ticket);
			}
			else
			{
				b = Convert.shortToBytes((short)0);
				outputStream.write(b);				
			}
			// Extra fields go after the ticket and before the body, so the header length depends
			// on the version.
			writeExtraData(version, outputStream);
			outputStream.write(this.stream);
			
			data = outputStream.toByteArray();

			// The total counts every byte of the frame, including the magic and the length field
			// itself, and overwrites the four zero bytes reserved right after the magic.
			b = Convert.intToBytes(data.length);
			data[4] = b[0];data[5] = b[1];data[6] = b[2];data[7] = b[3];
		}
		catch (IOException e) {
			WnsLog.e(TAG, "pack : pack failed", e);
			data =  null;
		}
		return data;
	}
	
    /**
     * Version 2 adds a zero int (4 bytes); version 3 adds a zero int and the sequence number (8
     * bytes); any other version adds nothing.
     */
    private void writeExtraData(char version, ByteArrayOutputStream outputStream) throws IOException
    {
    	byte[] b;
        switch(version)
        {
        default:
            break;

        case 2: 
            b = Convert.intToBytes(0);
            outputStream.write(b);
            break;

        case 3: 
            b = Convert.intToBytes(0);
            outputStream.write(b);
            b = Convert.intToBytes(getSeqNo());
            outputStream.write(b);
            break;
        }
    }

	/**
	 * Returns null when data is null, no zip compressor is available, compression yields null, or
	 * WUP encoding throws; extAttr is used without a null check, so it must be non-null.
	 */
	public  byte[] createUpStream(byte[] data, boolean compress, UniAttribute extAttr, RetryInfo retryinfo, String imei, long sessionId, boolean clientLogin)
	{
		byte[] upData = null ;
		if( null == data )
		{
			WnsLog.e( TAG, "NO BUSI DATA BYE!" );
			return upData;
		}

		// Records whether the body is compressed and its length before compression.
		QmfBusiControl busiCtl = createBusiControl(compress, data.length, SUPPORT_COMPRESS);
    	extAttr.setEncodeName( "UTF-8" );
		extAttr.put( "busiCompCtl", busiCtl );
		
		A2Ticket ticket = TicketDB.getLocalA2Ticket(uin);
		// Without a stored A2 ticket, the two-byte key {1, 1} is sent in its place.
		byte[] key = (ticket != null && ticket.getA2() != null) ? ticket.getA2() : new byte[2];
		if(ticket == null || ticket.getA2() == null)
		{
			key[0] = 0x1;
			key[1] = 0x1;
		}
		
		String qua = Request.getQUA();
		QmfTokenInfo token = new QmfTokenInfo( TokenType.A2.value(), key, null );
		
		// When this is not a client login, QUA and IMEI are blanked and the token key becomes a
		// single zero byte, so the local ticket is not sent.
		if(!clientLogin)
		{
			qua = "";
			imei = "";
			token = new QmfTokenInfo( TokenType.A2.value(), new byte[1], null );
		}
		
		if(compress)
		{
			ICompression compression = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP);
			if(compression == null)
			{
				WnsLog.e( TAG, "NO COMPRESS METHOD!" );
				return upData;
			}
				
			byte[] compressed = compression.compress(data);
			if(compressed == null)
			{
				WnsLog.e( TAG, "I AM SO SORRY,MAY BE NO MEMORY!" );
				return upData;
			}
			
			// Only the body differs between the two branches: compressed bytes here, the raw data
			// below.
			QmfUpstream upStream = new QmfUpstream( seqNo, Request.getAppID(), uin, qua, command, imei,
                                               token, new QmfClientIpInfo((byte)0, (short)0, 0, null ), 
                                               compressed, extAttr.encode(), 0 , sessionId, retryinfo);
			
			try
			{
				upData = WupTool.encodeWup(upStream);
			}
			catch(Exception e)
			{
			    // The struct is dumped to the log for diagnosis; upData stays null, so the caller
			    // gets null.
			    StringBuilder sb = new StringBuilder();
			    upStream.display(sb, 1);
			    WnsLog.e(TAG, "encode wup fail = " + sb.toString(), e);
			}
		}
		else
		{
			QmfUpstream upStream = new QmfUpstream(   seqNo, Request.getAppID(), uin, qua, command, imei,
	                token, new QmfClientIpInfo((byte)0, (short)0, 0, null ), 
	                data, extAttr.encode(), 0, sessionId, retryinfo
	                );
	        try 
	        {
	            upData = WupTool.encodeWup(upStream);
	        }
	        catch (Exception e) 
	        {
                StringBuilder sb = new StringBuilder();
                upStream.display(sb, 1);
                WnsLog.e(TAG, "encode wup fail = " + sb.toString(), e);
	        }
	    }
		
		return upData;
	}
	   
	private QmfBusiControl createBusiControl(boolean comp, int len, int supportCompress)
	{
		QmfBusiControl BusiControl = new QmfBusiControl();
		BusiControl.compFlag = comp?1:0;
		BusiControl.lenBeforeComp = len;
		BusiControl.rspCompFlag = supportCompress;
		return BusiControl;
	}
}
