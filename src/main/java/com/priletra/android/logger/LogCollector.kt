/*
 * Keeps a capped, in-memory list of formatted log lines, one StringBuilder per entry. Each add
 * stamps the line with the time, the OS version and the fields of Logger.serverParams, then
 * appends tag, level and text. The whole step runs under a lock on the list.
 */
package com.priletra.android.logger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogCollector {

    companion object {
        /**
         * Created on first use with capacity Logger.maxLogCount; add locks on this list itself, so
         * any other reader or writer must lock it too.
         */
        val data by lazy {
            ArrayList<StringBuilder>(Logger.maxLogCount)
        }

        var failedData:StringBuilder? = null

        fun add(level: Logger.Level, tag : Logger.Tag, text: String) {
            synchronized(data) {
                // Drops the oldest entry only once the size exceeds the cap, so the list settles
                // at maxLogCount + 1 entries. With a cap of 3, the fourth add leaves 4; the fifth
                // removes one and then adds, leaving 4 again.
                if (data.size > Logger.maxLogCount) { data.removeFirst() }

                // A new SimpleDateFormat is built on each call, giving local time with a numeric
                // zone offset. If serverParams is null, each of its four fields appends as the
                // text null.
                data.add(
                    StringBuilder().append(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).format(Date()))
                        .append(DELIMITER).append(Helper.OSVersion)
                        .append(DELIMITER).append(Logger.serverParams?.appVersionName)
                        .append(DELIMITER).append(Logger.serverParams?.mac)
                        .append(DELIMITER).append(Logger.serverParams?.deviceId)
                        .append(DELIMITER).append(Logger.serverParams?.sessionId)
                        .append(DELIMITER).append(tag)
                        .append(DELIMITER).append(level.strValue)
                        .append(DELIMITER).append(text))
            }
        }
    }
}
