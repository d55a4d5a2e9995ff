/*
 * Lets the user pick a keyboard theme, preview it on a keyboard image and save the choice in
 * AppPref under "SELECTED_THEME". On create, init reads the launch flag, sets up the toolbar and
 * ads, then initTheme loads the saved index, tints the preview, sets the background and builds the
 * adapter. onThemeSelected repeats that styling for a new index and saves it. Back either restarts
 * MainActivity or finishes normally, showing an interstitial ad in both cases.
 */
package com.cyvelia.hindienglishkeyboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import app.dictionary.adapter.ThemeAdapter
import app.ui.contract.ActivityContract
import app.ui.contract.LayoutShowListener
import app.helper.AdsHelper
import app.helper.AppConfig
import app.helper.ThemeData

import com.common.module.storage.AppPref
import com.cyvelia.hindienglishkeyboard.R

import kotlinx.android.synthetic.main.activity_keyboard_theme.*

class KeyboardThemeActivity : BaseActivity(), ActivityContract,LayoutShowListener {
    // The theme index is used directly as a position in themes.themes to pick the background
    // drawable.
    private val themes = ThemeData()
    private var selectedTheme = 0
    private var fromKeyboard = false
    private var appPref: AppPref? = null
    private var themeAdapter: ThemeAdapter? = null


    override fun getActivityContract(): ActivityContract {
       return this
    }


    override fun getLayoutId(): Int? {
        return R.layout.activity_keyboard_theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()
    }

    // Reloads the banner and interstitial ads, as init already does once on create.
    override fun onComplete() {
        initAds()
    }

    override fun onThemeSelected(theme: Int,context: Context) {
        // Index 0 tints the preview black under MULTIPLY. Any other index tints it white, and
        // multiplying by white leaves the image's colours as they are.
        if (theme == 0) {
            ivKeyboard.setColorFilter(
                ContextCompat.getColor(context, R.color.black),
                android.graphics.PorterDuff.Mode.MULTIPLY
            )
        }else {
            ivKeyboard.setColorFilter(
                ContextCompat.getColor(context, R.color.white),
                android.graphics.PorterDuff.Mode.MULTIPLY
            )
        }
        selectedTheme = theme
        // Uses the same key that initTheme reads, so the choice is restored the next time the
        // screen opens.
        appPref!!.setValue("SELECTED_THEME", theme)
        clKeyboard.background = ResourcesCompat.getDrawable(resources, themes.themes[selectedTheme], null)
        themeAdapter!!.setSelectedIndex(theme)
    }



    private fun init() {
        // A missing extra leaves fromKeyboard false, so back takes the normal path.
        intent?.let {
            fromKeyboard = it.getBooleanExtra(
                AppConfig.comeFromKeyboardKey,
                false
            )
        }
        initToolbar()
        initAds()
        // Must run before onThemeSelected, because it assigns the appPref and themeAdapter that
        // onThemeSelected uses with !!.
        initTheme()
        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initTheme(){
        appPref = AppPref.getInstance(this)
        selectedTheme = appPref!!.getValue("SELECTED_THEME", 0)
        if(selectedTheme == 0) {
            ivKeyboard.setColorFilter(
                ContextCompat.getColor(this, R.color.black),
                android.graphics.PorterDuff.Mode.MULTIPLY
            )
        }else {
            ivKeyboard.setColorFilter(
                ContextCompat.getColor(this, R.color.white),
                android.graphics.PorterDuff.Mode.MULTIPLY
            )
        }
        clKeyboard.background = ResourcesCompat.getDrawable(resources, themes.themes[selectedTheme], null)
        themeAdapter = ThemeAdapter(themes, this,this,selectedTheme)
        rvTheme.adapter = themeAdapter
        rvTheme.setEmptyView(llEmptyViewMain)
    }

    private fun initAds(){
        AdsHelper.loadBannerAd(rlAds, this)
        AdsHelper.loadInterstitialAd(this)
    }


    private fun initToolbar() {
        setupStatusBar()
        // Pads the toolbar's top by the status bar height so its content sits below the status
        // bar.
        tbMain.setPadding(0, getStatusBarHeight(this), 0, 0)

        tvToolbarTitle.text = getText(R.string.keyboard_theme)
    }

    override fun onBackPressed() {
        // Opened from outside the main screen: restart MainActivity as a fresh task
        if (fromKeyboard) {
            // These flags clear the current task and start MainActivity as the root of a new one.
            // The ad is shown after that launch.
            openActivity(Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
            AdsHelper.showInterstitialAd(this)

        }
        else{
            AdsHelper.showInterstitialAd(this)
            super.onBackPressed()
        }
    }
}
