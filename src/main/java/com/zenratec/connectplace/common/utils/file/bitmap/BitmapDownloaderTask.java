/*
 * Wraps one BitmapDownloader.download call in a Runnable handed to the task manager's parallel
 * runner. bitmapDownload captures every argument in final fields, and run() passes them on
 * unchanged, so the download runs wherever that runner executes it.
 */
package com.zenratec.connectplace.common.utils.file.bitmap;

import com.zenratec.taskmanager.tasks.TaskManagerKt;

public class BitmapDownloaderTask implements Runnable {

	private final String fileParameter;
	private final int mawWidth;
	private final int maxHeight;
	private final int downloadID;
	private final BitmapDownloader bitmapDownloader;
	private final BitmapDownloadListener bitmapDownloadListener;

	public static void bitmapDownload(String fileParameter, int mawWidth, int maxHeight, int downloadID, BitmapDownloader bitmapDownloader,
			BitmapDownloadListener bitmapDownloadListener) {
        TaskManagerKt.parallel(new BitmapDownloaderTask(fileParameter, mawWidth, maxHeight, downloadID, bitmapDownloader,
				bitmapDownloadListener));
	}

	/**
	 * Being private, the constructor leaves bitmapDownload as the only way to create a task, and
	 * each task is scheduled as it is built.
	 */
	private BitmapDownloaderTask(String fileParameter, int mawWidth, int maxHeight, int downloadID, BitmapDownloader bitmapDownloader,
			BitmapDownloadListener bitmapDownloadListener) {
		this.fileParameter = fileParameter;
		this.mawWidth = mawWidth;
		this.maxHeight = maxHeight;
		this.downloadID = downloadID;
		this.bitmapDownloader = bitmapDownloader;
		this.bitmapDownloadListener = bitmapDownloadListener;
	}

	@Override
	public void run() {
		bitmapDownloader.download(fileParameter, mawWidth, maxHeight, downloadID, bitmapDownloadListener);
	}
}
