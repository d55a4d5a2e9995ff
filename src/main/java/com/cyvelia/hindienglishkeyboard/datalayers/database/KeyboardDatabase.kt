/*
 * Room schema at version 1, holding only the history table and exposing its DAO.
 */
package com.cyvelia.hindienglishkeyboard.datalayers.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [TblSpeakTranslate::class], version = 1
)
abstract class KeyboardDatabase : RoomDatabase() {

    abstract fun keyboardDao(): KeyboardDao
}
