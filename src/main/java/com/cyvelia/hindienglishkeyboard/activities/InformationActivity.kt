/*
 * Runs a step-by-step walkthrough that circles one view at a time with a HintCase overlay and
 * shows a title and message for it. On creation, init reads whether the screen came from settings
 * and checks a stored first-time flag. It then either builds the eight hint entries and schedules
 * the first hint, or opens MainActivity at once. The overlay's callbacks onNextClicked,
 * onPreviousClicked and onSkipClicked move currentHint and redraw through refreshHint and
 * showHint, sharing hintItems, currentHint and hintCase.
 */
package com.cyvelia.hindienglishkeyboard.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import app.ui.contract.ActivityContract
import app.ui.contract.HintCaseListener
import app.helper.HintContentView
import app.dictionary.model.HintItem
import com.common.module.storage.AppPref
import com.cyvelia.hindienglishkeyboard.R
import com.joanfuentes.hintcase.HintCase
import com.joanfuentes.hintcaseassets.shapeanimators.RevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapeanimators.UnrevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapes.CircularShape
import kotlinx.android.synthetic.main.activity_information.*

class InformationActivity(  ) : BaseActivity()  , ActivityContract, HintCaseListener
{
    // Titles and messages for the walkthrough, in the same order as the views picked in
    // refreshHint. It stays null when init opens MainActivity directly, and showHint then draws
    // nothing.
    private var hintItems: ArrayList<HintItem>? = null
    // Index into hintItems and the branches in refreshHint. Next adds one and previous subtracts
    // one; onSkipClicked checks for the last entry.
    private var currentHint: Int = 0
    // Overlay now on screen, kept so onBackPressed can hide it. showHint sets it and onSkipClicked
    // clears it.
    private var hintCase: HintCase? = null
    // True when the launching intent says the screen came from settings. It decides whether the
    // walkthrough ends by going back or by opening MainActivity.
    private var fromSettings : Boolean = false

    // Maps currentHint to a view, hides the overlay passed in and draws a new one around that
    // view. For example, 0 circles ivTheme and 7 circles ivHindiSwitch; any value outside 0..7
    // keeps the ivTheme default.
    private fun refreshHint(hintCase: HintCase) : Unit
    {
        var target: View = ivTheme
        when (currentHint)
        {
            0 ->
            {
                target = ivTheme
            }
            1 ->
            {
                target = ivVoiceDictionary
            }
            2 ->
            {
                target = ivVoiceTranslation
            }
            3 ->
            {
                target = ivEmoji
            }
            4 ->
            {
                target = ivMic
            }
            5 ->
            {
                target = ivSetting
            }
            6 ->
            {
                target = ivHindi
            }
            7 ->
            {
                target = ivHindiSwitch
            }
        }
        // Errors from hiding the old overlay are swallowed, so the next hint is still shown.
        try
        {
            hintCase.hide()
        }
        catch( e: Exception )
        {
        }
        showHint( target )
    }

    // Builds entries 0 through 7, whose order must match the when branches in refreshHint.
    private fun populateHintItems() : Unit
    {
        hintItems = ArrayList()
        hintItems!!.add( HintItem( R.string.keyboard_theme, R.string.tap_to_open_theme_screen ) )
        hintItems!!.add( HintItem( R.string.voice_dictionary, R.string.tap_to_open_dictionary_screen ) )
        hintItems!!.add( HintItem( R.string.text_to_translate, R.string.tap_to_open_text_to_translate_screen ) )
        hintItems!!.add( HintItem( R.string.emoji_keyboard, R.string.tap_to_open_emoji_keyboard ) )
        hintItems!!.add( HintItem( R.string.speak_to_translate, R.string.tap_to_speak_to_translate_text ) )
        hintItems!!.add( HintItem( R.string.settings, R.string.tap_to_open_setting_screen ) )
        hintItems!!.add( HintItem( R.string.hindi_keyboard, R.string.tap_to_view_hindi_keyboard ) )
        hintItems!!.add( HintItem( R.string.translation_enable, R.string.enable_translation_switch ) )
        // The first hint is posted 500 ms later rather than drawn at once, and it targets ivTheme
        // to match currentHint 0.
        Handler().postDelayed( object : Runnable
                               {
                                   override fun run(): Unit
                                   {
                                       showHint( ivTheme )
                                   }
                               }, 500 )
    }

    // With the flag unset, the walkthrough always runs. With it set, it runs only when opened from
    // settings; otherwise MainActivity opens. For example, a normal launch after skipping from the
    // last hint goes straight to MainActivity.
    private fun init() : Unit
    {
        if( intent != null )
        {
            fromSettings = intent.getBooleanExtra( getString( R.string.come_from_setting_screen ), false )
        }
        if( ! AppPref.getInstance( this ).getValue( "IS_FIRST_TIME_INFO_SHOW", false ) )
        {
            populateHintItems()
        }
        else
        {
            if( fromSettings )
            {
                populateHintItems()
            }
            else
            {
                openActivity( Intent( this, MainActivity::class.java ) )
            }
        }
    }

    override fun onComplete()
    {

    }

    // Steps forward one entry, for example from 2 (ivVoiceTranslation) to 3 (ivEmoji), then
    // redraws.
    override fun onNextClicked( hintCase: HintCase )
    {
        currentHint ++
        refreshHint( hintCase )
    }

    public override fun getLayoutId(): Int? = layoutResource

    protected val layoutResource: Int
        get() = R.layout.activity_information

    // Hides any overlay still on the window before the default back handling runs.
    override fun onBackPressed()
    {
        if( hintCase != null )
            hintCase!!.hide()
        super.onBackPressed()
    }

    override fun getActivityContract(): ActivityContract {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        init()
    }

    // Builds a fresh overlay on the window's decor view: a circular reveal around target, and a
    // hint block made from hintItems at currentHint with this activity passed in. It draws nothing
    // when hintItems is null, and any exception while building or showing is swallowed.
    private
    fun showHint( target: View )
    {
        try
        {
            val hintCase: HintCase = HintCase( window.decorView )
            if( hintItems != null )
            {
                val customView = HintContentView( R.layout.layout_hint_screen, hintItems!!, currentHint, this )
                customView.getView( this, hintCase, null )
                hintCase.setBackgroundColor( ContextCompat.getColor( applicationContext, R.color.black_transparent_hint ) )
                hintCase.setTarget( target, CircularShape() )
                hintCase.setShapeAnimators( RevealCircleShapeAnimator(), UnrevealCircleShapeAnimator() )
                hintCase.setHintBlock( customView )
                // Touching the highlighted view does not dismiss the overlay.
                hintCase.setCloseOnTouchView( false)
                hintCase.show()
                // The qualified name is needed because the local val shadows the field.
                this@InformationActivity.hintCase = hintCase
            }
        }
        catch( e: Exception )
        {
        }
    }

    // Steps back one entry, for example from 1 to 0, which redraws around ivTheme.
    override fun onPreviousClicked(hintCase: HintCase)
    {
        currentHint --
        refreshHint( hintCase )
    }

    // Ends the walkthrough: hides the overlay and clears the field so back won't hide it again. It
    // then returns to settings through onBackPressed, or opens MainActivity.
    override fun onSkipClicked( hintCase: HintCase, position: Int)
    {
        try
        {
            // The flag is only set when skipping from the last hint. Skipping earlier shows the
            // walkthrough again on the next launch.
            if( position == hintItems!!.lastIndex )
            {
                AppPref.getInstance( this ).setValue( "IS_FIRST_TIME_INFO_SHOW", true )
            }
            hintCase.hide()
            this@InformationActivity.hintCase = null
            if( fromSettings )
            {
                onBackPressed()
            }
            else
            {
                openActivity( Intent( this, MainActivity::class.java ) )
            }
        }
        catch( ex: Exception )
        {
            // Any failure here, such as a null hintItems, is only printed.
            ex.printStackTrace()
        }
    }
}
