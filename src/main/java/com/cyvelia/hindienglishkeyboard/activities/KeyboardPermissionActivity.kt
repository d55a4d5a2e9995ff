/*
 * Leads the user through three setup steps: enable this keyboard in the system input settings,
 * make it the current input method, and grant microphone access; then it opens
 * InformationActivity. A tap on clSelect acts on whichever step is still unmet. onResume,
 * onActivityResult and a delayed check in onWindowFocusChanged repaint the step cards and labels
 * to match the system state. Request code 111 marks the return from input settings and 113 the
 * audio permission, and both callbacks branch on these codes.
 */
package com.cyvelia.hindienglishkeyboard.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import app.ui.contract.ActivityContract
import app.helper.AppUtils
import app.helper.DialogHelper
import app.helper.PermissionUtils
import com.common.module.storage.AppPref
import com.cyvelia.hindienglishkeyboard.R
import kotlinx.android.synthetic.main.activity_keyboard_permission.*
import java.util.Timer
import java.util.TimerTask

class KeyboardPermissionActivity : BaseActivity() , ActivityContract
{
    // Set once the focus check has shown the allow step. After that, later focus gains with audio
    // still missing leave the screen unchanged.
    private var permissionRequested = false

    // Only RECORD_AUDIO is checked and requested, always with request code 113.
    private val audioPermissions : Array<out String> = arrayOf( android.Manifest.permission.RECORD_AUDIO )

    // Last step: with audio granted, opens InformationActivity marked as not coming from settings.
    // Otherwise it asks for audio, and the answer arrives in onRequestPermissionsResult under code
    // 113.
    private fun advanceToInformation()
    {
        if( PermissionUtils.hasPermissions( this, audioPermissions ) )
        {
            val intent: Intent = Intent( this, InformationActivity::class.java )
            intent.putExtra( getString( R.string.come_from_setting_screen ), false )
            openActivity( intent )
        }
        else
        {
            PermissionUtils.requestPermissions( this, audioPermissions, 113 )
        }
    }

    override fun getActivityContract(): ActivityContract {
        return this
    }

    // Highlights the second card with a green fill, green shadow and white number, and switches
    // the button label and both messages to the select step.
    private fun showSelectStep()
    {
        cvSecond.setShapeType( 1 )
        cvSecond.setBackgroundColor( ContextCompat.getColor( applicationContext, R.color.green_color ) )
        tvSecond.setTextColor( ContextCompat.getColor( this, R.color.white ) )

        cvSecond.setShadowColorDark( ContextCompat.getColor( applicationContext, R.color.green_shadow_color ) )
        cvSecond.setShadowColorLight( ContextCompat.getColor( applicationContext, R.color.transparent ) )
        tvSelect.text = getString( R.string.select )

        tvPermissionMsg.text = getString( R.string.select_keyboard )
        tvPermissionMsg2.text = getString( R.string.please_select_keyboard_in_your_phone_settings_language_input )
    }

    // Gives the third card the same styling and switches the label and messages to the audio
    // permission request.
    private fun showAllowStep()
    {
        cvThird.setShapeType( 1 )
        cvThird.setBackgroundColor( ContextCompat.getColor( applicationContext, R.color.green_color ) )
        tvThird.setTextColor( ContextCompat.getColor( this, R.color.white ) )

        cvThird.setShadowColorDark( ContextCompat.getColor( applicationContext, R.color.green_shadow_color ) )
        cvThird.setShadowColorLight( ContextCompat.getColor( applicationContext, R.color.transparent ) )
        tvSelect.text = getString( R.string.allow )

        tvPermissionMsg.text = getString( R.string.audio_permission )
        tvPermissionMsg2.text = getString( R.string.permission_message )
    }

    override fun getLayoutId(): Int? = R.layout.activity_keyboard_permission

    // Code 111 is the return from input method settings: if the keyboard is still not enabled the
    // label asks to enable again, otherwise the select step shows. Code 113 matches the code that
    // showPermissionRationale passes to AppUtils.openAppSettings; advanceToInformation then checks
    // audio again.
    override fun onActivityResult( requestCode: Int, resultCode: Int, data: Intent? )
    {
        super.onActivityResult(requestCode, resultCode, data)
        if( requestCode == 111 )
        {
            if( ! PermissionUtils.isKeyboardEnabled( this ) )
            {
                tvSelect.text = getString( R.string.enable_ )
            }
            else
            {
                showSelectStep()
            }
        }
        else if( requestCode == 113 )
        {
            advanceToInformation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Voice input is switched on in preferences on every creation.
        AppPref.getInstance( this ).setValue( "VOICE_INPUT_ENABLE", true )
        // The third card is hidden when audio is already granted, leaving only the keyboard steps.
        if( PermissionUtils.hasPermissions( this, audioPermissions ) )
            cvThird.visibility = View.GONE
        if( PermissionUtils.isKeyboardEnabled( this ) && PermissionUtils.isDefaultKeyboard( this ) )
        {
            showSelectStep()
        }
        // Acts on the first unmet step. If the keyboard is not enabled, a dialog leads to input
        // method settings, with the result under 111. If it is enabled but not the default, the
        // system picker opens. If both hold, it moves on to the audio check.
        clSelect.setOnClickListener( object : View.OnClickListener
                                     {
                                         override fun onClick(v: View?)
                                         {
                                             if( ! PermissionUtils.isKeyboardEnabled( this@KeyboardPermissionActivity ) )
                                             {
                                                 DialogHelper.showKeyboardPermissionDialog( this@KeyboardPermissionActivity, object : View.OnClickListener
                                                 {
                                                     override fun onClick(v: View?)
                                                     {
                                                         val intent = Intent( Settings.ACTION_INPUT_METHOD_SETTINGS )
                                                         // These flags keep the settings screen out of the
                                                         // back stack and recents once the user leaves it.
                                                         intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                                         intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY )
                                                         intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS )
                                                         try
                                                         {
                                                             startActivityForResult( intent, 111 )
                                                         }
                                                         catch( e: ActivityNotFoundException )
                                                         {
                                                             // Devices without an input method settings screen
                                                             // get a message instead of a crash.
                                                             showMessage( getString( R.string.your_device_not_support_ime_setting ), true )
                                                         }
                                                     }
                                                 } )
                                             }
                                             else if( ! PermissionUtils.isDefaultKeyboard( this@KeyboardPermissionActivity ) )
                                             {
                                                 val inputMethodManager = getSystemService( INPUT_METHOD_SERVICE ) as InputMethodManager
                                                 inputMethodManager.showInputMethodPicker()
                                             }
                                             else
                                             {
                                                 advanceToInformation()
                                             }
                                         }
                                     } )
    }

    // For code 113, counts the granted entries. Fewer grants than results, such as 0 of 1 after a
    // denial, shows the rationale dialog. An empty result array gives 0 of 0 and shows nothing.
    override fun onRequestPermissionsResult( requestCode: Int, permissions: Array<out String>, grantResults: IntArray )
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 113) {
            val permissionGrantedList = ArrayList<String>()
            for (index in grantResults.indices)
            {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED)
                    permissionGrantedList.add(permissions[index])
            }
            if (permissionGrantedList.size != grantResults.size)
            {
                showPermissionRationale(requestCode, getString(R.string.audio_permission), getString(R.string.permission_message), audioPermissions)
            }
        }
    }

    // Repaints on each return to the screen. Enabled and default without audio shows the allow
    // step; not enabled shows the enable label; enabled but not default shows the select step.
    // Enabled, default and granted changes nothing here, and the focus check does the advancing.
    override fun onResume()
    {
        super.onResume()
        if (PermissionUtils.isKeyboardEnabled(this) && PermissionUtils.isDefaultKeyboard(this))
        {
            if (!PermissionUtils.hasPermissions(this, audioPermissions))
            {
                showAllowStep()
            }
        }
        else if (!PermissionUtils.isKeyboardEnabled(this))
        {
            tvSelect.text = getString(R.string.enable_)
        }
        else
        {
            tvSelect.text = getString(R.string.select)
            showSelectStep()
        }
    }

    // After each focus gain, waits 500 ms and then checks on the UI thread. If the keyboard is
    // enabled and default, it shows the allow step once when audio is missing, or advances when
    // audio is granted. Nothing happens while either keyboard step is unmet.
    override fun onWindowFocusChanged(hasFocus: Boolean)
    {
        if (hasFocus)
        {
            Timer().schedule(object : TimerTask()    // auto advance to information
            {
                override fun run()
                {
                    // The TimerTask runs on the Timer's background thread, so view changes are
                    // posted to the UI thread.
                    runOnUiThread (  object : Runnable
                                     {
                                         override fun run()
                                         {
                                             if( PermissionUtils.isKeyboardEnabled( this@KeyboardPermissionActivity )  &&
                                                     PermissionUtils.isDefaultKeyboard( this@KeyboardPermissionActivity ) )
                                             {
                                                 if( ! PermissionUtils.hasPermissions( this@KeyboardPermissionActivity, audioPermissions ) )
                                                 {
                                                     if( ! permissionRequested )
                                                     {
                                                         showAllowStep()
                                                         permissionRequested = true
                                                     }
                                                 }
                                                 else
                                                 {
                                                     advanceToInformation()
                                                 }
                                             }
                                         }
                                     } )
                }
            }, 500 )
        }
    }

    // Closes any open permission dialog and shows a new one. Its confirm button opens app settings
    // for a result under requestCode when shouldShowRationale is false, as after a permanent
    // denial; otherwise it requests the permissions again.
    private fun showPermissionRationale( requestCode : Int, title : String, message : String, permissions : Array<out String> )
    {
        PermissionUtils.dismissPermissionDialog()
        PermissionUtils.showPermissionDialog( this, title, message, object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                if(!PermissionUtils.shouldShowRationale( this@KeyboardPermissionActivity, permissions ) )
                {
                    AppUtils.openAppSettings( this@KeyboardPermissionActivity, requestCode )
                }
                else
                {
                    PermissionUtils.requestPermissions( this@KeyboardPermissionActivity, permissions, requestCode )
                }
            }
        }, object : View.OnClickListener
        {
            // The second button's listener does nothing here.
            override fun onClick(v: View?)
            {

            }
        } )
    }

    override fun onComplete()
    {

    }
}
