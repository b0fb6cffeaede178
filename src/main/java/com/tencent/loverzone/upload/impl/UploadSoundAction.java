/*
 * Packs a sound upload task into an SWUploadSoundReq and decodes the SWUploadSoundRsp reply into
 * an UploadSoundResult that carries the task's flow id. Unlike the picture request, only the audio
 * format, the duration and an empty client IP go into the request; the file path does not.
 */
package com.tencent.loverzone.upload.impl;

import SWU.SWUploadSoundReq;
import SWU.SWUploadSoundRsp;

import com.qq.taf.jce.JceInputStream;
import com.tencent.upload.protocol.utils.ProtocolUtil;
import com.tencent.upload.uinterface.action.BaseUploadAction;
import com.tencent.upload.uinterface.data.AbstractUploadResult;
import com.tencent.upload.uinterface.data.AbstractUploadTask;

public class UploadSoundAction extends BaseUploadAction
{
   public UploadSoundAction(AbstractUploadTask task) throws Exception
   {
      super(task);
   }

   @Override
   protected byte[] packData(AbstractUploadTask task) throws Exception
   {
      if (!(task instanceof UploadSoundTask))
      {
         throw new IllegalArgumentException("Incorrect UploadAction for task <"
                  + task.getClass().getSimpleName() + ">");
      }
      UploadSoundTask soundTask = (UploadSoundTask) task;
      SWUploadSoundReq req = new SWUploadSoundReq();
      // The format comes from the file name alone. "/x/Voice.MP3" lowercases to end in "mp3" and
      // gets 2, while "voice.amr" gets 1. The test has no dot, so a name such as "clipmp3" also
      // gets 2.
      if (soundTask.uploadFilePath.toLowerCase().endsWith("mp3"))
      {
         req.eFormat = 2;
      }
      else
      {
         req.eFormat = 1;
      }
      req.iSecondUp = soundTask.voiceSeconds;
      req.sClientip = "";
      return ProtocolUtil.pack(SWUploadSoundReq.class.getSimpleName(), req);
   }

   @Override
   protected AbstractUploadResult resolveUploadResult(byte[] responseData)
   {
      SWUploadSoundRsp rsp = new SWUploadSoundRsp();
      JceInputStream input = new JceInputStream(responseData);
      rsp.readFrom(input);
      UploadSoundResult result = new UploadSoundResult();
      result.flowId = mAbstractUploadTask.flowId;
      result.code = rsp.iCode;
      result.id = rsp.sID;
      result.url = rsp.sUrl;
      return result;
   }
}
