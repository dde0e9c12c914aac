/*
 * Holds one scan result and makes it Parcelable. Only some fields go through the parcel. icon,
 * usedPercent and category are not written, so a rebuilt item has the default values and an
 * uninitialized category that throws when read.
 */
package com.valnevex.high.sweep.model

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

/**
 * 扫描元素实体类
 * 不同的类型元素携带
 */
class ScanItem() : Parcelable {
    /**
     * The default is true, so startClean deletes a new item unless it is unchecked.
     */
    var isChecked: Boolean = true   // 选中标记
    var name: String? = null   // 名称
    var size: Long = 0L // 大小
    var usedPercent: Float = 0.0f   // 已经使用百分比
    var path: String = "" // 文件/文件夹路径
    var pkgName: String? = null // 包名
    var icon: Drawable? = null // 图标
    lateinit var category: ScanCategory  // 该元素所属的类型

    var pathList: ArrayList<ScanItem>? = null   // 子文件路径列表
    var lastModified = 0L   // 最新一次修改时间

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        path = parcel.readString() ?: ""
        pkgName = parcel.readString()
        isChecked = parcel.readByte() != 0.toByte()
        size = parcel.readLong()
        // Child items are parceled recursively through CREATOR and rebuilt with ScanItem's class
        // loader.
        @Suppress("UNCHECKED_CAST")
        pathList = parcel.readArrayList(ScanItem::class.java.classLoader) as ArrayList<ScanItem>?
        lastModified = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeString(pkgName)
        parcel.writeByte(if (isChecked) 1 else 0)
        parcel.writeLong(size)
        parcel.writeList(pathList)
        parcel.writeLong(lastModified)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a Parcelable's creator through the static field named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<ScanItem> {
        override fun createFromParcel(parcel: Parcel): ScanItem {
            return ScanItem(parcel)
        }

        override fun newArray(size: Int): Array<ScanItem?> {
            return arrayOfNulls(size)
        }
    }
}
