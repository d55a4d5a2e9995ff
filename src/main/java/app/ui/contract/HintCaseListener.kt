/*
 * Callbacks for the three hint navigation buttons; only skip receives the step position.
 */
package app.ui.contract

import com.joanfuentes.hintcase.HintCase

interface HintCaseListener {

    fun onPreviousClicked(hintCase: HintCase)
    fun onSkipClicked(hintCase: HintCase, position: Int)
    fun onNextClicked(hintCase: HintCase)
}
