/*
 * Prints the tag and message to standard output, but only while DataConfigUtil reports logging as
 * open.
 */
package com.torsavo.cnchannel.base.util;

public class LogUtil {

    public static void LogInfo(String tag, String msg) {
        if (DataConfigUtil.isLogOpen()) {
            System.out.println(tag + "    " + msg);
        }
    }
}
