package com.obnetix.utils;

/**
 * Marker for the date helpers, DateUtil and DateUtils.
 */
public interface TimeConstants {
}
