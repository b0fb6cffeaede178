/*
 * Turns a picture upload task into a packed SWUploadPicReq and decodes the server's SWUploadPicRsp
 * bytes into an UploadPictureResult. The upload framework calls packData before sending and
 * resolveUploadResult on the reply. The flow id is copied from the task held by the base action,
 * so each result can be matched to the task that started it.
 */
package com.tencent.loverzone.upload.impl;

import SWU.SWUploadPicReq;
import SWU.SWUploadPicRsp;

import com.qq.taf.jce.JceInputStream;
import com.tencent.upload.protocol.utils.ProtocolUtil;
import com.tencent.upload.uinterface.action.BaseUploadAction;
import com.tencent.upload.uinterface.data.AbstractUploadResult;
import com.tencent.upload.uinterface.data.AbstractUploadTask;

public class UploadPictureAction extends BaseUploadAction
{
   public UploadPictureAction(AbstractUploadTask task) throws Exception
   {
      super(task);
   }

   @Override
   protected byte[] packData(AbstractUploadTask task) throws Exception
   {
      // Only UploadPictureTask carries the picture fields read below, so any other task type fails
      // here with a readable message rather than with a ClassCastException.
      if (!(task instanceof UploadPictureTask))
      {
         throw new IllegalArgumentException("Incorrect UploadAction for task <"
                  + task.getClass().getSimpleName() + ">");
      }
      UploadPictureTask picTask = (UploadPictureTask) task;
      SWUploadPicReq req = new SWUploadPicReq();
      req.sPicTitle = picTask.title;
      req.sPicDesc = picTask.description;
      req.sAlbumID = picTask.albumId;
      req.iBatchID = picTask.batchId;
      // The path is read from the base task field, which UploadTask.run fills with the file's
      // absolute path.
      req.sPicPath = task.uploadFilePath;
      req.iPicWidth = picTask.imageWidth;
      req.iPicHight = picTask.imageHeight;
      // The file type is fixed here and cannot be set on the task.
      req.eFileType = 0;
      req.eUseType = picTask.useType;
      req.sClientip = "";
      return ProtocolUtil.pack(SWUploadPicReq.class.getSimpleName(), req);
   }

   @Override
   protected AbstractUploadResult resolveUploadResult(byte[] responseData)
   {
      SWUploadPicRsp rsp = new SWUploadPicRsp();
      JceInputStream input = new JceInputStream(responseData);
      rsp.readFrom(input);
      UploadPictureResult result = new UploadPictureResult();
      result.albumId = rsp.sAlbumID;
      result.code = rsp.iCode;
      result.flowId = mAbstractUploadTask.flowId;
      result.height = rsp.iHeight;
      result.width = rsp.iWidth;
      result.name = rsp.sName;
      result.photoId = rsp.sPhotoID;
      result.picType = rsp.ePicType;
      result.uploadTs = rsp.iUploadTs;
      result.url = rsp.sURL;
      return result;
   }
}
