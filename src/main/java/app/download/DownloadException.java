/*
 * Checked exception that only carries an integer code, read back through getCode.
 */
package app.download;

public final class DownloadException extends Exception {
    public final int code;

    public DownloadException(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
