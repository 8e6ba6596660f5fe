/*
 * Receives a download's outcome: the saved file with its size, or an error.
 */
package com.welnemex.sdk.core.component.callback;

import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;

public interface DownloadFileCallback {
    void onError(ErrorInfo errorInfo);

    void onSuccess(File downFile, long fileSize);
}
