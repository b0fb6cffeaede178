/*
 * Describes one picture upload. Callers set the public metadata fields, and the upload service
 * uses the callbacks here to verify the file, run the task through Const.uploadTask and create an
 * UploadPictureAction that packs those fields. The task is its own upload task type and returns
 * fixed protocol upload type, file type and server category codes.
 */
package com.tencent.loverzone.upload.impl;

import com.tencent.upload.common.Const;
import com.tencent.upload.network.action.IUploadAction;
import com.tencent.upload.uinterface.IUploadService;
import com.tencent.upload.uinterface.data.AbstractUploadTask;
import com.tencent.upload.uinterface.protocol.Utility;

public class UploadPictureTask extends AbstractUploadTask implements Utility.UploadTaskType
{
   public String title = "";
   public String description = "";
   public String albumId = "";
   public int useType = 0;
   public long batchId = 0L;
   public int imageWidth = 0;
   public int imageHeight = 0;

   @Override
   public Utility.UploadTaskType getUploadTaskType()
   {
      return this;
   }

   @Override
   public void onProcessUploadTask(IUploadService.IUploadServiceContext context)
   {
      Const.uploadTask(context, this, false, null);
   }

   @Override
   public IUploadAction onCreateUploadAction(boolean flag) throws Exception
   {
      // Each call makes a new action bound to this task so that packData can read its fields; the
      // flag argument is not used.
      return new UploadPictureAction(this);
   }

   @Override
   public boolean onVerifyUploadFile()
   {
      return Const.verifyUploadFileDirectly(this);
   }

   @Override
   public int getProtocolUploadType()
   {
      return 6;
   }

   @Override
   public int getProtocolFileType()
   {
      return 0;
   }

   @Override
   public int getServerCategory()
   {
      return 0;
   }
}
