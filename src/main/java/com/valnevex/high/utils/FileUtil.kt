package com.valnevex.high.utils

import android.content.Context
import android.os.storage.StorageManager
import java.io.File

/**
 * File-system helpers for recursive deletion, recursive size totals, extension-based type checks
 * and listing storage volume paths. There are two deletion routines. delete keeps going after a
 * failure and reports whether everything went. deleteFolder sends files to deleteFile and
 * directories to deleteDirectory, which stops at the first child it cannot remove.
 */
object FileUtil {

    fun delete(file: File): Boolean {
        var isSuccess = true
        // listFiles returns null for a regular file or an unreadable directory, and either way the
        // path is deleted directly.
        val files = file.listFiles()
                ?: return file.delete()
        if (files.size == 0) {
            return file.delete()
        }
        for (f in files) {
            if (f.isDirectory) {
                if (!delete(f)) {
                    isSuccess = false
                    continue
                } else {
                    continue
                }
            } else {
                if (!f.delete()) {
                    isSuccess = false
                    continue
                } else {
                    continue
                }
            }
        }

        // Deleting the directory only succeeds once it is empty, so a child that failed to delete
        // also makes this call fail.
        return if (file.delete()) isSuccess else false
    }

    // 取得文件或文件夹大小
    fun getFileSize(f: File): Long {
        var size: Long = 0
        // A path that does not exist, or a directory whose listing is null, adds 0 to the total.
        if (f.exists()) {
            if (f.isDirectory) {
                val ss = f.list()
                if (ss != null) {
                    for (s in ss) {
                        size += getFileSize(File(f, s))
                    }
                }
            } else {
                size = f.length()
            }
        }
        return size
    }

    fun isApk(file: File): Boolean {
        if(file.exists() && file.isFile){
            val apks = arrayOf(".apk", ".APK")
            apks.forEach {
                val name = file.name
                // Matching ignores case here, so "APP.Apk" counts as an APK.
                if(name.endsWith(it, true)){
                    return true
                }
            }
        }
        return false
    }

    fun isVideo(file: File): Boolean {
        if(file.exists() && file.isFile){
            val videos = arrayOf(".mp4", ".avi", ".3gp",
                    ".MP4", ".AVI", ".3GP")
            videos.forEach {
                val name = file.name
                if(name.endsWith(it, true)){
                    return true
                }
            }
        }
        return false
    }

    fun isMusic(file: File): Boolean {
        if(file.exists() && file.isFile){
            val musics = arrayOf(".mp3", ".wav", ".m4a",
                    ".wma", ".aac", ".flac", ".ac3",
                    ".m4r", ".ape", ".ogg")
            musics.forEach {
                val name = file.name
                if(name.endsWith(it, true)){
                    return true
                }
            }
        }
        return false
    }

    fun isPicture(file: File): Boolean {
        if(file.exists() && file.isFile){
            val imgs = arrayOf(".png", ".jpg", ".bmp", ".jpeg",
                    ".PNG", ".JPG", ".BMP",
                    ".JPEG")
            imgs.forEach {
                val name = file.name
                // Unlike the other checks, this match is case-sensitive: only the listed spellings
                // count, so "photo.Jpg" is not a picture.
                if(name.endsWith(it)){
                    return true
                }
            }
        }
        return false
    }

    /**
     * 获取扩展SD卡存储目录
     */
    fun getExtSDCardPath(context: Context): Array<String>? {
        //使用反射技术进行调用
        var pathArr: Array<String>? = null
        // getVolumePaths is not public API, so it is called through reflection. Any failure is
        // printed and null is returned.
        val mSm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        try {
            val sm = StorageManager::class.java
            val getVolumePaths = sm.getMethod("getVolumePaths")
            getVolumePaths.isAccessible = true
            pathArr = getVolumePaths.invoke(mSm) as Array<String>
        } catch (e: Exception){
            e.printStackTrace()
        }
        return pathArr
    }

    /**
     * Delete the folder
     */
    fun deleteFolder(filePath: String): Boolean {
        var flag = false
        val file = File(filePath)
        // A missing path returns false without trying any deletion.
        if (!file.exists()) { // 如果文件不存在，则返回
            return flag
        } else {
            // 判断是否为文件
            if (file.isFile) { // 为文件时，调用删除文件方法
                return deleteFile(filePath)
            } else { // 为目录时，调用删除目录方法
                return deleteDirectory(filePath)
            }
        }
    }

    /**
     * Delete a single file
     */
    private fun deleteFile(filePath: String): Boolean {
        var flag = false
        val file = File(filePath)
        // 路径为文件且不为空时，则删除
        if (file.isFile && file.exists()) {
            flag = file.delete()
        }
        return flag
    }

    /**
     * Delete directory (folder), if the directory inside a file, first delete the files inside the directory
     */
    private fun deleteDirectory(filePath: String): Boolean {
        var flag = false

        // 如果filePath不以文件分隔符(File.separator)结尾，手动添加文件分隔符(File.separator)
        var filePath = filePath
        filePath = if (filePath.endsWith(File.separator))
            filePath
        else
            filePath + File.separator

        val dirFile = File(filePath)
        if (!dirFile.exists() || !dirFile.isDirectory) { // 如果dir对应的文件不存在，或不是一个目录，则退出
            return flag
        }
        flag = true
        // If the directory cannot be listed, it returns false and nothing is deleted.
        val files = dirFile.listFiles() ?: return false
        // 遍历删除文件夹下的所有文件(包括子目录)
        var i = 0
        while (i < files.size) {
            if (files[i].isFile) {  // 删除子文件
                flag = deleteFile(files[i].absolutePath)
                if (!flag)
                    break
            } else {  // 删除子目录
                flag = deleteDirectory(files[i].absolutePath)
                if (!flag)
                    // After the first failed child the loop stops, so children earlier in the
                    // listing may already be gone when false is returned.
                    break
            }
            i++
        }

        if (!flag)
            return false
        if (dirFile.delete()) {
            return true // 删除当前目录
        }

        return false
    }

}
