package com.ixbemex.download;

/**
 * 类（或接口）的功能描述：下载监听器
 */
public interface DownloadProgressListener {    
    	/**
     	 * 
     	 * @param size  已经下载的大小 单位为字节
     	 */
	 public void onDownloadSize(int size);
}
