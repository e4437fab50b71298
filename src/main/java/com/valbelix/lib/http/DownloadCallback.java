/*
 * Receives lifecycle notifications for a download: start, failure, progress, success.
 */
package com.valbelix.lib.http;

public interface DownloadCallback {
	public void onDownloadStart();
	public void onDownloadFailed(Exception e);
	public void onDownloadUpdate(int progress);
	public void onDownloadSuccess();
}
