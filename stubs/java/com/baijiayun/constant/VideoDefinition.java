// Stand-in for the Baijiayun video player SDK (com.baijiayun), which no reachable registry serves.
package com.baijiayun.constant;

/** Video definitions, lowest to highest. */
public enum VideoDefinition {
    SD, HD, SHD, _720P, _1080P
}
