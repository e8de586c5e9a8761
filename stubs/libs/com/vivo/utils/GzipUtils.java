/*
 * Stand-in for the account SDK's gzip helper (com.vivo.utils.GzipUtils), which no registry serves:
 * it inflates a gzip body and reads it as UTF-8 text.
 */
package com.vivo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

    public static String getJsonStringFromGZIPInputStream(InputStream in) throws IOException {
        try (GZIPInputStream gzip = new GZIPInputStream(in)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }
}
