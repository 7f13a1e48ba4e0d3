package com.velvovik.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

object CASUtilities {

    /**
     * True when this process is the app's main process, named as the package. When the process
     * cannot be found it counts as the main one.
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        // A missing activity manager or process entry counts as main, so setup meant for the main
        // process is not skipped.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return true
        val pid = Process.myPid()
        val process = manager.runningAppProcesses?.firstOrNull { it.pid == pid } ?: return true
        return process.processName == context.packageName
    }

    /**
     * True when this process has the foreground importance, that is the app is on screen.
     */
    @JvmStatic
    fun isForegroundProcess(app: Application?): Boolean {
        // A null app or missing manager gives false, the opposite default of isMainProcess.
        val manager = app?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return false
        val pid = Process.myPid()
        // A null process list also gives false.
        return manager.runningAppProcesses?.any {
            it.pid == pid && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }
}
