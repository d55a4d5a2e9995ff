package com.cyvelia.hindienglishkeyboard.datalayers.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface KeyboardDao {

    @Insert
    fun insert(tblSpeakTranslate: TblSpeakTranslate)

    /**
     * Passing true returns only favourited rows, and false returns only the others.
     */
    @Query("select * from speak_translate_table WHERE speak_translate_table.isFavourite =:isFavourite  ORDER BY speak_translate_table.id DESC")
    fun getAllFavouriteHistory(isFavourite:Boolean):List<TblSpeakTranslate>

    @Query("select * from speak_translate_table ORDER BY speak_translate_table.id DESC")
    fun getAllHistory():List<TblSpeakTranslate>

    @Query("SELECT * FROM    speak_translate_table WHERE   ID = (SELECT MAX(ID)  FROM speak_translate_table)")
    fun getLastRecord():TblSpeakTranslate

    /**
     * Update and Delete match rows by primary key, so the entity passed in must carry the id it
     * was read with.
     */
    @Update
    fun setFavouriteText(tblSpeakTranslate: TblSpeakTranslate)

    @Delete
    fun deleteHistory(tblSpeakTranslate: TblSpeakTranslate)
}
