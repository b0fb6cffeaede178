/*
 * Plain holder for the fields of a picture-upload reply, filled by
 * UploadPictureAction.resolveUploadResult; fields start at zero or an empty string.
 */
package com.tencent.loverzone.upload.impl;

import com.tencent.upload.uinterface.data.AbstractUploadResult;

public class UploadPictureResult extends AbstractUploadResult
{
   public int code = 0;
   public String url = "";
   public String albumId = "";
   public String photoId = "";
   public int width = 0;
   public int height = 0;
   public String name = "";
   public int uploadTs = 0;
   public int picType = 0;
}
