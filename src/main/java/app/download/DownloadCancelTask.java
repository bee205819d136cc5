/*
 * Runs on a helper thread for one DownloadEntry: id 0 calls execute, and any other id, which
 * Downloader.cancel uses, closes the entry's HTTP connection once the worker has opened one.
 */
package app.download;

import java.net.HttpURLConnection;

public final class DownloadCancelTask implements Runnable {
    public final int id;
    public final DownloadEntry state;

    public DownloadCancelTask(DownloadEntry state, int id) {
        this.id = id;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                state.execute();
                return;
            default: {
                DownloadEntry state = this.state;
                int elapsed = 0;
                // Give the worker up to 5 s to open its connection, then close it.
                while (state.thread.isAlive()) {
                    // Polling every 10 ms ends once a connection exists, the worker thread dies,
                    // or 5000 ms pass; an interrupt also ends the wait.
                    if (state.connection != null || elapsed >= 5000) {
                        break;
                    }
                    try {
                        Thread.sleep(10);
                        elapsed += 10;
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                try {
                    HttpURLConnection connection = this.state.connection;
                    // If no connection was opened in time there is nothing to close, and
                    // exceptions from disconnect are ignored.
                    if (connection != null) {
                        connection.disconnect();
                        return;
                    }
                } catch (Exception e2) {
                }
                return;
            }
        }
    }
}
