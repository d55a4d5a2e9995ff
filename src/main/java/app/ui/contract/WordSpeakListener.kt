/*
 * Callback that asks for a word to be spoken, given a Context.
 */
package app.ui.contract

import android.content.Context

interface WordSpeakListener  {

    fun onSpeakWord(word: String, context: Context)
}
