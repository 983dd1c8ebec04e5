/*
 * The ordinal is stored as an extra, and MULTI also allows multi-select.
 */
package com.prisavan.photopicker;

/** Whether the photo picker returns one photo or several. */
public enum SelectMode {
    SINGLE,
    MULTI
}
