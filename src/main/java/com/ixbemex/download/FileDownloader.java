/*
 * Downloads one URL into a local file with several threads at once. The constructor asks the
 * server for the length and fixes the target path. download then sizes the file, splits it into
 * threadNum byte ranges and runs one thread per range; each thread sends a Range request and
 * writes at its own offset. All threads add to one shared byte count through a synchronized
 * method, and exit sets a flag that every thread checks between reads.
 */
package com.ixbemex.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载：把文件分成threadNum段，每个线程用Range请求下载一段，写入同一个文件的对应位置
 */
public class FileDownloader {

	private static final int TIMEOUT = 5 * 1000;

	private final String downloadUrl;
	private final File saveFile;
	private final int threadNum;
	private int fileSize;
	/** 已下载的总字节数 */
	private int downloadSize;
	private volatile boolean exited;
	private volatile Exception error;
	private DownloadProgressListener listener;

	/**
	 * 向服务器询问文件大小，文件保存为 saveDir/<URL最后一段>
	 */
	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) throws Exception {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		// The name is everything after the last slash, so a query string stays part of the file
		// name.
		this.saveFile = new File(fileSaveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));

		HttpURLConnection conn = open();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("server response " + conn.getResponseCode());
			}
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		// getContentLength gives -1 when the reply carries no length, and that case is rejected
		// here.
		if (fileSize <= 0) {
			throw new IOException("unknown file size");
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 开始下载，阻塞到所有线程结束
	 * @return 已下载的大小
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		this.listener = listener;
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Sizing the file first lets every thread seek straight to its own offset.
		file.setLength(fileSize);
		file.close();

		// This is ceiling division: 10 bytes over 3 threads gives block 4 and the ranges 0-3, 4-7
		// and 8-9.
		int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			final int start = i * block;
			final int end = Math.min(start + block, fileSize) - 1;
			threads[i] = new Thread() {
				@Override
				public void run() {
					try {
						downloadPart(start, end);
					} catch (Exception e) {
						error = e;
					}
				}
			};
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		// After exit the partial count is returned with no error; otherwise a short total throws
		// the last error a thread stored.
		if (!exited && downloadSize != fileSize) {
			throw error != null ? error : new IOException("download incomplete");
		}
		return downloadSize;
	}

	/** 停止下载 */
	public void exit() {
		exited = true;
	}

	private void downloadPart(int start, int end) throws IOException {
		// This happens when there are more threads than bytes: 2 bytes over 3 threads gives block
		// 1, and the third range is start 2, end 1.
		if (start > end) {
			return;
		}
		HttpURLConnection conn = open();
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("server response " + conn.getResponseCode());
			}
			file.seek(start);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8 * 1024];
			int len;
			while (!exited && (len = in.read(buffer)) != -1) {
				file.write(buffer, 0, len);
				append(len);
			}
			in.close();
		} finally {
			file.close();
			conn.disconnect();
		}
	}

	/**
	 * Synchronized so that concurrent additions from the download threads are not lost; the
	 * listener is called on those threads, one call at a time.
	 */
	private synchronized void append(int size) {
		downloadSize += size;
		if (listener != null) {
			listener.onDownloadSize(downloadSize);
		}
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("Accept-Encoding", "identity");
		return conn;
	}
}
