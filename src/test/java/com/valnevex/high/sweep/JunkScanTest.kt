/*
 * Robolectric tests for the junk scan. They cover the NewScanEngine singleton, which combines the
 * categories and reports to registered observers, and ProcessScanEngine and SdcardScanEngine,
 * which are run directly with a ScanListener. setUp resets the singleton, mounts a temporary
 * folder as the storage volume and installs one labelled package. placeJunk then writes one file
 * of each kind plus files the scan must leave out. Observer keeps what the singleton reports and
 * Collected keeps what a single engine reports. Observers are unregistered after each test, since
 * the singleton lives on.
 */
package com.valnevex.high.sweep

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Parcel
import com.valnevex.high.R
import com.valnevex.high.idleUntil
import com.valnevex.high.mountVolume
import com.valnevex.high.storage.AppStorage
import com.valnevex.high.sweep.callback.ScanListener
import com.valnevex.high.sweep.callback.ScanObserverCallback
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanCategory.*
import com.valnevex.high.sweep.model.ScanItem
import com.valnevex.high.sweep.servant.NewScanEngine
import com.valnevex.high.sweep.servant.ProcessScanEngine
import com.valnevex.high.sweep.servant.SdcardScanEngine
import java.io.File
import java.io.RandomAccessFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Creates any missing parent folders and writes the given number of zero bytes, so a file's size
 * equals the number passed.
 */
internal fun File.put(path: String, size: Int) = File(this, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

@RunWith(RobolectricTestRunner::class)
class JunkScanTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var root: File

    /** Keeps what NewScanEngine reports to a registered listener. */
    private class Observer : ScanObserverCallback {
        /**
         * Stays null until the scan completes; scan polls for it.
         */
        var result: HashMap<ScanCategory, ArrayList<ScanItem>>? = null
        var total = 0L
        /**
         * Keeps the last size reported for each category; a category that is never reported has no
         * key.
         */
        val categorySizes = HashMap<ScanCategory, Long>()
        override fun onScanCompleted(resultMap: HashMap<ScanCategory, ArrayList<ScanItem>>) { result = resultMap }
        override fun onScanTotalSize(size: Long) { total = size }
        override fun onScanProgress(progress: Float) {}
        override fun onScanCategorySize(category: ScanCategory, size: Long) { categorySizes[category] = size }
        override fun onScanCategoryCompleted(category: ScanCategory, size: Long) {}
        override fun onScanPath(path: String) {}
    }

    /** Keeps what one engine reports. */
    private class Collected : ScanListener {
        val lists = HashMap<ScanCategory, ArrayList<ScanItem>>()
        /**
         * Starts at -1, so an engine that never reports completion shows up in the checks.
         */
        var total = -1L
        /**
         * Each category's list replaces any earlier one, and total holds the last reported value.
         */
        override fun scanCompleted(category: ScanCategory, list: ArrayList<ScanItem>, totalSize: Long) { lists[category] = list; total = totalSize }
        override fun scanSize(category: ScanCategory, size: Long) {}
        override fun scanPath(path: String) {}
        override fun scanProgress(progress: Float) {}
        override fun scanStart(category: ScanCategory) {}
    }

    @Before
    fun setUp() {
        // The singleton keeps its last result between tests, so it is reset before each one.
        NewScanEngine.instance.reset()
        root = mountVolume(tmp)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.app"
            // The label has spaces around it; the cache item is expected to show it trimmed as
            // "Example".
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.app"; nonLocalizedLabel = " Example " }
        })
    }

    /** One file of each kind, and what the scan must leave out; returns the apk's size. */
    private fun placeJunk(): Long {
        root.put("Android/data/com.example.app/cache/a.bin", 1000)
        // The app's own cache, 700 bytes, must not be counted.
        root.put("Android/data/${app.packageName}/cache/own.bin", 700)
        // The upper-case extension must still be found as a log.
        root.put("logs/x.LOG", 300)
        root.put("t/y.tmp", 200)
        // An empty folder is counted as 1024 bytes; the empty Download folder is not listed.
        File(root, "e/empty").mkdirs()
        File(root, "Download").mkdirs()
        // In LOST.DIR, "123" counts as useless and "a1", 60 bytes, is left out.
        root.put("LOST.DIR/123", 50)
        root.put("LOST.DIR/a1", 60)
        // The apk is copied from the build output, so its size varies and is returned for the
        // sums.
        return File("target/app.ap_").copyTo(File(root, "d/some.apk")).length()
    }

    private val observers = ArrayList<Observer>()

    /**
     * Recorded so tearDown can unregister it.
     */
    private fun listen() = Observer().also { observers.add(it); NewScanEngine.instance.registerScanListener(it) }

    private fun scan(): Observer {
        val observer = listen()
        NewScanEngine.instance.startScan()
        idleUntil { observer.result != null }
        return observer
    }

    @After
    fun tearDown() = observers.forEach { NewScanEngine.instance.unRegisterScanListener(it) }

    @Test
    fun scanFindsEachKindInItsCategory() {
        // A clean moments ago keeps the process category empty; see
        // usedMemoryOnlyFiveMinutesAfterLastClean.
        AppStorage.lastCleanProcessTime = System.currentTimeMillis()
        val apkSize = placeJunk()
        val observer = scan()
        val result = observer.result!!
        val cache = result[CATEGORY_CACHE]!!.single()
        assertEquals(listOf("Example", "1000", File(root, "Android/data/com.example.app/cache").path),
            listOf(cache.name, "${cache.size}", cache.path))
        // Maps each junk group's name to the file names and sizes of its children.
        val junk = result[CATEGORY_JUNK]!!.associate { it.name to it.pathList!!.map { c -> File(c.path).name to c.size } }
        assertEquals(mapOf(app.getString(R.string.junk_log) to listOf("x.LOG" to 300L),
            app.getString(R.string.junk_temp) to listOf("y.tmp" to 200L),
            app.getString(R.string.junk_empty) to listOf("empty" to 1024L),
            app.getString(R.string.junk_useless) to listOf("123" to 50L)), junk)
        val apk = result[CATEGORY_APK]!!.single()
        // The apk item takes its name and package from the apk's contents, not from the file name
        // some.apk.
        assertEquals(listOf(app.getString(R.string.app_name), "com.android.light.phone", "$apkSize"),
            listOf(apk.name, apk.pkgName, "${apk.size}"))
        assertEquals(emptyList<ScanItem>(), result[CATEGORY_PROCESS])
        // 1000 + 300 + 200 + 1024 + 50 = 2574, plus the apk; the 700 and 60 bytes left out are not
        // included.
        val sum = 1000 + 300 + 200 + 1024 + 50 + apkSize
        assertEquals(sum, result.values.flatten().sumOf { it.size })
        assertEquals(sum, observer.total)
        // No process key here, since that category was empty.
        assertEquals(mapOf(CATEGORY_CACHE to 1000L, CATEGORY_JUNK to 300L + 200 + 1024 + 50, CATEGORY_APK to apkSize), observer.categorySizes)
    }

    @Test
    fun lateListenerGetsResultAtOnceUntilReset() {
        scan()
        val late = listen()
        // A listener registered after a completed scan gets the same result object at once.
        assertTrue(late.result === NewScanEngine.instance.result)
        NewScanEngine.instance.reset()
        val afterReset = listen()
        assertNull(afterReset.result)
        assertTrue(NewScanEngine.instance.hasNotStart())
    }

    @Test
    fun usedMemoryOnlyFiveMinutesAfterLastClean() {
        fun memoryItems(sinceClean: Long): List<String?> {
            // Backdates the last clean; 299 s gives no item and 301 s gives one, so the cut-off
            // lies between the two, at the five minutes in the test name.
            AppStorage.lastCleanProcessTime = System.currentTimeMillis() - sinceClean
            return Collected().also { ProcessScanEngine(app).startScan(it) }.lists[CATEGORY_PROCESS]!!.map { it.name }
        }
        assertEquals(emptyList<String>(), memoryItems(299_000))
        assertEquals(listOf("应用已使用内存"), memoryItems(301_000))
    }

    @Test
    fun largeFileScanListsBigOtherFilesUnchecked() {
        for (name in listOf("big.bin", "film.mp4", "a.apk", "b.jpg", "c.mp3"))
            // Files of 10485761 bytes are created with setLength. Only big.bin is expected, so
            // video, apk, image and audio files are left out of this category.
            RandomAccessFile(File(root, name), "rw").use { it.setLength(10L * 1024 * 1024 + 1) }
        // Exactly 10485760 bytes is not listed, so a file must be strictly larger than that.
        RandomAccessFile(File(root, "exact.bin"), "rw").use { it.setLength(10L * 1024 * 1024) }
        val collected = Collected().also { SdcardScanEngine(app).startScanLargeFile(it) }
        val item = collected.lists[CATEGORY_LARGE_FILE]!!.single()
        assertEquals(listOf("big.bin", "false", "${10L * 1024 * 1024 + 1}"), listOf(item.name, "${item.isChecked}", "${item.size}"))
        assertEquals(item.size, collected.total)
    }

    @Test
    fun autoStartScanActsOnceWithTheSumOfTheFourTotals() {
        AppStorage.lastCleanProcessTime = System.currentTimeMillis()
        val apkSize = placeJunk()
        // Synchronized, so the callback can add to the list while idleUntil reads it from another
        // thread.
        val sizes = java.util.Collections.synchronizedList(ArrayList<Long>())
        NewScanEngine.instance.autoStartScan { sizes.add(it) }
        idleUntil { sizes.isNotEmpty() }
        // The callback is expected once, with 2574 plus the apk size.
        assertEquals(listOf(1000 + 300 + 200 + 1024 + 50 + apkSize), sizes)
        // After the automatic scan the engine reports that it has not started.
        assertTrue(NewScanEngine.instance.hasNotStart())
    }

    @Test
    fun scanItemParcelRoundTrip() {
        val child = ScanItem().apply { path = "/sd/x.log"; size = 3 }
        val item = ScanItem().apply {
            // Every field gets a value other than its default, so a field lost in the parcel would
            // show.
            name = "n"; path = "/sd"; pkgName = "p"; isChecked = false; size = 7; lastModified = 9; pathList = arrayListOf(child)
        }
        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        // Rewinds to the start before reading back what was written.
        parcel.setDataPosition(0)
        val back = ScanItem.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(listOf("n", "/sd", "p", false, 7L, 9L), listOf(back.name, back.path, back.pkgName, back.isChecked, back.size, back.lastModified))
        assertEquals(listOf("/sd/x.log" to 3L), back.pathList!!.map { it.path to it.size })
    }
}
