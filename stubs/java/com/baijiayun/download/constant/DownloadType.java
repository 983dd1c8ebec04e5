// Stand-in for the Baijiayun video player SDK (com.baijiayun), which no reachable registry serves.
package com.baijiayun.download.constant;

/** What a download task fetches. */
public enum DownloadType {
    Video
}
