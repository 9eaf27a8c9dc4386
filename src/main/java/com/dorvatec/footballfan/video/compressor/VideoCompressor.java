package com.dorvatec.footballfan.video.compressor;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Hands a video from its input file on to its output file through an Observable, off the main
 * thread. This is a plain version: re-encoding the video smaller is a codec's work that no library
 * served here does, so the video is copied unchanged. The copy is written beside the output and
 * renamed onto it when whole, so the output never holds half a video.
 */
public class VideoCompressor {

    private static final String TAG = "VideoCompressor";

    /** Logs each compression when true. */
    public static boolean debug;

    private static Application application;

    /** Name of the engine asked for, e.g. "media_codec"; the plain version has only the copy. */
    private final String engine;
    private File input;
    private File output;

    private VideoCompressor(String engine) {
        this.engine = engine;
    }

    /**
     * Called once from the application's onCreate. The plain version needs nothing from the
     * application; it is kept for the compressor's lifetime.
     */
    public static void init(Application app) {
        application = app;
    }

    public static VideoCompressor create(String engine) {
        return new VideoCompressor(engine);
    }

    public VideoCompressor input(File input) {
        this.input = input;
        return this;
    }

    public VideoCompressor output(File output) {
        this.output = output;
        return this;
    }

    /**
     * Runs on subscription, on an io thread, and emits the compressed video once; a file that
     * cannot be read or written ends in onError.
     */
    public Observable<CompressedVideo> compress() {
        return Observable.fromCallable(new Callable<CompressedVideo>() {
            @Override
            public CompressedVideo call() throws Exception {
                File part = new File(output.getPath() + ".part");
                try {
                    copy(input, part);
                    if (!part.renameTo(output)) {
                        throw new IOException("Cannot move " + part + " to " + output);
                    }
                } finally {
                    // Gone already once renamed; a failed copy leaves nothing behind.
                    part.delete();
                }
                if (debug) {
                    Log.d(TAG, engine + ": " + input + " -> " + output + ", " + output.length() + " bytes");
                }
                return new CompressedVideo(output);
            }
        }).subscribeOn(Schedulers.io());
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * The video as compressed, at the output file.
     */
    public static class CompressedVideo {
        final File file;

        CompressedVideo(File file) {
            this.file = file;
        }
    }
}
