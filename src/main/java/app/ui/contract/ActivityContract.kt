package app.ui.contract

/**
 * Implemented by the screens that BaseActivity drives; onComplete is called when the consent
 * step has finished.
 */
interface ActivityContract {

    fun onComplete()
}
