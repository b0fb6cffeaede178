/*
 * Describes one sound upload and sends voiceSeconds as the duration. It plugs into the upload
 * service the same way UploadPictureTask does, but it creates an UploadSoundAction and returns its
 * own fixed protocol codes.
 */
package com.tencent.loverzone.upload.impl;

import com.tencent.upload.common.Const;
import com.tencent.upload.network.action.IUploadAction;
import com.tencent.upload.uinterface.IUploadService;
import com.tencent.upload.uinterface.data.AbstractUploadTask;
import com.tencent.upload.uinterface.protocol.Utility;

public class UploadSoundTask extends AbstractUploadTask implements Utility.UploadTaskType
{
   public int index;
   public int voiceSeconds;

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
      // Each call makes a new UploadSoundAction bound to this task; the flag argument is not used.
      return new UploadSoundAction(this);
   }

   @Override
   public boolean onVerifyUploadFile()
   {
      return Const.verifyUploadFileDirectly(this);
   }

   @Override
   public int getProtocolUploadType()
   {
      return 7;
   }

   @Override
   public int getProtocolFileType()
   {
      return 2;
   }

   @Override
   public int getServerCategory()
   {
      return 0;
   }
}
