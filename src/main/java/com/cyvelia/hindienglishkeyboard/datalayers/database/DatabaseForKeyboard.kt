/*
 * Wraps one Room database in a process-wide singleton so callers can store, list, favourite and
 * delete translation history rows without touching the DAO. initialize must run first, because
 * every other method dereferences the database with !! and throws NullPointerException if it is
 * still null.
 */
package com.cyvelia.hindienglishkeyboard.datalayers.database

import android.content.Context
import androidx.room.Room
import com.cyvelia.hindienglishkeyboard.R

object DatabaseForKeyboard {

    private var database: KeyboardDatabase? = null

    /**
     * Each call builds a new instance and replaces the previous one, and main-thread queries are
     * allowed, so every method here blocks its caller.
     */
    fun initialize(context: Context) {
        database = Room.databaseBuilder(
            context,
            KeyboardDatabase::class.java,
            context.getString(R.string.keyboard_database),
        )
            .allowMainThreadQueries().build()
    }

    fun put(tblSpeakTranslate: TblSpeakTranslate) {
        database!!.keyboardDao().insert(tblSpeakTranslate)
    }


    fun getAllFavouriteHistory():List<TblSpeakTranslate>{
        return database!!.keyboardDao().getAllFavouriteHistory(true)
    }

    fun getAllHistory():List<TblSpeakTranslate>{
        return database!!.keyboardDao().getAllHistory()
    }

    fun setFavouriteSpeak(tblSpeakTranslate: TblSpeakTranslate){
        database!!.keyboardDao().setFavouriteText(tblSpeakTranslate)
    }

    fun deleteHistory(tblSpeakTranslate: TblSpeakTranslate){
        database!!.keyboardDao().deleteHistory(tblSpeakTranslate)
    }


    /**
     * Returns the row with the highest id.
     */
    fun getLastRecord():TblSpeakTranslate{
        return database!!.keyboardDao().getLastRecord()
    }

}
