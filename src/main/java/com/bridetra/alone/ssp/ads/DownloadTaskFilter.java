/*
 * Declares the per-record callback used when download tasks are listed.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Handed to DownloadService.queryTasks, which passes it every listed download record.
 */
public interface DownloadTaskFilter {
    void accept(DownloadRecord record);
}
