/*
 * Holds one stored translation: the source and translated text, both language values and two
 * flags, and is Serializable so it can go through Java serialization.
 */
package com.cyvelia.hindienglishkeyboard.datalayers.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "speak_translate_table")
data class TblSpeakTranslate(
    @PrimaryKey(autoGenerate = true)
    var id: Int,

    @ColumnInfo(name = "translateFromText")
    var translateFromText: String,

    @ColumnInfo(name = "translateToText")
    var translateToText: String,

    @ColumnInfo(name = "sourceLang")
    var sourceLang: String,

    @ColumnInfo(name = "destinationLang")
    var destinationLang: String,

    @ColumnInfo(name = "isSelected")
    var isSelected: Boolean,

    @ColumnInfo(name = "isFavourite")
    var isFavourite: Boolean
  ):Serializable
