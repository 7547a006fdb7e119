/*
 * Keeps one open file at a time for raw PCM dumps: open names the file after the session id under
 * the given directory, write appends samples, and close ends it. Every failure is logged and
 * swallowed, so recording goes on whether or not the file exists.
 */
package com.jalmerex.cloudtrans.voice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import timber.log.Timber;

/**
 * Writes 16-bit samples, little-endian, to dir/name.pcm. A file that cannot be opened is logged
 * and nothing is written.
 */
public class AudioWriterPCM {
    private final String mPath;
    private FileOutputStream mStream;

    public AudioWriterPCM(String path) {
        mPath = path;
    }

    public void open(String sessionId) {
        File dir = new File(mPath);
        // The result is ignored; if the directory still does not exist, the open below fails and
        // is logged.
        dir.mkdirs();
        try {
            mStream = new FileOutputStream(new File(dir, sessionId + ".pcm"));
        } catch (IOException e) {
            Timber.e(e, "cannot open %s", sessionId);
        }
    }

    public void write(short[] data) {
        if (mStream == null) {
            return;
        }
        // Two bytes per sample, low byte first: 512 samples become 1024 bytes, and the value 258
        // is written as 0x02 then 0x01.
        ByteBuffer buffer = ByteBuffer.allocate(data.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(data);
        try {
            mStream.write(buffer.array());
        } catch (IOException e) {
            Timber.e(e, "cannot write");
        }
    }

    public void close() {
        if (mStream == null) {
            return;
        }
        try {
            mStream.close();
        } catch (IOException e) {
            Timber.e(e, "cannot close");
        }
        // Cleared even when close failed, so later writes are dropped and a second close does
        // nothing.
        mStream = null;
    }
}
