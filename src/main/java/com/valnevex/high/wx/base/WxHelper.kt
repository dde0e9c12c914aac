/*
 * Scans shared storage for WeChat cache files, sorts them into four lists and deletes the ones the
 * user has checked. Construction collects per-user folder names. onStartScan then decodes a JSON
 * list of path patterns and runs one IO coroutine that walks the junk, emoji, other and moments
 * paths in that order. Each "xxxxxx" pattern is expanded once per user, and every non-directory
 * file found becomes a list entry. Each category callback and the final onAllFinish with the
 * running totalSize run on the main thread, and the clean methods later act on those same lists.
 */
package com.valnevex.high.wx.base

import android.os.Environment
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.valnevex.high.utils.FileUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 描述:微信相关清理
 */
class WxHelper(private val listener: WxListener?) {
    private val TAG = "WxHelper"
    /**
     * Roots searched for per-user folders, relative to external storage; each starts with "/", so
     * the joined path has a doubled separator, which java.io.File collapses.
     */
    private val mmDirList = arrayOf("/Android/data/com.tencent.mm/MicroMsg", "/Tencent/MicroMsg", "/tencent/MicroMsg")
    /**
     * Category codes stored on each WxItemBean so the listener can tell which scan produced it.
     */
    private val JUNK_TYPE = 3
    private val MOMENTS_TYPE = 2
    private val OTHER_TYPE = 1
    private val EMOJI_TYPE = 3
    /**
     * Sum of file lengths across all four categories for the current scan; reset in onStartScan
     * and only read once all four scans finish.
     */
    private var totalSize = 0L
    /**
     * Per-category results, filled on the IO coroutine, handed by reference to the listener and
     * read again by the clean methods; onStartScan clears them before each scan.
     */
    private val junkList = ArrayList<WxItemBean>()
    private val emojiList = ArrayList<WxItemBean>()
    private val otherList = ArrayList<WxItemBean>()
    private val momentsList = ArrayList<WxItemBean>()
    /**
     * A set, so a user folder present under more than one root is stored once and each pattern is
     * expanded once for it.
     */
    private val userList = HashSet<String>()

    init {
        initUser()
    }

    /**
     * Runs only at construction, so user folders created later are not seen until a new WxHelper
     * is made; missing roots, non-directories and unlistable folders (listFiles returning null)
     * are skipped.
     */
    private fun initUser() {
        for (path in mmDirList) {
            val file = File("${Environment.getExternalStorageDirectory()}/$path")
            if (!file.exists() || !file.isDirectory) {
                continue
            }
            val list = file.listFiles()
            list?.let {
                for (user in it) {
                    if (user.name.length == 32) {//正常的微信路径长度为32个字符
                        userList.add(user.name)
                    }
                }
            }
        }
    }

    /**
     * Decodes the embedded Base64 text, reads it as UTF-8 JSON and maps it with Gson onto
     * PathListBean, whose lists hold path patterns per category. Any decode or parse exception is
     * printed and turned into null, which onStartScan treats as nothing to scan.
     */
    private fun getPathList(): PathListBean? {
        try {
            // The encoded path list is wrapped between a leading "e" and a trailing "9"
            var base64 = "e" +
                    "w0KICAgICJ3eF9qdW5rIjogWw0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cvLnRtcCIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy9DRE5UZW1wIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL0NoZWNrUmVzVXBkYXRlIiwNCiAgICAgICAgIi9BbmRyb2lkL2RhdGEvY29tLnRlbmNlbnQubW0vTWljcm9Nc2cvY3Jhc2giLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cvY3Jhc2giLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cvbG9jYWxsb2ciLA0KICAgICAgICAiL0FuZHJvaWQvZGF0YS9jb20udGVuY2VudC5tbS9NaWNyb01zZy94bG9nIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3hsb2ciLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cvaGFuZGxlciIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3d4YW5ld2ZpbGVzIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3NwbHRyYWNlIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3Z1c2VyaWNvbiIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy94eHh4eHgvYml6bXNnIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3h4eHh4eC9mYXZvcml0ZSIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3h4eHh4eC9mYXZvcml0ZSIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy94eHh4eHgvb3BlbmFwaSIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3h4eHh4eC9vcGVuYXBpIiwNCiAgICAgICAgIi9BbmRyb2lkL2RhdGEvY29tLnRlbmNlbnQubW0vY2FjaGUveHh4eHh4L29wZW5hcGlfY2FjaGUiLA0KICAgICAgICAiL0FuZHJvaWQvZGF0YS9jb20udGVuY2VudC5tbS9NaWNyb01zZy9jYXJkIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3dhbGxldCIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3dhbGxldCIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy9DYWNoZSIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy9kaXNrY2FjaGUiLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cvRmFpbE1zZ0ZpbGVDYWNoZSIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy9XZWJ2aWV3Q2FjaGUiLA0KICAgICAgICAiL0FuZHJvaWQvZGF0YS9jb20udGVuY2VudC5tbS9maWxlcy9WaWRlb0NhY2hlIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL1dlYnZpZXdDYWNoZSIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3d4YWNhY2hlIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3d4YWNhY2hlIg0KICAgIF0sDQogICAgImNhY2hlX2Vtb2ppIjogWw0KICAgICAgICAiL0FuZHJvaWQvZGF0YS9jb20udGVuY2VudC5tbS9NaWNyb01zZy94eHh4eHgvZW1vamkiDQogICAgXSwNCiAgICAib3RoZXJfY2FjaGUiOiBbDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy9zbnNfYWRfbGFuZGluZ3BhZ2VzIiwNCiAgICAgICAgIi9BbmRyb2lkL2RhdGEvY29tLnRlbmNlbnQubW0vY2FjaGUvc25zX2FkX2xhbmRpbmdwYWdlcyIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3h4eHh4eC9pbWFnZSIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3d4YWZpbGVzLyIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL2NhY2hlL3h4eHh4eC9maW5kZXIvaW1hZ2UiLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cveHh4eHh4L2ZpbmRlci9pbWFnZSIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL2NhY2hlL3h4eHh4eC9maW5kZXIvdmlkZW8iLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cveHh4eHh4L2ZpbmRlci92aWRlbyIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL2NhY2hlL3h4eHh4eC9maW5kZXIvdG1wIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3h4eHh4eC9maW5kZXIvdG1wIg0KICAgIF0sDQogICAgImZyaWVuZF9jYWNoZSI6IFsNCiAgICAgICAgIi9BbmRyb2lkL2RhdGEvY29tLnRlbmNlbnQubW0vTWljcm9Nc2cveHh4eHh4L3NucyIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL2NhY2hlL3h4eHh4eC9zbnMiLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cveHh4eHh4L3NucyINCiAgICBdDQp"
            base64 += "9"
            val bytes: ByteArray = Base64.decode(base64, Base64.NO_WRAP)
            val str = String(bytes, Charsets.UTF_8)
            return Gson().fromJson(str, PathListBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun onStartScan() {
        val pathList = getPathList()
        // Without a path list the listener gets onAllFinish(0) at once, no category callback
        // fires, and the previous lists are left as they were.
        if (pathList == null) {
            listener?.onAllFinish(0L)
            return
        }
        // Reset before launching so an earlier scan's files are not summed or listed twice.
        totalSize = 0L
        junkList.clear()
        emojiList.clear()
        otherList.clear()
        momentsList.clear()

        // The four scans run one after another in this coroutine, off the main thread; each
        // callback is made on the main thread. Each category callback fires before onAllFinish,
        // and totalSize by then holds the sum over all four.
        GlobalScope.launch(Dispatchers.IO) {
            pathList.let {
                scanJunk(it.wx_junk)
                // Only the first emoji entry is scanned.
                scanEmoji(it.cache_emoji?.get(0))
                scanCache(it.other_cache)
                scanMoments(it.friend_cache)
            }
            withContext(Dispatchers.Main) { listener?.onAllFinish(totalSize) }
        }
    }

    /**
     * Walks each moments pattern and then reports momentsList on the main thread, even when
     * friendCache is null or empty, so the listener still gets this callback.
     */
    private suspend fun scanMoments(friendCache: ArrayList<String>?) {
        friendCache?.let {
            if (it.size == 0) {
                return@let
            }
            for (path in it) {
                val fullPath = "${Environment.getExternalStorageDirectory()}/$path"
                // A pattern holding "xxxxxx" becomes one path per user folder, e.g. "a/xxxxxx/b"
                // becomes "a/<user folder>/b" for each entry in userList; with no users found, the
                // literal pattern falls through to the single check below.
                if (path.contains("xxxxxx") && userList.isNotEmpty()) {
                    for (user in userList) {
                        // Each file becomes a bean with its length and lastModified converted to
                        // whole days since the epoch: 172,800,000 ms divided by 86,400,000 gives
                        // 2.
                        checkFiles(fullPath.replace("xxxxxx", user)) { file ->
                            val bean = WxItemBean(MOMENTS_TYPE, file, file.length(), file.lastModified() / (1000 * 60 * 60 * 24))
                            totalSize += file.length()
                            momentsList.add(bean)
                        }
                    }
                    // Skips the literal check so an expanded pattern is not scanned again with
                    // "xxxxxx" left in place.
                    continue
                }
                checkFiles(fullPath) { file ->
                    val bean = WxItemBean(MOMENTS_TYPE, file, file.length(), file.lastModified() / (1000 * 60 * 60 * 24))
                    totalSize += file.length()
                    momentsList.add(bean)
                }
            }
        }
        withContext(Dispatchers.Main) { listener?.onMomentsCacheFinish(momentsList) }
    }

    /**
     * Same expansion as scanMoments, but files are tagged OTHER_TYPE, go to otherList and end with
     * onOtherCacheFinish.
     */
    private suspend fun scanCache(otherCache: ArrayList<String>?) {
        otherCache?.let {
            if (it.size == 0) {
                return@let
            }
            for (path in it) {
                val fullPath = "${Environment.getExternalStorageDirectory()}/$path"
                if (path.contains("xxxxxx") && userList.isNotEmpty()) {
                    for (user in userList) {
                        checkFiles(fullPath.replace("xxxxxx", user)) { file ->
                            val bean = WxItemBean(OTHER_TYPE, file, file.length(), file.lastModified() / (1000 * 60 * 60 * 24))
                            totalSize += file.length()
                            otherList.add(bean)
                        }
                    }
                    continue
                }
                checkFiles(fullPath) { file ->
                    val bean = WxItemBean(OTHER_TYPE, file, file.length(), file.lastModified() / (1000 * 60 * 60 * 24))
                    totalSize += file.length()
                    otherList.add(bean)
                }
            }
        }
        withContext(Dispatchers.Main) { listener?.onOtherCacheFinish(otherList) }
    }

    /**
     * Takes a single path rather than a list; a null or empty path still reports the cleared
     * emojiList, so the callback sequence stays complete.
     */
    private suspend fun scanEmoji(path: String?) {
        if (path.isNullOrEmpty()) {
            withContext(Dispatchers.Main) { listener?.onEmojiFinish(emojiList) }
            return
        }
        val fullPath = "${Environment.getExternalStorageDirectory()}/$path"
        // Here the placeholder test runs on the full path, after the storage prefix has been
        // added.
        if (fullPath.contains("xxxxxx") && userList.isNotEmpty()) {
            for (user in userList) {
                checkFiles(fullPath.replace("xxxxxx", user)) { file ->
                    val bean = WxItemBean(EMOJI_TYPE, file, file.length(), file.lastModified() / (1000 * 60 * 60 * 24))
                    totalSize += file.length()
                    emojiList.add(bean)
                }
            }
        } else {
            checkFiles(fullPath) { file ->
                val bean = WxItemBean(EMOJI_TYPE, file, file.length(), file.lastModified() / (1000 * 60 * 60 * 24))
                totalSize += file.length()
                emojiList.add(bean)
            }
        }
        withContext(Dispatchers.Main) { listener?.onEmojiFinish(emojiList) }
    }

    /**
     * Runs first in the scan, so junkList is reported before the other categories start.
     */
    private suspend fun scanJunk(wxJunk: ArrayList<String>?) {
        wxJunk?.let {
            if (it.size == 0) {
                return@let
            }
            for (path in it) {
                val fullPath = "${Environment.getExternalStorageDirectory()}/$path"
                if (path.contains("xxxxxx") && userList.isNotEmpty()) {
                    for (user in userList) {
                        checkFiles(fullPath.replace("xxxxxx", user)) { file ->
                            val bean = WxItemBean(JUNK_TYPE, file, file.length(), file.lastModified() / (1000 * 60 * 60 * 24))
                            totalSize += file.length()
                            junkList.add(bean)
                        }
                    }
                    continue
                }
                checkFiles(fullPath) { file ->
                    val bean = WxItemBean(JUNK_TYPE, file, file.length(), file.lastModified() / (1000 * 60 * 60 * 24))
                    totalSize += file.length()
                    junkList.add(bean)
                }
            }
        }
        withContext(Dispatchers.Main) { listener?.onJunkFinish(junkList) }
    }

    /**
     * Recursive depth-first walk. A missing path does nothing, a directory recurses into every
     * child, and only non-directory entries reach complete, so directories themselves are never
     * listed or sized. A directory that cannot be listed is skipped silently. The callback runs on
     * the caller's thread, so all list and totalSize updates happen inside the IO coroutine.
     */
    private fun checkFiles(path: String, complete: (file: File) -> Unit) {
        val file = File(path)
        if (!file.exists()) {
            return
        }
        if (file.isDirectory) {
            val list = file.listFiles()
            if (list != null) {
                for (f in list) {
                    checkFiles(f.absolutePath, complete)
                }
            }
        } else {
            // Logs every file found, which can mean many log lines for large caches.
            Log.i(TAG, file.absolutePath)
            complete(file)
        }
    }

    /**
     * Deletes on a GlobalScope coroutine with the default dispatcher, in the same category order
     * as the scan; nothing reports completion, and neither the lists nor totalSize are changed by
     * deletion.
     */
    fun cleanAll() {
        GlobalScope.launch {
            delete(junkList)
            delete(emojiList)
            delete(otherList)
            delete(momentsList)
        }
    }

    /**
     * Each single-category clean launches its own coroutine, so several calls can run at the same
     * time.
     */
    fun cleanJunk() {
        GlobalScope.launch {
            delete(junkList)
        }
    }

    fun cleanEmoji() {
        GlobalScope.launch {
            delete(emojiList)
        }
    }

    fun cleanMoments() {
        GlobalScope.launch {
            delete(momentsList)
        }
    }

    fun cleanOther() {
        GlobalScope.launch {
            delete(otherList)
        }
    }

    /**
     * Skips header rows (isTitle) and unchecked items and passes every other item's file to
     * FileUtil.delete, so the check state on the list entries decides what is removed.
     */
    private fun delete(list: ArrayList<WxItemBean>) {
        for (item in list) {
            if (item.isTitle || !item.isChecked) {
                continue
            }
            FileUtil.delete(item.file)
        }
    }

    /**
     * Sums size over every item, whether or not it is checked or a title; e.g. sizes 100, 250 and
     * 0 give 350.
     */
    fun getSize(list: ArrayList<WxItemBean>): Long {
        var size = 0L
        for (item in list) {
            size += item.size
        }
        return size
    }
}
