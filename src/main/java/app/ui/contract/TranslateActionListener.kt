package app.ui.contract

import android.content.Context
import com.cyvelia.hindienglishkeyboard.datalayers.database.TblSpeakTranslate

/**
 * Receives user actions on one saved translation. Only speaking is handed a Context.
 */
interface TranslateActionListener {

    fun onFavouriteToggled(translate: TblSpeakTranslate)
    fun onSelectionToggled(translate: TblSpeakTranslate, position: Int)
    fun onDelete(translate: TblSpeakTranslate, position: Int, itemCount: Int)
    fun onSpeak(translate: TblSpeakTranslate, context: Context)
    fun onCopy(translate: TblSpeakTranslate)
    fun onShare(translate: TblSpeakTranslate)
}
