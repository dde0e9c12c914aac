package com.valnevex.high

import android.os.Looper
import android.os.UserHandle
import android.os.storage.StorageManager
import java.io.File
import java.time.Duration
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder

/**
 * Runs the main looper until the condition holds, giving background coroutines time meanwhile.
 */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/**
 * Advances the clock frame by frame (step ms each), for tests whose Choreographer is paused.
 */
fun runFrames(ms: Long, step: Long = 25) = repeat((ms / step).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
}

/** Mounts a new folder as the device's storage volume, as a phone has one, and returns it. */
fun mountVolume(tmp: TemporaryFolder): File {
    val root = tmp.newFolder("sd")
    val volume = StorageVolumeBuilder("sd", root, "sd", UserHandle.getUserHandleForUid(0), "mounted").build()
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager::class.java)).addStorageVolume(volume)
    return root
}
