/*
 * Writes each channel as one Channels row, and does nothing for an empty list.
 */
package com.dradara.televizyonrehberi.utils

import android.database.sqlite.SQLiteDatabase
import com.dradara.televizyonrehberi.entity.Channel

fun insertInitialData(db: SQLiteDatabase, channels: List<Channel>) {
    channels.forEach { 
        val id = it.id
        val name = it.name
        val guideUrl = it.guideUrl
        val streamUrl = it.streamUrl
        val categoryId = it.category.id
        val site = it.site
        val drawable = it.drawable

        // With no column list, the seven values must follow the table's column order. Binding them
        // as arguments keeps quotes in names out of the SQL text.
        db.execSQL("INSERT INTO Channels VALUES (?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any?>(id, name, guideUrl, streamUrl, categoryId, site, drawable))
    }
}
