/*
 * Wraps the cause of a failed download, as CodeUtils.getUrl throws it.
 */
package com.bj.exception;

/**
 * 网络请求或数据解析失败
 */
public class DownloadException extends Exception {

    public DownloadException(Throwable cause) {
        super(cause);
    }
}
