/* Stand-in for the Walle channel reader (com.meituan.android.walle). The real library reads the channel
   from the APK signing block; this one reads the text of a "META-INF/channel" entry in the installed
   APK, and returns null when there is none. */
package com.meituan.android.walle;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry("META-INF/channel");
            if (entry == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = zip.getInputStream(entry)) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            String channel = out.toString("UTF-8").trim();
            return channel.isEmpty() ? null : channel;
        } catch (IOException e) {
            return null;
        }
    }
}
