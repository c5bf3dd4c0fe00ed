/*
 * Callbacks for the four ways the consent dialog can close.
 */
package ru.fenvalin.yoradio.ui.dialog

interface PersonalizationConsentListener {
	fun onAgree()
	fun onDisagree()
	fun onCancel()
	fun onDisableAds()
}
