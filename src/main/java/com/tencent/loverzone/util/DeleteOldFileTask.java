/*
 * Deletes each plain file directly under the storage home when the task runs. Subdirectories, such
 * as the WebApp tree, and their contents are left alone.
 */
package com.tencent.loverzone.util;

import com.tencent.snslib.Configuration;
import com.tencent.snslib.task.AbstractAsyncTask;
import com.tencent.snslib.util.Checker;

import java.io.File;

public class DeleteOldFileTask extends AbstractAsyncTask<Void>{
	@Override
	protected Void run() {
		File[] files = Configuration.getInstance().getStorageHome().listFiles();
		if (!Checker.isEmpty(files)) {
			for (File file : Configuration.getInstance().getStorageHome().listFiles()) {
				if (!file.isDirectory()) {
					file.delete();
				}
			}
		}
		return null;
	}
	
	

}
