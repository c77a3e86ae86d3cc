// Stand-in for the NOS upload SDK (com.netease.cloud.nos.android): a running upload.
package com.netease.cloud.nos.android.core;

import java.util.concurrent.FutureTask;

public class UploadTaskExecutor {
    private final FutureTask<Void> task;

    UploadTaskExecutor(Runnable upload) {
        task = new FutureTask<Void>(upload, null);
        new Thread(task, "nos-upload").start();
    }

    /** Waits until the upload has finished and its callback has run. */
    public void get() {
        try {
            task.get();
        } catch (Exception e) {
            com.netease.cloud.nos.android.utils.LogUtil.w("upload interrupted", e);
        }
    }
}
