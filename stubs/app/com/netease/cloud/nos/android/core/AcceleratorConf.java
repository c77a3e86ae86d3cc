// Stand-in for the NOS upload SDK (com.netease.cloud.nos.android): upload settings (timeouts, chunk size, retries).
package com.netease.cloud.nos.android.core;

import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;

public class AcceleratorConf {
    int connectionTimeout = 10000, soTimeout = 30000, chunkSize = 32 * 1024, chunkRetryCount = 2;

    public void setConnectionTimeout(int ms) {
        connectionTimeout = ms;
    }

    public void setSoTimeout(int ms) {
        soTimeout = ms;
    }

    public void setChunkSize(int size) throws InvalidChunkSizeException {
        if (size < 4 * 1024 || size > 4 * 1024 * 1024) throw new InvalidChunkSizeException("chunk size " + size);
        chunkSize = size;
    }

    public void setChunkRetryCount(int count) {
        chunkRetryCount = count;
    }

    /** Speed monitoring, host refresh and status queries belong to the real service's own hosts; nothing to set here. */
    public void setMonitorInterval(long ms) {
    }

    public void setRefreshInterval(long ms) {
    }

    public void setQueryRetryCount(int count) {
    }
}
