/*
 * Holds the reply code, id and URL of a sound upload, plus the inherited flow id.
 */
package com.tencent.loverzone.upload.impl;

import com.tencent.upload.uinterface.data.AbstractUploadResult;

public class UploadSoundResult extends AbstractUploadResult
{
   public int code = 0;
   public String id = "";
   public String url = "";
}
