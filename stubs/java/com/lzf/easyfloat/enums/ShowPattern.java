// Part of the EasyFloat stand-in (see EasyFloat.java): when a floating window shows.
package com.lzf.easyfloat.enums;

/**
 * Only ALL_TIME here; EasyFloat also has foreground, background and current-activity patterns.
 */
public enum ShowPattern {
    ALL_TIME
}
