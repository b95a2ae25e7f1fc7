package com.renrelin.frame.utils;

/** Other name of L. */
public class DebugLog extends L {
}
