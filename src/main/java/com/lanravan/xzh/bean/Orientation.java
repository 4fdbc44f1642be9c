package com.lanravan.xzh.bean;

/**
 * Which way a layout or list runs.
 */
public enum Orientation {
    VERTICAL,//上下
    HORIZONTAL;//左右
}
