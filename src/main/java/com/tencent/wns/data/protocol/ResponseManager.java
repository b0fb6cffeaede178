package com.tencent.wns.data.protocol;

import QMF_PROTOCAL.QmfBusiControl;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.compress.ICompression;

/**
 * Response响应管理
 */
public class ResponseManager {
  /**
   * Log tag
   */
  private static final String TAG = "ResponseManager";

  /**
   * 分发应答Tlv
   *
   * @param request
   * @param tlvLast  最后一包
   * @param recvData TLV数据
   */
  public synchronized void handleTlvResponse(Request request, boolean tlvLast,byte[] recvData) {
    if (tlvLast && request != null)
      request.onRequestComplete(request.getStream());
    
    if (request != null) {
      request.requestTlvSuccess(tlvLast,recvData);
    }
  }

  /**
   * 分发应答
   *
   * @param request 请求
   */
  public synchronized void handleResponse(Request request) {
	if (request == null)
	    return;
	
	QmfDownstream stream = request.getStream();
	if (stream == null)
		return;
	
	boolean answered = false;
	try {
	  // For TLV responses, completion is reported by handleTlvResponse on the last chunk, so it is
	  // skipped here.
	  if (request.getHasTlv() == false) {
		request.onRequestComplete(stream);
	  }
	  // 对结果解包
	  if (stream.WnsCode == 0) {
		  // 对返回结果进行解压
		  UniAttribute attribute = new UniAttribute();
		  attribute.decode(stream.Extra);
           
		  //检查是否是压缩
		  QmfBusiControl BusiControl = (QmfBusiControl)attribute.get(Stream.BUSI_COMP_CONTROL);
		  if(BusiControl != null){
            // Only compFlag 1 marks BusiBuff as zipped. It is replaced in place by the
            // decompressed bytes before requestSuccess.
            if(BusiControl.compFlag == 0x1){//压缩
              ICompression compression = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP);
              if(null == compression)
              {
                WnsLog.e(TAG, "decompress fail");
                return;
              }             

              byte[] unzippedData = compression.decompress(stream.BusiBuff);
              stream.BusiBuff = unzippedData;
            }
          }
		  
		  // 数据成功返回
		  answered = true;
		  request.requestSuccess(stream);
	  } else {
	    // data error
	    answered = true;
	    request.requestFailed(stream.WnsCode, stream.WnsErrorMsg);
	  }
	} catch (Exception e) {
	    // Exceptions from the callbacks are logged and not rethrown. A reply that cannot be
	    // unpacked fails the request, so its caller is not left waiting.
	    WnsLog.e(TAG, String.format("[S:%d] ", request.getSeqNo()) + "requestComplete fail", e);
	    if (!answered) {
	      request.requestFailed(526, "wns package error");
	    }
	}
  }
}
