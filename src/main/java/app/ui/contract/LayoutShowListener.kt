package app.ui.contract

import android.content.Context

/**
 * Notified when the theme at the given position is picked.
 */
interface LayoutShowListener {

    fun onThemeSelected(position: Int, context: Context)
}
