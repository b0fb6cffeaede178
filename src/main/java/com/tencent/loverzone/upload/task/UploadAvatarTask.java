/*
 * Uploads a picture as the user's avatar and returns its URL. It builds an UploadPictureTask with
 * a fixed use type. When the upload succeeds, it stores a tiny-image URL derived from the returned
 * URL as a custom avatar in the cached main-page status and saves that status. A reply with an
 * empty URL counts as a failure.
 */
package com.tencent.loverzone.upload.task;

import com.tencent.loverzone.R;
import com.tencent.loverzone.model.AvatarContentStorage;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.upload.impl.UploadPictureResult;
import com.tencent.loverzone.upload.impl.UploadPictureTask;
import com.tencent.loverzone.wns.CgiTaskException;
import com.tencent.snslib.Configuration;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.ResourceUtil;
import com.tencent.upload.uinterface.data.AbstractUploadTask;

import java.io.File;

public class UploadAvatarTask extends UploadTask<String>
{
   public UploadAvatarTask(File uploadFile)
   {
      super(uploadFile);
   }

   @Override
   protected AbstractUploadTask buildUploadTask()
   {
      UploadPictureTask task = new UploadPictureTask();
      task.useType = 2;
      return task;
   }

   @Override
   protected <E> String processUppResponse(File file, E uppResponse)
   {
      UploadPictureResult response = ((UploadPictureResult) uppResponse);
      String url = response.url;
      // A transfer that succeeds but returns no URL still yields a null result, with error details
      // set so the caller sees the upload-failed message.
      if (Checker.isEmpty(url))
      {
         setErrorDetails(new CgiTaskException(7000003,
                  Configuration.getString(R.string.msg_upload_failed)));
         return null;
      }

      MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
      // The cache stores the tiny variant of the URL, while the caller gets the full URL back.
      status.avatar.myAvatar = new AvatarContentStorage(null, ResourceUtil.getUppImageUrlTiny(url));
      status.avatar.myAvatar.type = ServerEnum.AvatarType.Custom.index();
      MainPageStatus.saveCachedMainPageStatus(status);
      return url;
   }
}
