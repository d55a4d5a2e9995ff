package app.ui.contract

import android.content.Context

/**
 * Notified when the hint at the given position is displayed.
 */
interface LayoutShowListener {

    fun onHintShown(position: Int, context: Context)
}
