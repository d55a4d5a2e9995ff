package app.ui.contract

import android.content.Context
import com.cyvelia.hindienglishkeyboard.datalayers.database.TblSpeakTranslate

/**
 * Receives user actions on one saved translation. Only sharing is handed a Context.
 */
interface TranslateActionListener {

    fun onSpeak(translate: TblSpeakTranslate)
    fun onFavouriteChanged(translate: TblSpeakTranslate, position: Int)
    fun onItemMoved(translate: TblSpeakTranslate, fromPosition: Int, toPosition: Int)
    fun onShare(translate: TblSpeakTranslate, context: Context)
    fun onDelete(translate: TblSpeakTranslate)
    fun onCopy(translate: TblSpeakTranslate)
}
