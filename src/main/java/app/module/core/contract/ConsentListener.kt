package app.module.core.contract

/**
 * Receives the consent dialog's privacy policy link.
 */
interface ConsentListener {

    fun openPrivacyPolicy()
}
