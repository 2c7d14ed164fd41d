/*
 * Holds process-wide mutable settings as public static fields, readable and writable anywhere.
 */
package com.solvonex.translator.api;

public class ApiConfig {
    public static int retryCount = 0;//重试次数设为0次
    public static boolean debugEnabled = true;
    public static String logTag = "global_tag";

}
