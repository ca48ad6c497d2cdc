/*
 * A progress dialog that downloads a file on a background thread and then opens it with the
 * package installer. onCreate calls init, which starts the download only if external storage is
 * mounted. DownloadTask reports sizes through a listener that posts messages to UIHandler, which
 * updates the bar and the percentage on the thread that created the dialog. Cancelling the dialog,
 * or a progress message arriving after it is hidden, stops the task.
 */
package com.ixbemex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.R;
import com.ixbemex.download.DownloadProgressListener;
import com.ixbemex.download.FileDownloader;
import com.ixbemex.utils.DebugLog;

import java.io.File;

public class DownloadDialog extends Dialog{

	private Context mContext = null;
	private TextView tv;
	private ProgressBar pb;

	private boolean isClick = false;

	private boolean downloadOk = false;

	//线程数
	private int threadNum = 3;
	//下载路径
	private String url = null;
	//文件大小
	int fileSize = 0;
	//已下载部分的大小
	int downloadSize = 0;
	private DownloadTask task;
	/**
	 * The handler is created when the dialog is constructed, so it delivers messages on that
	 * thread's looper.
	 */
	private Handler handler = new UIHandler();


	public DownloadDialog(Context context, String url) {
		super(context, R.style.logindialog);
		this.mContext = context;
		this.url = url;
	}

	private final class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//对话框已取消：停止下载（取消时下载可能还没开始），不安装
				if (!isShowing()) {
					task.exit();
					break;
				}
				//更新已经下载文件大小
				int size = msg.getData().getInt("size");
				// The reported size becomes the absolute progress value; it is not added to the
				// previous value.
				pb.setProgress(size);

				// For example, progress 512 out of a max of 2048 gives 0.25, which is shown as
				// 25%. The int cast truncates, so 99.9 is displayed as 99%.
				float num = (float)pb.getProgress() / (float)pb.getMax();
				int result = (int)(num * 100);
				tv.setText(result+ "%");

				if (pb.getProgress() == pb.getMax()) {
					Toast.makeText(mContext, "下载成功", Toast.LENGTH_LONG).show();
					cancel();	

					//拼接下载后apk绝对路径
					String fileNames = Environment.getExternalStorageDirectory()+"/com.ixbemex/"+url.substring(url.lastIndexOf('/') + 1);

					DebugLog.i("message", "返回的安装路径----------------->>>>"+ fileNames);

					//自动安装apk
					installApk(fileNames);
				}
				break;

			case -1:
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	private void installApk(String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}



	@Override
	public void cancel() {
		//停止下载
		if (task != null) {
			task.exit();
		}
		super.cancel();
	}

	private void init(){
		tv = (TextView)findViewById(R.id.down_tv);
		pb = (ProgressBar)findViewById(R.id.down_pb);

		//开始下载
		startDownload(url);
	}

	/**
	 * 功能：下载apk
	 * @param path  下载的路径
	 */
	private void startDownload(String path){
		//假如存在sd卡
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String savePath = Environment.getExternalStorageDirectory()+"/com.ixbemex";
			File saveDir = new File(savePath);
			download(path, saveDir);
		}else {
			Toast.makeText(mContext, "SDCard不存在或者写保护", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_layout);
		init();
	}

	@Override
	public void show() {
		this.isClick = true;
		this.downloadOk = false;
		super.show();
	}
	private void download(String path,File saveDir){
		task = new DownloadTask(path, saveDir);
		new Thread(task).start();
	}

	private final class DownloadTask implements Runnable {
		private String path;
		private File saveDir;
		private FileDownloader loader;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		/**
		 * 退出下载
		 */
		public void exit() {
			if (loader != null)
				loader.exit();
		}

		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putInt("size", size);
				handler.sendMessage(msg);
			}
		};

		public void run() {
			try {
				loader = new FileDownloader(mContext, path, saveDir, threadNum);
				// The maximum is set before the download starts, so UIHandler's percentage divides
				// by the file length.
				pb.setMax(loader.getFileSize());//设置进度条的最大刻度为文件的长度
				loader.download(downloadProgressListener);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including one while fetching the size, ends in a what -1 message,
				// which only shows a failure toast.
				handler.sendMessage(handler.obtainMessage(-1));
			}
		}
	}
}
