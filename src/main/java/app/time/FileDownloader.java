/*
 * Downloads a URL to a file under external storage or the app's files directory, and offers static
 * helpers that build such paths, delete trees, list assets and read text files. download stores
 * the listener, starts a once-a-second report chain on the main looper, then copies the response
 * in 1024-byte reads. The read loop and reportProgress share bytesDone, pendingBytes, lastTime and
 * finished. The loop adds to the counters and sleeps when over speedLimit, each report resets
 * pendingBytes and lastTime, and finished ends the chain.
 */
package app.time;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.util.LogKt;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class FileDownloader {
    public enum StorageLocation {
        EXTERNAL_STORAGE, FILE_DIR
    }

    /**
     * Set by download before the first report is scheduled, because reportProgress calls it
     * without a null check.
     */
    private DownloadProgressListener progressListener;

    /**
     * Running total written by the read loop. lastReportedBytes holds its value at the previous
     * report, and the difference between them becomes bytesSinceLastReport.
     */
    private long bytesDone = 0;
    private long lastReportedBytes = 0;
    private long bytesSinceLastReport = 0;
    /**
     * Taken from the response's content length, which is -1 when unknown; reportProgress then
     * divides by 1 instead.
     */
    private long totalBytes = 0;

    private boolean finished = false;

    /**
     * Bytes read in the current one-second window; every report resets it together with lastTime.
     */
    private long pendingBytes = 0;
    private long lastTime = 0;

    /**
     * Bytes allowed per one-second window before the loop sleeps: 1024 * 1024 * 2 = 2,097,152. It
     * is static, so it applies to every instance.
     */
    public static long speedLimit = 1024 * 1024 * 2;

    /**
     * Maps filePath onto the chosen base directory and creates each missing parent one level at a
     * time, because mkdir makes only the last level. For FILE_DIR with base /b and filePath
     * a/c/f.txt, it creates /b/a and then /b/a/c, and returns /b/a/c/f.txt.
     */
    public static String resolveFilePath(Context context, StorageLocation location, String filePath) {
        String basePath = "";
        if (location.equals(FileDownloader.StorageLocation.EXTERNAL_STORAGE)) {
            basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (location.equals(FileDownloader.StorageLocation.FILE_DIR)) {
            basePath = context.getFilesDir().getAbsolutePath();
        }

        // 先頭にベースパスが付いている場合は取り除く
        filePath = filePath.replace(basePath, "");

        // 最後の要素（ファイル名）を除いて親ディレクトリを作成する
        String fullPath = "";
        String[] parts = filePath.split("/");
        for (int index = 0; index < parts.length - 1; index++) {
            fullPath += "/" + parts[index];
            File dirFile = new File(basePath + fullPath);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
        }

        return basePath + "/" + filePath;
    }

    /**
     * Deletes the children before the directory itself, because File.delete does not remove a
     * non-empty directory.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    public static void deleteFile(String filePath) {
        deleteRecursively(new File(filePath));
    }

    /**
     * Returns only the names directly under filePath in the assets. Each child is listed
     * recursively just to detect failure, so an exception at any depth makes the whole call return
     * null. A file or an empty folder yields an empty list.
     */
    public static ArrayList listAssets(Context context, String filePath) {
        ArrayList<String> files = new ArrayList<>();

        try {
            String[] assets = context.getAssets().list(filePath);
            if (assets.length > 0) {
                for (String asset : assets) {
                    ArrayList temp = listAssets(context, filePath + "/" + asset);
                    if (temp == null) {
                        return null;
                    }
                    LogKt.logDebug(asset);
                    files.add(asset);
                }
            }
        } catch (Exception e) {
            LogKt.logException(e);
            return null;
        }

        return files;
    }

    /**
     * speedBytes is the byte count since the previous report, so it covers about one second.
     * onComplete is optional and does nothing by default.
     */
    public abstract static class DownloadProgressListener {
        public abstract void onProgress(int percent, long downloadedBytes, long totalBytes, long speedBytes);
        public void onComplete(boolean success, String message){};
    }
    public FileDownloader() {
    }

    /**
     * Posts to the main looper, so each report runs on the main thread one second after this call.
     */
    private void scheduleProgressReport() {
        new Handler(Looper.getMainLooper()).postDelayed(this::reportProgress, 1000);
    }

    /**
     * Example: 512,000 of 2,048,000 bytes gives 100 * 512000 / 2048000 = 25 percent. The method
     * reschedules itself until finished is set, and the window reset below still runs on that last
     * tick.
     */
    private void reportProgress() {
        if (!finished) {
            int percent = (int) (100 * bytesDone / (totalBytes > 0 ? totalBytes : 1));
            bytesSinceLastReport = bytesDone - lastReportedBytes;
            lastReportedBytes = bytesDone;
            progressListener.onProgress(percent, bytesDone, totalBytes, bytesSinceLastReport);
            scheduleProgressReport();
        }
        pendingBytes = 0;
        lastTime = System.currentTimeMillis();
    }

    /**
     * Reads as many bytes as available() reports in a single read and decodes them as UTF-8. Any
     * exception is logged and yields an empty string.
     */
    public static String readTextFile(String filePath) {
        try {
            FileInputStream stream = new FileInputStream(new File(filePath));

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();

            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogKt.logException(e);
            return "";
        }
    }

    /**
     * Runs on a fresh FileDownloader, so the counters of this instance stay untouched, and it only
     * logs each percentage under the FILE tag.
     */
    public boolean downloadFile(Context context, StorageLocation storageLocation, String filePath, String downloadUrl) {
        FileDownloader downloader = new FileDownloader();
        return downloader.download(context, storageLocation, filePath, downloadUrl, new DownloadProgressListener() {
            @Override
            public void onProgress(int percent, long downloadedBytes, long totalBytes, long speedBytes) {
                LogKt.logDebugTagged("FILE", percent + "%");
            }
        });
    }

    public boolean download(Context context, StorageLocation storageLocation, String filePath, String downloadUrl, DownloadProgressListener progressListener) {
        try {
            this.progressListener = progressListener;
            // Scheduled before connecting, so the first report fires one second from here even
            // while the connection is still opening.
            scheduleProgressReport(); // メインスレッドで開始する
            String path = resolveFilePath(context, storageLocation, filePath);

            URL url = new URL(downloadUrl);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(10000);
            connection.connect();

            totalBytes = connection.getContentLength();
            lastTime = System.currentTimeMillis();

            // The body comes from a new stream opened by url.openStream; connection above only
            // supplied the length.
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            OutputStream output = new FileOutputStream(path);

            byte data[] = new byte[1024];
            int count;

            while ((count = input.read(data)) != -1) {
                bytesDone += count;
                output.write(data, 0, count);
                pendingBytes += count;

                // Throttle: once more than speedLimit bytes arrive within a window, the loop
                // sleeps out the rest of that window. For example, passing 2,097,152 bytes 400 ms
                // after lastTime gives a 600 ms sleep, and the next report then starts a new
                // window.
                if (pendingBytes > speedLimit) {
                    long duration = 1000 - (System.currentTimeMillis() - lastTime);
                    if (duration > 0) {
                        LogKt.logDebug("Sleep " + duration + " " + bytesDone + " " + pendingBytes);
                        SystemClock.sleep(duration);
                    }
                }
            }

            // The listener hears of success before the streams are flushed and closed.
            this.progressListener.onComplete(true, "download success");
            output.flush();
            output.close();
            input.close();
            connection.getInputStream().close();

            // Ends the report chain at its next tick.
            finished = true;
            return true;
        } catch (Exception e) {
            // Any failure, such as a bad URL or a write error, ends reporting, tells the listener
            // it failed, and returns false.
            finished = true;
            this.progressListener.onComplete(false, "download error");
            LogKt.logException(e);
        }

        return false;
    }

    /**
     * Resolves the path, which creates its parents, overwrites the file with text, and returns
     * false after logging on any exception.
     */
    public boolean saveText(Context context, StorageLocation storageLocation, String filePath, String text) {
        try {
            String path = resolveFilePath(context, storageLocation, filePath);

            File file = new File(path);
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(text);
            writer.close();

            LogKt.logDebug("Success Save: " + path);
            return true;
        } catch (Exception e) {
            LogKt.logException(e);
        }

        return false;
    }
}
