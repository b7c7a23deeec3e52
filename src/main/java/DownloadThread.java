import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Background thread that downloads data from a server.
 */
public final class DownloadThread extends Thread {

    /**
     * Connection target, opened as-is by Connector.open in download().
     */
    private String url;
    private StatusCanvas view;
    private AppController app;

    private HttpConnection connection;
    private DataInputStream dataInput;
    /**
     * Valid only until run() returns, because run() nulls it after download(). Read it inside
     * onDownloadDone, which is called before that cleanup.
     */
    public DataInputStream dataStream;
    public byte[] data;
    /**
     * After a successful body read, this holds the number of bytes actually received.
     */
    public int contentLength;

    /**
     * Set by cancelDownload() and by the timeout. download() checks it between steps, so a read that is
     * already blocking is interrupted only by the timeout, which also closes the connection.
     */
    private boolean cancelled;
    public int resultCode;

    /**
     * Creates a downloader for the given URL; the result code is handed back to the app when the download ends.
     */
    public DownloadThread(AppController app, StatusCanvas view, String url, int resultCode) {
        this.app = app;
        this.view = view;
        this.url = url;
        this.resultCode = resultCode;
        cancelled = false;
    }

    /**
     * Runs the download under a timeout and releases the connection and buffers afterwards.
     */
    public final synchronized void run() {
        // Safeguard timeout in case the connection hangs
        Timer t = new Timer();
        TimerTask task = new TimerTask() { public final void run() {
            // Fires only once a connection exists and only until run() clears it. Inside the
            // anonymous task, cancel() is TimerTask.cancel() and stops this task; the download is
            // cancelled through the flag and the closed connection, so its end is dropped.
            if (connection != null && !cancelled) {
                cancel();
                cancelled = true;
                // Picks the same message as the IOException handler in download().
                app.showNotice(app.midlet.strings.errorPrefix, (app.view == 57) ? app.midlet.strings.timeoutText : app.midlet.strings.networkErrorText, app.returnScreen, -1, true, false, (byte) -99);
                app.gotoScreen(39);
                try { connection.close(); } catch (Exception e) {}
            }
        }};
        // One-shot timeout of 55000 ms, that is 55 seconds, counted from the start of run().
        t.schedule(task, 55000);

        // Proceed actually with the download
        download();

        // Exceptions from closing are ignored so that the fields below are always reset.
        try {
            if (connection != null)  connection.close();
            if (dataStream != null)  dataStream.close();
            if (dataInput != null)  dataInput.close();
        }
        catch (Exception e) {}
        connection = null;
        dataStream = null;
        // Drops the downloaded bytes, so results must be consumed in onDownloadDone.
        data = null;
        // Prevents the timeout from firing after the download has already ended, and ends the
        // timer's thread.
        t.cancel();
    }

    /**
     * Marks the current download as cancelled.
     */
    public final void cancelDownload() {
        cancelled = true;
    }

    /**
     * Connects to the server and downloads some data from it. 
     */
    private final void download() {
        try {
            // Connect to server and send some HTTP headers
            if (!cancelled) view.setMessage(app.midlet.strings.connectingText, null, null, app.infoLine1, app.infoLine2, app.infoLine3, true, true);
            // An early return on cancel skips onDownloadDone entirely. run() still closes the
            // connection.
            if (cancelled) return;

            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.GET);
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestProperty("Proxy-Connection", "Keep-Alive");
            if (cancelled) return;

            if (!cancelled) view.setMessage(app.midlet.strings.connectingText + "...", null, null, app.infoLine1, app.infoLine2, app.infoLine3, true, true);
            int responseCode = connection.getResponseCode();

            if (responseCode == HttpConnection.HTTP_OK) {
                if (cancelled)  return;
                // getLength() returns a long, or -1 when the length is unknown.
                contentLength = (int) connection.getLength();  // we cannot rely on this, it may return -1 on some servers
                // A missing or non-numeric header yields -1, which selects the byte-by-byte
                // branch.
                if (contentLength <= 0)  contentLength = connection.getHeaderFieldInt("bonfire-content-length", -1);  // fall back to a custom length header
                if (!cancelled) {
                    if (contentLength > 0)  view.setMessage(app.midlet.strings.receivedText + " ", contentLength + " bytes", null, app.infoLine1, app.infoLine2, app.infoLine3, true, true);
                    else                    view.setMessage(app.midlet.strings.receivedText, app.midlet.strings.downloadingText, null, app.infoLine1, app.infoLine2, app.infoLine3, true, true);
                }

                // We read either the custom header length, or the total length if one was received
                if (contentLength <= 0) {
                    // When data size is unknown, we read byte-by-byte until the end
                    int index = 0;
                    // Bodies of unknown length are capped at 80000 bytes.
                    byte[] buffer = new byte[80000];
                    int nextByte;
                    nextByte = (dataInput = connection.openDataInputStream()).read();
                    while (nextByte != -1) {
                        // Checked before writing, so byte 80001 raises an IOException. That ends
                        // in the network-error handler.
                        if (index >= buffer.length)  throw new IOException("Response too large");
                        buffer[index++] = (byte) nextByte;
                        nextByte = dataInput.read();
                        // Cancellation is checked after every byte.
                        if (cancelled) return;
                    }
                    // Trims the fixed buffer to the bytes actually read.
                    data = new byte[index];
                    for (int d = 0; d < index; d++)  data[d] = buffer[d];
                    contentLength = index;
                    dataStream = new DataInputStream(new ByteArrayInputStream(data));
                    dataInput.close();
                }
                else {
                    // If data size is known we read up to that size, growing the buffer as the bytes arrive
                    data = new byte[Math.min(contentLength, 80000)];
                    dataInput = connection.openDataInputStream();
                    int received = 0;
                    while (received < contentLength) {
                        // When the buffer is full, it doubles while it is at most half the target,
                        // then jumps straight to the target. For a 200000-byte body: 80000 →
                        // 160000 → 200000. The buffer never exceeds contentLength, so the final
                        // array holds exactly the body.
                        if (received == data.length) {
                            int grownSize = (data.length > contentLength/2) ? contentLength : data.length*2;
                            byte[] grown = new byte[grownSize];
                            System.arraycopy(data, 0, grown, 0, received);
                            data = grown;
                        }
                        int count = dataInput.read(data, received, data.length - received);
                        // A stream that ends before contentLength is reached is reported as an
                        // EOFException, which takes the IOException path.
                        if (count == -1)  throw new EOFException();
                        received += count;
                        if (cancelled) return;
                    }
                    if (cancelled) return;
                    dataStream = new DataInputStream(new ByteArrayInputStream(data));
                    if (dataInput != null)  dataInput.close();
                }
            }
            // A non-200 status reaches here with data and dataStream still null, and
            // onDownloadDone is still called. The callback must check for that.
            connection.close();
            if (!cancelled)  view.setMessage("", contentLength + " bytes", null, app.infoLine1, app.infoLine2, app.infoLine3, true, false);
            if (!cancelled)  app.onDownloadDone(resultCode);
        }
        catch (IOException e) {
            try {
                if (dataInput != null) dataInput.close();
                if (connection != null)  connection.close();
                if (dataStream != null) dataStream.close();
            } catch (IOException ignored) {}
            dataStream = null;
            // Any I/O failure, including the size cap and a short body, shows one of these two
            // texts. The screenType test selects which.
            app.errorMessage = (app.view == 57) ? app.midlet.strings.timeoutText : app.midlet.strings.networkErrorText;
            view.setMessage(app.errorMessage, null, null, null, null, null, false, false);
            if (!cancelled)  app.onDownloadDone(resultCode);
        }
        catch (SecurityException e) {
            try {
                if (dataInput != null) dataInput.close();
                if (connection != null)  connection.close();
                if (dataStream != null) dataStream.close();
            } catch (IOException ignored) {}
            // Nulled so the caller sees no result for a failed download.
            dataStream = null;
            app.errorMessage = app.midlet.strings.securityErrorText;
            view.setMessage(app.errorMessage, null, null, null, null, null, false, false);
            app.onDownloadDone(resultCode);
        }
        catch (Exception e) {
            try {
                if (dataInput != null) dataInput.close();
                if (connection != null)  connection.close();
                if (dataStream != null) dataStream.close();
            } catch (IOException ignored) {}
            dataStream = null;
            app.errorMessage = app.midlet.strings.errorPrefix + " " + e.toString();
            view.setMessage(app.errorMessage, null, null, null, null, null, false, false);
            if (!cancelled)  app.onDownloadDone(resultCode);
        }
    }
}
