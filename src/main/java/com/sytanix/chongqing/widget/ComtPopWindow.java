package com.sytanix.chongqing.widget;

/**
 * Holder of the comment pop-up's last result text, which the study-data upload logs.
 */
public class ComtPopWindow {
    public static String result = "";
}
