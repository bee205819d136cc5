package app.util.io;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Stand-in for an internal of androidx.core (TypefaceCompatUtil's file mapping); just the member
 * this app's decompiled code calls.
 */
public final class IoUtils {
    private IoUtils() {
    }

    // Maps a file: Uri read-only; any other Uri, or a file that cannot be read, gives null.
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return null;
        }
        try (FileInputStream input = new FileInputStream(uri.getPath());
             FileChannel channel = input.getChannel()) {
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException e) {
            return null;
        }
    }
}
