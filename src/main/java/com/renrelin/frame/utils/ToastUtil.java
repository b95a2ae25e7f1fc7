package com.renrelin.frame.utils;

/** Other name of T. */
public class ToastUtil extends T {
}
