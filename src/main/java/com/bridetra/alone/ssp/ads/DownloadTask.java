/*
 * Downloads one URL to a file, either as a single stream or as up to three ranged segments on
 * separate threads that share a memory-mapped ".cfg" file recording each segment's range, so a
 * later start can resume. start launches segment 0; its first 206 response gives the total length,
 * after which it lays out the segments, launches the rest, and each keeps claiming blocks from a
 * shared nextOffset until the file is covered. Progress flows through reportProgress into the
 * record; finish, stop and onError return control to DownloadTaskManager's queues.
 */
package com.bridetra.alone.ssp.ads;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class DownloadTask {

    public static final int SEGMENT_COUNT = 3;
    /**
     * The first request on a fresh layout asks for bytes 0-102399, and each segment must get at
     * least this many bytes when the file is divided.
     */
    private static final int MIN_BLOCK_SIZE = 100 * 1024;

    private static final int MAX_SEGMENTS = 3;
    private static final int STATE_PENDING = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int MAX_CONNECTIONS = 2;
    private DownloadTaskManager manager;
    private static int BUFFER_SIZE = 32 * 1024;
    /**
     * Largest range assignRange hands out at once: 307200 bytes.
     */
    private static final int MAX_BLOCK_SIZE = MIN_BLOCK_SIZE * 3;
    /**
     * One 32 KiB buffer per worker thread, reused by every response that thread reads.
     */
    private static ThreadLocal<byte[]> threadBuffer = new ThreadLocal<byte[]>();
    private File targetFile;
    private File configFile;
    private FileChannel configChannel;
    private DownloadListener listener;

    private URI uri;
    private DownloadRecord record;

    private List<Segment> segments;
    /**
     * Sum across all segments, updated under the task lock in reportProgress.
     */
    private long downloadedBytes;
    /**
     * -1 until a Content-Range or Content-Length header has been parsed.
     */
    private long totalLength = -1;
    private long bytesSinceReport = 0;
    private long lastReportTime;
    /**
     * First byte not yet assigned to any segment; mirrored in slot 2 of rangeBuffer so a resume
     * continues from it.
     */
    private long nextOffset;
    /**
     * Null unless start(true) ran; every ranged path in Segment reads and writes through it.
     */
    private LongBuffer rangeBuffer;
    private boolean completed;
    /**
     * Set by stop and finish and cleared by resume; segments check it between responses, and it
     * silences onUpdated and onError.
     */
    private boolean stopped;
    private String  filePath;
    public DownloadTask(DownloadTaskManager manager, DownloadRecord record, DownloadListener listener) {

        this.segments = new ArrayList<Segment>();
        this.manager = manager;
        this.record = record;
        this.uri = URI.create(record.getDownloadUrl());
        this.filePath = record.getFilePath();
        this.listener = listener;
    }

    /**
     * With multi, the config file is created or reopened and 72 bytes (8 * (3 + 2 * 3), nine
     * longs) are mapped; a new file reads as all zeros, which prepareSegments treats as having no
     * saved layout. Any failure goes to onError.
     */
    public void start(boolean multi) {

        try {
            if (targetFile == null) {
                targetFile = new File(filePath);

            }
            if (multi) {
                configFile = new File(filePath + ".cfg");
                configChannel = new RandomAccessFile(this.configFile, "rw")
                        .getChannel();
                // 0:分段数 1:总长度 2:下一偏移，之后每段起止各占一个long
                rangeBuffer = configChannel.map(
                        FileChannel.MapMode.READ_WRITE, 0, 8 * (3 + 2
                                * MAX_SEGMENTS)).asLongBuffer();
            }

            // Segment 0 always starts alone; the other segments are launched only after its first
            // partial response.
            Segment segment = new Segment(0);
            segments.add(segment);
            segment.launch(true, multi);
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Synchronized because segment threads report concurrently. Example: 32768 bytes arriving 1200
     * ms after the last report set speed to the bytes counted since then and start a new window,
     * so the listener is told at most once per second and never after a stop.
     */
    private synchronized void reportProgress(int len) {
        downloadedBytes += len;
        record.setDownloadedSize(downloadedBytes);
        bytesSinceReport += len;

        long now = System.currentTimeMillis();
        if (now - lastReportTime >= 1000) {
            record.setSpeed(bytesSinceReport);
            lastReportTime = now;
            if(!stopped){
                listener.onUpdated(record);
            }
            bytesSinceReport = 0;
        }
    }

    /**
     * From readStream (notify false) it returns unless this is the first completion and every byte
     * is counted, so with three segments only the last to drain goes on; readWhole passes true and
     * always goes on. It then deletes the resume file, marks the task done and frees its running
     * slot for the next task.
     */
    private synchronized void finish(boolean notify) {

        if (!notify && completed || !notify && downloadedBytes != totalLength) {
            return;
        }
        try {
            // Listener exceptions are caught so the cleanup below still runs.
            listener.onCompleted(this.record);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (configFile != null && configFile.exists()) {
            FileUtils.deleteFile(configFile);
        }
        completed = true;
        stopped = true;

        manager.getRunningQueue().remove(this);
        manager.startNextTask();
    }

    /**
     * Stops the task, drops it from the waiting queue and removes both the resume file and the
     * partial download.
     */
    public void delete()
    {
        stop();

        manager.getWaitingQueue().remove(this);

        FileUtils.deleteFile(configFile);
        FileUtils.deleteFile(targetFile);
    }

    /**
     * Aborting each request makes its blocked read throw; launch's catch sees isAborted and exits
     * without retrying or calling onError. The next task is started only when finish has not
     * already done it.
     */
    public void stop()
    {
        stopped = true;

        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).request.abort();
        }
        if (configChannel != null) {

            try {
                configChannel.close();
            } catch (IOException e) {
            }
        }

        manager.getRunningQueue().remove(this);

        if(!completed) {
            manager.startNextTask();
        }
    }

    /**
     * downloadedBytes is kept and the segment list cleared; the task goes to the back of the
     * waiting queue and starts at once if a running slot is free, where start(true) reloads the
     * saved layout from the ".cfg" file.
     */
    public void resume(){

        stopped = false;
        record.setDownloadedSize(downloadedBytes);
        segments.clear();
        try {

            manager.getWaitingQueue().put(this);
            if(manager.getRunningQueue().size() < manager.maxTasks)
            {
                manager.startTask(this);
            }


        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the first failure while running is reported: stop sets stopped, so later failures from
     * other segments are ignored.
     */
    private synchronized void onError(Exception e) {

        if(!stopped) {
            stop();
            listener.onFailed(record,e);
        }
    }

    public boolean isStopped() {
        return stopped;
    }




    /**
     * One worker for one slot of the layout, with its own HttpGet and its own RandomAccessFile on
     * the target, so segments write at different offsets without sharing a file pointer.
     */
    class Segment {

        /**
         * The delay doubles before each sleep, 6 s, 12 s, 24 s, then capped at 45 s, for at most
         * 10 retries before onError.
         */
        private static final int MAX_RETRY = 10;
        private static final int MAX_RETRY_DELAY = 45000;
        private static final int INITIAL_RETRY_DELAY = 3000;
        private HttpGet request;
        private int index;
        private RandomAccessFile file;
        private int retryDelay = INITIAL_RETRY_DELAY;
        /**
         * Set once prepareSegments has run, so the layout is built only on this segment's first
         * 206 response.
         */
        private boolean rangeSet;
        private int retryCount;
        /**
         * segmentPos is the next byte to write and segmentEnd is exclusive.
         */
        private long segmentPos;
        private long segmentEnd;

        private Segment(int index) throws Exception {
            this.request = new HttpGet(uri);
            // Redirects are not followed automatically, so launch handles 301 and 302 itself and
            // swaps the shared uri for every later request.
            this.request.getParams().setParameter(
                    "http.protocol.handle-redirects", false);
            this.index = index;

            file = new RandomAccessFile(filePath, "rw");
        }

        /**
         * Dispatches on status: 200 means the server ignored Range and the whole body goes to
         * readWhole; 206 goes to handleResponse; 416 ends the thread quietly; other codes throw
         * into the retry path, which retries only while the request has not been aborted.
         */
        private void launch(final boolean range, final boolean multi) {
            ThreadUtils.execute(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            HttpResponse response = requestRange(multi);
                            int statusCode = response.getStatusLine().getStatusCode();
                            Log.i("Res=======", "statusCode====" + statusCode);
                            Log.i("Res=======", "oldUrl====" + request.getURI());
                            if (statusCode == HttpStatus.SC_OK) {
                                readWhole(response);
                            } else if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_MOVED_TEMPORARILY/*302*/) {
                                String newUrl = response.getFirstHeader("Location").getValue();
                                uri = URI.create(newUrl);
                                request.setURI(uri);
                                Log.i("Res=======", "newUrl====" + newUrl);

                                // run() restarts on the same thread with the new URI, and the
                                // retry count carries over.
                                run();
                            } else if (statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                                // Only segment 0 is launched with range true, so only it can build
                                // the layout, and only on its first 206.
                                handleResponse(response, range && !rangeSet);
                            } else if (statusCode != HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
                                throw new IOException(response.getStatusLine()
                                        .getStatusCode()
                                        + " "
                                        + response.getStatusLine().getReasonPhrase());
                            }
                        } catch (Exception e) {
                            if (!request.isAborted()) {
                                if (++retryCount <= MAX_RETRY) {
                                    retryDelay = Math.min(MAX_RETRY_DELAY,
                                            retryDelay * 2);
                                    SystemClock.sleep(retryDelay);
                                    continue;
                                }
                                onError(e);
                            }
                        }
                        // Reached after any handled response or after onError, ending this worker
                        // thread.
                        return;
                    }
                }
            });
        }

        /**
         * Reads this slot from the map. On a fresh layout start and end are 0, end becomes 102400
         * and the header is "bytes=0-102399", since the HTTP end is inclusive. A used-up slot
         * claims a new block, or moves to the next index and recurses when none remain.
         */
        private HttpResponse requestRange(boolean multi) throws IOException {

            if (multi) {

                segmentPos = getSegmentStart(index);
                segmentEnd = getSegmentEnd(index);
                if (segmentEnd == 0) {
                    segmentEnd = MIN_BLOCK_SIZE;
                }

                if (segmentPos == segmentEnd) {
                    if (assignRange(index)) {
                        segmentPos = getSegmentStart(index);
                        segmentEnd = getSegmentEnd(index);
                    } else {
                        index++;
                        return requestRange(true);
                    }
                }
                file.seek(segmentPos);
                request.setHeader("Range", "bytes=" + segmentPos + "-"
                        + (segmentEnd - 1));
            } else {
                // Without multi any earlier Range header is removed so the server sends the whole
                // file.
                request.removeHeaders("Range");
            }

            return manager.getHttpClient().execute(request);
        }

        /**
         * On the first 206 it parses the total, falls back to readWhole when none was found,
         * aborts segments left from an earlier run, builds the layout, reports the starting
         * progress and launches the other segments; then it streams this response unless the task
         * was stopped.
         */
        private void handleResponse(HttpResponse response, boolean setRange)
                throws Exception {

            if (setRange) {
                parseContentRange(response);

                if (totalLength <= 0) {
                    readWhole(response);
                    return;
                }

                if (segments.size() > 1) {
                    for (int i = 1; i < segments.size(); i++) {
                        segments.get(i).request.abort();
                    }

                    segments.clear();
                }

                int size = prepareSegments();
                listener.onProgress(downloadedBytes, totalLength);
                spawnSegments(size);
            }
            if (stopped) {
                return;
            }
            readStream(response);
        }

        private void parseContentRange(HttpResponse response) {
            try {
                Header contentRange = response.getFirstHeader("Content-Range");
                // "bytes 0-102399/5000000" gives 5000000, the text after the last '/'; a missing
                // header or a non-numeric total goes to onError.
                totalLength = Long.parseLong(contentRange.getValue().substring(contentRange.getValue().lastIndexOf('/') + 1));
                record.setTotalSize(totalLength);
            } catch (Exception e) {
                onError(e);
            }
        }

        /**
         * With no saved layout the count is the largest of 3, 2, 1 giving each part at least
         * 102400 bytes: 250000 / 3 = 83333 is too small, 250000 / 2 = 125000 fits, so 2. With a
         * saved layout, downloaded = nextOffset minus what each slot from this index still lacks:
         * 900000 - 100000 - 50000 = 750000.
         */
        private int prepareSegments() {

            int blocks = (int) rangeBuffer.get(0);
            if (blocks == 0) {
                for (blocks = MAX_SEGMENTS; blocks > 1
                        && totalLength / blocks < MIN_BLOCK_SIZE; blocks--) {

                }

                // A file shorter than the first request ends this segment at the file's end, e.g.
                // 50000 instead of 102400.
                if (segmentEnd > totalLength) {
                    segmentEnd = totalLength;
                }

                setSegmentEnd(this.index, segmentEnd);

                // Later segments claim blocks starting right after this segment's range.
                nextOffset = segmentEnd;

                rangeBuffer.put(2, nextOffset);
                rangeBuffer.put(1, totalLength);
                rangeBuffer.put(0, blocks);

            } else {
                nextOffset = rangeBuffer.get(2);
                downloadedBytes = nextOffset;
                for (int i = this.index; i < blocks; i++) {
                    downloadedBytes -= getSegmentEnd(i) - getSegmentStart(i);
                }
                record.setDownloadedSize(downloadedBytes);
            }

            rangeSet = true;
            return blocks;
        }

        /**
         * A later slot with an unfinished saved range resumes it, an empty slot gets a new block
         * if any remain, and otherwise no thread is started. lastReportTime is reset so the first
         * speed window starts now.
         */
        private void spawnSegments(int size) throws Exception {

            lastReportTime = System.currentTimeMillis();

            for (int i = index + 1; i < size; i++) {
                long start = getSegmentStart(i);
                long end = getSegmentEnd(i);
                if (start < end
                        || (start == end && assignRange(i))) {
                    Segment segment = new Segment(i);
                    segments.add(segment);
                    segment.launch(false, true);
                }
            }
        }

        /**
         * After each write the new start is stored in the map, so a restart loses at most one
         * unwritten buffer. When a range is used up, the next block is requested on this thread;
         * the loop ends when no block remains or the task is stopped. On error the buffered bytes
         * are flushed first so the stored start matches the file, then the retry resumes from it.
         */
        private void readStream(HttpResponse response) throws Exception {
            // A response arrived, so the retry count and delay start over.
            retryCount = 0;
            retryDelay = INITIAL_RETRY_DELAY;

            byte[] buffer = DownloadTask.getBuffer();
            InputStream inputStream = null;
            boolean done;
            HttpEntity entity = null;

            while (true) {
                int len, pos = 0;
                try {

                    entity = response.getEntity();
                    inputStream = entity.getContent();

                    // Each read asks only for the space left, so pos never passes 32768: after
                    // reading 20000 the next read takes at most 12768 bytes, and the full buffer
                    // is then written.
                    while ((len = inputStream
                            .read(buffer, pos, BUFFER_SIZE - pos)) > 0) {

                        pos += len;
                        if (pos >= BUFFER_SIZE) {
                            file.write(buffer, 0, pos);
                            addProgress(pos);
                            reportProgress(pos);
                            pos = 0;
                        }
                    }
                    if (pos > 0) {
                        file.write(buffer, 0, pos);
                        addProgress(pos);
                        reportProgress(pos);
                        pos = 0;
                    }
                } catch (Exception e) {
                    // 先写入已读到的数据，再交给重试处理
                    if (pos > 0) {
                        file.write(buffer, 0, pos);
                        addProgress(pos);
                        reportProgress(pos);
                    }
                    throw e;
                } finally {
                    HttpUtils.closeQuietly(inputStream);
                    HttpUtils.consumeEntity(entity);
                }

                // assignRange runs only once the range is fully written; when it returns true it
                // has already given this index a new range for the next request.
                done = segmentPos == segmentEnd && !assignRange(index);
                if (done || stopped) {
                    break;
                }
                response = requestRange(true);
            }

            file.close();

            // finish(false) decides whether this segment was the last one to drain.
            if (done) {
                finish(false);
            }
        }

        /**
         * The stored start is what requestRange and a later resume read back for this slot.
         */
        private void addProgress(int n) throws IOException {
            segmentPos += n;
            setSegmentStart(index, segmentPos);
        }

        /**
         * A 200 response is written from offset 0 through a FileOutputStream that truncates the
         * target, so ranged progress is discarded and downloadedBytes restarts at 0; a failure
         * retries from the start of the file.
         */
        private void readWhole(HttpResponse response) throws IOException {
            retryCount = 0;
            retryDelay = INITIAL_RETRY_DELAY;

            try {
                totalLength = Long.parseLong(response.getFirstHeader(
                        "Content-Length").getValue());
                record.setTotalSize(totalLength);
            } catch (Exception e) {
                // 没有Content-Length时保留原长度
            }

            listener.onProgress(0, totalLength);
            downloadedBytes = 0;
            record.setDownloadedSize(downloadedBytes);

            FileOutputStream outputStream = new FileOutputStream(targetFile);
            byte[] buffer = DownloadTask.getBuffer();
            int len;
            InputStream inputStream = null;
            // This local shadows Segment.index and counts buffered bytes.
            int index = 0;
            HttpEntity entity = null;
            try {
                entity = response.getEntity();
                inputStream = entity.getContent();


                while ((len = inputStream
                        .read(buffer, index, BUFFER_SIZE - index)) > 0) {

                    index += len;
                    if (index >= BUFFER_SIZE) {
                        outputStream.write(buffer, 0, index);
                        reportProgress(index);

                        index = 0;
                    }
                }
                if (index > 0) {
                    outputStream.write(buffer, 0, index);
                    reportProgress(index);
                    index = 0;
                }

                // finish(true) skips the length check, so completion is reported even when
                // Content-Length was missing.
                finish(true);
            } catch (Exception e) {
                if (index > 0) {
                    outputStream.write(buffer, 0, index);
                    reportProgress(index);

                }
                throw e;
            } finally {
                HttpUtils.closeQuietly(inputStream);
                HttpUtils.closeQuietly(outputStream);
                HttpUtils.consumeEntity(entity);

            }
        }

    }


    public long getTotalLength() {
        return totalLength;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public DownloadListener getListener() {
        return listener;
    }

    private static byte[] getBuffer() {
        byte[] buffer = threadBuffer.get();
        if (buffer == null) {
            buffer = new byte[BUFFER_SIZE];
            threadBuffer.set(buffer);
        }
        return buffer;
    }

    /**
     * Synchronized so two segments never claim the same bytes. With total 1000000 and nextOffset
     * 900000 the block is min(100000, 307200) = 100000, the slot gets [900000, 1000000), and the
     * next call returns false.
     */
    private synchronized boolean assignRange(int index) {
        if (nextOffset < totalLength) {
            int block = (int) Math
                    .min(totalLength - nextOffset, MAX_BLOCK_SIZE);
            setSegmentStart(index, nextOffset);
            nextOffset += block;
            setSegmentEnd(index, nextOffset);
            rangeBuffer.put(2, nextOffset);
            return true;
        } else {
            return false;

        }
    }

    /**
     * Slot i uses longs 3 + 2i and 4 + 2i; index 2 uses 7 and 8, the last longs in the 72-byte
     * map.
     */
    private void setSegmentStart(int index, long offset) {
        int i = 3 + 2 * index;
        rangeBuffer.put(i, offset);

    }

    private void setSegmentEnd(int index, long offset) {
        int i = 3 + 2 * index + 1;
        rangeBuffer.put(i, offset);
    }

    private long getSegmentStart(int index) {
        return rangeBuffer.get(3 + 2 * index);
    }

    private long getSegmentEnd(int index) {
        return rangeBuffer.get(3 + 2 * index + 1);
    }

    public DownloadRecord getRecord() {
        return record;
    }
}
