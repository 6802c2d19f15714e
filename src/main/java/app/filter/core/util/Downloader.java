/*
 * Creates savePath, then starts a new thread for the rest of the work. That thread streams the URL
 * body into savePath/fileName, unpacks the file into savePath/folderName, and posts the extracted
 * paths to the listener through a main-looper Handler. onStart runs on the caller's thread before
 * the thread starts. Any IOException from fetching or unpacking is posted as onFailure instead,
 * also on the main thread.
 */
package app.filter.core.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads one shop pack (a zip) to savePath/fileName and unpacks it into the folder
 * savePath/folderName. The listener hears on the main thread.
 */
public class Downloader {
    public Context context;
    public Handler handler = new Handler(Looper.getMainLooper());

    public Downloader(Context context) {
        this.context = context;
    }

    public void download(Activity activity, String url, String fileName, String folderName, String title, DownloadListener listener, String savePath) {
        listener.onStart();
        new Thread(() -> {
            try {
                File dir = new File(savePath);
                dir.mkdirs();
                File pack = new File(dir, fileName);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Both streams close through try-with-resources before disconnect runs, so the
                // file is fully written before unzip opens it.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(pack)) {
                    copy(in, out);
                } finally {
                    connection.disconnect();
                }
                List<String> files = unzip(pack, new File(dir, folderName));
                handler.post(() -> listener.onSuccess(files));
            } catch (IOException e) {
                e.printStackTrace();
                handler.post(listener::onFailure);
            }
        }).start();
    }

    /**
     * Returns the absolute paths of the files written, in archive order; directory entries are
     * created but not listed.
     */
    public final List<String> unzip(File zip, File target) throws IOException {
        List<String> files = new ArrayList<>();
        target.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(target, entry.getName());
                // An entry whose resolved path falls outside target, such as ../x, stops the whole
                // unpack with an IOException; files already extracted stay on disk.
                if (!file.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator))
                    throw new IOException("entry outside the pack: " + entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An entry can name a file in folders that have no entry of their own, so its
                // parent chain is made first.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream yields only the current entry's bytes, so copy stops at the
                    // entry's end and the archive stream stays open for the next entry.
                    copy(in, out);
                }
                files.add(file.getAbsolutePath());
            }
        }
        return files;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
    }

    public interface DownloadListener {
        void onStart();

        void onSuccess(List<String> files);

        void onFailure();
    }
}
