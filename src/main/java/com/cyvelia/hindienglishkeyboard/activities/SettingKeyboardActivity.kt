/*
 * Keyboard settings screen that loads on/off flags and a chosen key sound (1 to 6) from AppPref
 * into switches and cards, then writes each user change back under the same keys. On create the
 * steps run in a fixed order: toolbar, ads, stored values, then listeners. Because the switches
 * are set before any listener is attached, loading does not trigger preference writes from the
 * switches. The sound switch decides whether the sound title and the six sound cards are shown.
 * Tapping a card plays a sample from assets through one shared MediaPlayer, highlights only that
 * card and stores its position.
 */
package com.cyvelia.hindienglishkeyboard.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.helper.AdsHelper
import app.helper.AppConfig
import app.ui.contract.ActivityContract
import com.common.module.storage.AppPref
import com.cyvelia.hindienglishkeyboard.R
import kotlinx.android.synthetic.main.activity_setting_keyboard.*
import soup.neumorphism.NeumorphCardView

class SettingKeyboardActivity : BaseActivity(), ActivityContract {
    /**
     * Read from the launching intent in init; when true, back starts MainActivity in a cleared
     * task instead of simply closing this screen.
     */
    private var cameFromKeyboard = false
    private lateinit var appPref: AppPref
    /**
     * Holds at most one player; playSound releases the previous one before creating a new one, and
     * onPause releases it.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun getLayoutId(): Int? = R.layout.activity_setting_keyboard

    override fun getActivityContract(): ActivityContract = this

    override fun onComplete() {}

    /**
     * The three flags together make MainActivity the root of a new, emptied task. In this branch
     * the interstitial is requested after the launch, while in the other branch it is requested
     * before the normal back handling.
     */
    override fun onBackPressed() {
        if (cameFromKeyboard) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            openActivity(intent)
            AdsHelper.showInterstitialAd(this)
        } else {
            AdsHelper.showInterstitialAd(this)
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onPause() {
        try {
            // Any exception from release is ignored so pausing always reaches super.onPause.
            mediaPlayer?.release()
        } catch (e: Exception) {
        }
        super.onPause()
    }

    private fun init() {
        if (intent != null) {
            // With the extra absent, cameFromKeyboard stays false and back behaves normally.
            cameFromKeyboard = intent.getBooleanExtra(AppConfig.comeFromKeyboardKey, false)
        }

        setupToolbar()
        setupAds()
        loadPreferences()
        setupListeners()
    }

    private fun setupToolbar() {
        setupStatusBar()
        tbMain.setPadding(0, getStatusBarHeight(this), 0, 0)
        tvToolbarTitle.text = getString(R.string.settings)
    }

    private fun setupAds() {
        AdsHelper.loadBannerAd(rlAds, this)
        AdsHelper.loadInterstitialAd(this)
    }

    private fun loadPreferences() {
        appPref = AppPref.getInstance(this)

        // Stored defaults apply only when a key is absent: voice input defaults to on and every
        // other switch defaults to off.
        swVibrate.isChecked = appPref.getValue("VIBRATE_ENABLE", false)
        swVoiceInput.isChecked = appPref.getValue("VOICE_INPUT_ENABLE", true)
        swPopupOnKeyPress.isChecked = appPref.getValue("POPUP_ENABLE", false)
        swSound.isChecked = appPref.getValue("SOUND_ENABLE", false)
        swKeyBackground.isChecked = appPref.getValue("KEY_BACKGROUND_ENABLE", false)

        // Reset all sound cards first
        resetSoundCards()
        // Visibility must be applied here from the loaded switch state, because the sound switch
        // listener that also does this is not attached yet.
        updateSoundVisibility()

        // With no stored value the default 1 selects card 1 and writes 1 back through
        // selectSoundCard. A stored value outside 1 to 6 matches no branch, so every card stays
        // deselected.
        when (appPref.getValue("SELECTED_SOUND", 1)) {
            1 -> selectSoundCard(cvSound1, tv1, 1)
            2 -> selectSoundCard(cvSound2, tv2, 2)
            3 -> selectSoundCard(cvSound3, tv3, 3)
            4 -> selectSoundCard(cvSound4, tv4, 4)
            5 -> selectSoundCard(cvSound5, tv5, 5)
            6 -> selectSoundCard(cvSound6, tv6, 6)
        }
    }

    private fun updateSoundVisibility() {
        if (swSound.isChecked) {
            // Show all sound-related views when sound is enabled
            tvKeySound.visibility = View.VISIBLE
            cvSound1.visibility = View.VISIBLE
            cvSound2.visibility = View.VISIBLE
            cvSound3.visibility = View.VISIBLE
            cvSound4.visibility = View.VISIBLE
            cvSound5.visibility = View.VISIBLE
            cvSound6.visibility = View.VISIBLE
        } else {
            // Hide all sound-related views when sound is disabled
            tvKeySound.visibility = View.GONE
            cvSound1.visibility = View.GONE
            cvSound2.visibility = View.GONE
            cvSound3.visibility = View.GONE
            cvSound4.visibility = View.GONE
            cvSound5.visibility = View.GONE
            cvSound6.visibility = View.GONE
        }
    }

    private fun setupListeners() {
        ivBack.setOnClickListener { onBackPressed() }

        // Each switch listener persists its new state on every toggle, so no separate save step
        // exists.
        swVibrate.setOnCheckedChangeListener { _, isChecked ->
            appPref.setValue("VIBRATE_ENABLE", isChecked)
        }

        swVoiceInput.setOnCheckedChangeListener { _, isChecked ->
            appPref.setValue("VOICE_INPUT_ENABLE", isChecked)
        }

        swPopupOnKeyPress.setOnCheckedChangeListener { _, isChecked ->
            appPref.setValue("POPUP_ENABLE", isChecked)
        }

        // The sound switch persists its state and immediately shows or hides the sound cards to
        // match.
        swSound.setOnCheckedChangeListener { _, isChecked ->
            appPref.setValue("SOUND_ENABLE", isChecked)
            updateSoundVisibility()
        }

        swKeyBackground.setOnCheckedChangeListener { _, isChecked ->
            appPref.setValue("KEY_BACKGROUND_ENABLE", isChecked)
        }

        // Sound card listeners
        cvSound1.setOnClickListener {
            playSound("sounds/edgyboi_metronome_click1.wav")
            resetSoundCards()
            selectSoundCard(cvSound1, tv1, 1)
        }

        cvSound2.setOnClickListener {
            playSound("sounds/errysn_click2.ogg")
            resetSoundCards()
            selectSoundCard(cvSound2, tv2, 2)
        }

        cvSound3.setOnClickListener {
            playSound("sounds/altemark_click3.wav")
            resetSoundCards()
            selectSoundCard(cvSound3, tv3, 3)
        }

        cvSound4.setOnClickListener {
            playSound("sounds/reitanna_pen_click4.wav")
            resetSoundCards()
            selectSoundCard(cvSound4, tv4, 4)
        }

        cvSound5.setOnClickListener {
            playSound("sounds/reitanna_pen_click5.wav")
            resetSoundCards()
            selectSoundCard(cvSound5, tv5, 5)
        }

        cvSound6.setOnClickListener {
            playSound("sounds/tongue_click6.wav")
            resetSoundCards()
            selectSoundCard(cvSound6, tv6, 6)
        }

        tvInfo.setOnClickListener {
            val intent = Intent(this, InformationActivity::class.java)
            // The flag is stored under a key taken from a string resource, so InformationActivity
            // must read it with the same resource.
            intent.putExtra(getString(R.string.come_from_setting_screen), true)
            openActivity(intent)
        }

        tvChangeKeyboard.setOnClickListener {
            // This opens the system dialog for choosing the active input method; the choice itself
            // is handled by the system.
            val imeManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imeManager.showInputMethodPicker()
        }
    }

    private fun resetSoundCards() {
        deselectSoundCard(cvSound1, tv1)
        deselectSoundCard(cvSound2, tv2)
        deselectSoundCard(cvSound3, tv3)
        deselectSoundCard(cvSound4, tv4)
        deselectSoundCard(cvSound5, tv5)
        deselectSoundCard(cvSound6, tv6)
    }
    /**
     * The asset is opened as a file descriptor with an offset and a length, which lets the player
     * read a file packed inside the app. The descriptor is closed once the data source is set. Any
     * failure, such as a missing asset, is swallowed, leaving no sound.
     */
    private fun playSound(soundFileName: String) {
        try {
            mediaPlayer?.release()

            mediaPlayer = MediaPlayer()
            val afd = assets.openFd(soundFileName)
            mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()

            mediaPlayer?.prepare()
            mediaPlayer?.setOnPreparedListener {
                mediaPlayer?.start()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shape type 0, a transparent background and black text mark a card as unselected.
     */
    private fun deselectSoundCard(card: NeumorphCardView, text: TextView) {
        card.setShapeType(0)
        card.setBackgroundColor(Color.TRANSPARENT)
        text.setTextColor(ContextCompat.getColor(this, R.color.black))
    }

    /**
     * Besides restyling the card with shape type 1, green and white, this persists the position.
     * Every selection path, including the initial load, therefore writes SELECTED_SOUND.
     */
    private fun selectSoundCard(card: NeumorphCardView, text: TextView, position: Int) {
        card.setShapeType(1)
        card.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.green_color))
        text.setTextColor(ContextCompat.getColor(this, R.color.white))
        card.setShadowColorDark(ContextCompat.getColor(applicationContext, R.color.dark_color2))
        card.setShadowColorLight(ContextCompat.getColor(applicationContext, R.color.transparent))
        appPref.setValue("SELECTED_SOUND", position)
    }
}
