/*
 * Runs a file upload as a background task and turns the upload service's callbacks into task
 * results. run checks the login state and the tickets, then fills a framework upload task from the
 * subclass's buildUploadTask, the login data and the file path, and hands it to the shared upload
 * service. The real result arrives later through onUploadSucceed or onUploadError, and each of
 * them calls postResult. Subclasses supply the task details and turn the reply into T.
 */
package com.tencent.loverzone.upload.task;

import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.R;
import com.tencent.loverzone.upload.UploadConfig;
import com.tencent.loverzone.wns.CgiTaskException;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.connectivity.wns.WnsTaskException;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.AbstractTask;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.upload.biz.UploadServiceImpl;
import com.tencent.upload.uinterface.IUploadTaskCallback;
import com.tencent.upload.uinterface.data.AbstractUploadTask;
import com.tencent.upload.uinterface.protocol.Utility;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;

import java.io.File;

public abstract class UploadTask<T> extends AbstractTask<T> implements IUploadTaskCallback
{
   private static final String CLIENT_REFERER = "loverzone";

   private File mUploadFile;

   public UploadTask(File uploadFile)
   {
      mUploadFile = uploadFile;
      // Construction fails here when Checker reports the file empty, so no task can start without
      // a file.
      if (Checker.isEmpty(mUploadFile))
      {
         throw new IllegalArgumentException("Upload file cannot be empty");
      }
   }

   @Override
   public T run()
   {
      postStart();

      if (WnsDelegate.hasLoggedIn())
      {
         A2Ticket a2 = WnsDelegate.getA2Ticket();
         B2Ticket b2 = WnsDelegate.getB2Ticket();

         // Both tickets are needed. A2 supplies the login data, and B2 supplies the login key and
         // its gt value. If either is missing, the upload ends with the same error as a user who
         // is not logged in.
         if (a2 != null && b2 != null)
         {
            AbstractUploadTask task = buildUploadTask();
            task.flowId = UploadConfig.getFlowId();
            task.iUin = WnsDelegate.getUinAsLong();
            task.sRefer = CLIENT_REFERER;
            task.iSync = 0;
            task.iLoginType = 1;
            task.b2Gt = b2.getB2Gt();
            task.vLoginData = a2.getA2();
            task.vLoginKey = b2.getB2();
            task.uploadFilePath = mUploadFile.getAbsolutePath();
            task.refer = CLIENT_REFERER;
            // Registering this object as the callback is what routes progress, success and error
            // back into this task.
            task.uploadTaskCallback = this;

            UploadServiceImpl.getInstance().upload(task);
         }
         else
         {
            TSLog.e("can't get user sigInfo, exit upload");
            int errorCode = 533;
            onTaskFailed(null, new WnsTaskException(errorCode, com.tencent.wns.data.Error.getErrorMessage(errorCode)));
         }
      }
      else
      {
         TSLog.e("not login yet, exit upload");
         int errorCode = 533;
         onTaskFailed(null, new WnsTaskException(errorCode, com.tencent.wns.data.Error.getErrorMessage(errorCode)));
      }
      // run itself always returns null, and the real outcome comes through postResult in the
      // callbacks.
      return null;
   }

   // Override the following methods in the subclasses
   protected abstract AbstractUploadTask buildUploadTask();

   @Override
   public void onUploadStateChange(AbstractUploadTask task, int state)
   {
   }

   @Override
   public void onUploadProgress(AbstractUploadTask task, long totalSize, long recvDataSize)
   {
      // Both sizes are narrowed from long to int before they are posted.
      postProgress((int) totalSize, (int) recvDataSize);
   };

   @Override
   public void onUploadServerTimeReceive(AbstractUploadTask task, long serverTime)
   {
   }

   @Override
   public void onUploadSucceed(AbstractUploadTask task, Object result)
   {
      TSLog.d("Upload file succeed. Processing response :: %s", result.toString());
      // The subclass may return null after setting error details, as UploadAvatarTask does when
      // the URL is empty.
      postResult(processUppResponse(mUploadFile, result));
   }

   protected abstract <E> T processUppResponse(File file, E uppResponse);

   @Override
   public void onUploadError(AbstractUploadTask task, int errorCode, String message,
            Utility.UploadTaskType uploadTaskType)
   {
      TSLog.d("Upload file failed. %s : %s", errorCode, message);
      // With no network available, a local "network not available" message replaces the server's
      // message; the error code is kept in both cases.
      setErrorDetails(new CgiTaskException(errorCode, !NetworkUtil.isNetworkAvailable() ? Configuration
               .getString(R.string.msg_http_err_network_not_available) : message));
      postResult(null);
   };
}
