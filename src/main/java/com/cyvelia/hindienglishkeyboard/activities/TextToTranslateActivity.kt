/*
 * Translates text between two languages the user picks from a JSON list in a raw resource, taking
 * the text either typed or from the system speech recognizer. Typed text goes straight to
 * translateText; spoken text comes back through onActivityResult first. translateText starts a
 * TranslateTask that fetches the result over HTTP off the main thread, and its onPostExecute hands
 * it to setDataAfterTranslate. That method stores a record, appends it to the on-screen list and
 * speaks it with TextToSpeech. The flags isInput and isOutput, set by the buttons before each
 * request, decide both the translation direction and how the record stores its two languages.
 */
package com.cyvelia.hindienglishkeyboard.activities

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.Gravity
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast

import app.dictionary.adapter.CountryListAdapter
import app.dictionary.adapter.SpeakTranslateAdapter
import app.ui.contract.ActivityContract
import app.ui.contract.TranslateActionListener
import app.helper.AdsHelper
import app.helper.AppConfig
import app.helper.AppUtils
import base.app.common.helper.analytics.AnalyticsLogger

import com.cyvelia.hindienglishkeyboard.R
import com.cyvelia.hindienglishkeyboard.datalayers.database.DatabaseForKeyboard
import com.cyvelia.hindienglishkeyboard.datalayers.database.TblSpeakTranslate

import okhttp3.OkHttpClient
import okhttp3.Request

import kotlinx.android.synthetic.main.activity_text_to_translate.*

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale

import org.json.JSONArray

class TextToTranslateActivity : BaseActivity(), ActivityContract, TextToSpeech.OnInitListener,
    TranslateActionListener {
    /**
     * Parallel to countryCodes: the name at index i belongs to the code at index i. Both pickers
     * and swapLanguages rely on this to keep each label and its code in step.
     */
    private var countryNames = ArrayList<String>()
    private var countryCodes: Array<String>? = null
    /**
     * Holds only this screen's translations, in the order they finished; setDataAfterTranslate
     * appends to it and builds a new adapter over the whole list.
     */
    private var lstTranslates: ArrayList<TblSpeakTranslate>? = null
    private var adapter: SpeakTranslateAdapter? = null
    private var isSpeakToTranslate = false
    /**
     * setDataAfterTranslate tests isInput before isOutput, so if both are true the record keeps
     * the source-to-target order.
     */
    private var isInput = false
    private var isOutput = false
    private var textToSpeech: TextToSpeech? = null
    /**
     * The last toast shown; it is cancelled before a new one appears, so quick messages replace
     * each other instead of queueing.
     */
    private var toast: Toast? = null
    private var isComeFromKeyboard = false
    /**
     * Shared by both language pickers. Each opening replaces its content, click handler and
     * dismiss handler, so only the picker opened last is wired.
     */
    private var popup: PopupWindow? = null
    /**
     * Text of the latest request, typed or spoken; TranslateTask puts its own sent text back here
     * before the record is built.
     */
    private var textFromSpeech = ""
    private var sourceLang = ""
    private var destinationLang = ""
    private var resultText = ""
    /**
     * Passed to every speak call so the engine reports progress under the single id set in
     * initTextToSpeech.
     */
    private var utteranceParams = HashMap<String, String>()

    private fun init() {

        // A missing extra counts as false, so a normal launch uses the standard back behaviour.
        intent?.let {
            isComeFromKeyboard = it.getBooleanExtra(AppConfig.comeFromKeyboardKey, false)
        }
        setToolbarTitle()
        refreshState()
        loadCountries()

        // Indices 15 and 25 must match the defaults chosen in loadCountries(), so the labels agree
        // with sourceLang and destinationLang. The raw list must therefore hold at least 26
        // entries.
        tvInputCountry.text = countryNames[15]
        tvOutputCountry.text = countryNames[25]

        lstTranslates = ArrayList()
        rvSpeakToTranslate.setHasFixedSize(true)

        ivBack.setOnClickListener { onBackPressed() }

        clSwapLanguage.setOnClickListener {
            swapLanguages()
        }

        // The engine starts asynchronously and reports back through onInit.
        initTextToSpeech()

        ivMicToLanguage.setOnClickListener {

            // The source side's mic listens in sourceLang, and isInput makes the result go from
            // source to target.
            if (AppUtils.isInternetConnected(this)) {
                isSpeakToTranslate = true
                openSpeechRecognizerInput(sourceLang)
                isOutput = false
                isInput = true
            } else
                showToastMessage(getString(R.string.check_internet_connection))

        }

        ivMicFromLanguage.setOnClickListener {

            if (AppUtils.isInternetConnected(this)) {
                openSpeechRecognizerInput(destinationLang)
                isOutput = true
                isInput = false
            } else {
                showToastMessage(getString(R.string.check_internet_connection))
            }
        }

        ivTranslate.setOnClickListener {

            if (AppUtils.isInternetConnected(this)) {

                //get the texts
                val texts: String = edtType.text.toString()
                // Characters up to and including the space are trimmed, so text such as "  \n"
                // counts as blank, shows the enter-text toast and leaves the field untouched.
                if (texts.trim { it <= ' ' } == "") {
                    showToastMessage(getString(R.string.enter_text))
                    return@setOnClickListener
                }
                isSpeakToTranslate = true
                isInput = true
                // The untrimmed text is sent, so leading and trailing spaces go with the request.
                textFromSpeech = edtType.text.toString()
                if (textFromSpeech.isNotEmpty()) {
                    try {
                        translateText(textFromSpeech, sourceLang, destinationLang)
                    } catch (e: Exception) {
                    }
                }
                // The field is cleared as soon as the request starts; the text lives on in
                // textFromSpeech and in the task's own copy.
                edtType.setText("")

            } else {
                showToastMessage(getString(R.string.check_internet_connection))
            }


        }

        clInputCountrySpinner.setOnClickListener {
            // The arrow stays flipped while the list is open; the dismiss listener turns it to
            // 360, which looks the same as its starting position.
            ivArrowInputCountry.rotation = 180f
            inputCountryListPopup().showAsDropDown(clInputCountrySpinner, 0, 0)

        }

        clOutputCountrySpinner.setOnClickListener {

            ivArrowOutputCountry.rotation = 180f
            outputCountryListPopup().showAsDropDown(clOutputCountrySpinner, 0, 0)

        }

        AppUtils.hideSoftKeyboard(this)
    }

    private fun setToolbarTitle() {
        tvToolbarTitle.text = getText(R.string.text_to_translate)
    }

    /**
     * Builds a fresh ListView and adapter over countryNames on each opening. A pick sets the input
     * label and sourceLang from the same index, so the two stay paired.
     */
    private fun inputCountryListPopup(): PopupWindow {
        if (popup == null) {
            popup = PopupWindow(this@TextToTranslateActivity)
        }
        val adapter = CountryListAdapter(this, countryNames)
        countryListView = ListView(this)
        countryListView!!.dividerHeight = 0
        countryListView!!.adapter = adapter
        countryListView!!.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, i, l ->
                tvInputCountry.text = countryNames[i]
                sourceLang = countryCodes!![i]
                popup!!.dismiss()
            }

        popup!!.isFocusable = true

        popup!!.setOnDismissListener {
            ivArrowInputCountry.rotation = 360f
        }
        popup!!.width = clInputCountrySpinner.width
        popup!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup!!.contentView = countryListView
        return popup!!
    }

    /**
     * Works like the input picker, except that a pick sets the output label and destinationLang.
     */
    private fun outputCountryListPopup(): PopupWindow {
        if (popup == null) {
            popup = PopupWindow(this@TextToTranslateActivity)
        }
        val adapter = CountryListAdapter(this, countryNames)
        countryListView = ListView(this)
        countryListView!!.dividerHeight = 0
        countryListView!!.adapter = adapter
        countryListView!!.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, i, l ->
                tvOutputCountry.text = countryNames[i]
                destinationLang = countryCodes!![i]
                popup!!.dismiss()
            }

        popup!!.isFocusable = true
        popup!!.setOnDismissListener {
            ivArrowOutputCountry.rotation = 360f
        }

        popup!!.width = clInputCountrySpinner.width
        popup!!.height = ViewGroup.LayoutParams.WRAP_CONTENT

        popup!!.contentView = countryListView
        return popup!!
    }

    /**
     * Codes and labels are swapped together, so each label still names the code beside it.
     */
    private fun swapLanguages() {
        val tempCode = sourceLang
        sourceLang = destinationLang
        destinationLang = tempCode

        val temp = tvInputCountry.text
        tvInputCountry.text = tvOutputCountry.text
        tvOutputCountry.text = temp
    }

    private var countryListView: ListView? = null

    /**
     * Request code 100 matches the one used in openSpeechRecognizerInput. A cancelled result or
     * one with no data does nothing.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {

            100 -> if (resultCode == RESULT_OK && data != null) {

                // Only the first recognition candidate is used. The target side's mic hears the
                // target language, which is translated back to the source language.
                textFromSpeech = data.getStringArrayListExtra(getString(R.string.speech_result))!![0]
                try {
                    // The same flags are read again in setDataAfterTranslate, which swaps the
                    // stored languages in the same way.
                    if (isOutput) translateText(textFromSpeech, destinationLang, sourceLang)
                    else translateText(textFromSpeech, sourceLang, destinationLang)
                } catch (e: Exception) {
                }
            }
        }

    }

    /**
     * When opened from the keyboard, back starts MainActivity in a fresh task and clears the
     * existing one, instead of returning to whatever lay below.
     */
    override fun onBackPressed() {
        if (isComeFromKeyboard) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            openActivity(intent)
            AdsHelper.showInterstitialAd(this)
        } else {
            if (toast != null)
                toast!!.cancel()
            AdsHelper.showInterstitialAd(this)
            super.onBackPressed()
        }

    }

    override fun onComplete() {
        refreshState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Shutting down releases the speech engine; the safe call covers an engine that was never
     * created.
     */
    public override fun onDestroy() {
        super.onDestroy()
        textToSpeech?.let {
            it.shutdown()
        }
    }

    /**
     * Only a started engine gets the listener: without one, the error comes from inside the
     * TextToSpeech constructor, before textToSpeech is assigned. The listener only stops the
     * adapter animation when an utterance finishes, on the main thread since onDone arrives on the
     * engine's thread, and adapter is assigned in setDataAfterTranslate.
     */
    override fun onInit(status: Int) {
        if (status != TextToSpeech.SUCCESS) return
        textToSpeech!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {

            override fun onStart(utteranceId: String) {}
            override fun onDone(utteranceId: String) {
                runOnUiThread { adapter!!.stopAnimation() }
            }

            override fun onError(utteranceId: String) {}
        })
    }

    /**
     * Leaving the screen stops any utterance still playing.
     */
    override fun onPause() {
        super.onPause()
        textToSpeech?.let {
            if (textToSpeech!!.isSpeaking)
                textToSpeech!!.stop()
        }

    }

    protected open val layoutResource: Int
        get() = R.layout.activity_text_to_translate

    override fun getLayoutId(): Int {
        return layoutResource
    }

    override fun getActivityContract(): ActivityContract {
        return this
    }

    private fun refreshState() {
        AdsHelper.refresh(this)
    }

    /**
     * Reads the whole raw resource into memory one byte at a time. ByteArrayOutputStream.toString
     * then decodes it with the platform default charset. Each entry must be an object with a
     * "name" field and a field whose key comes from a string resource. Errors are only logged. If
     * the array has at least 16 entries but fewer than 26, sourceLang is set but destinationLang
     * stays empty.
     */
    private fun loadCountries() {
        val inputStream = resources.openRawResource(R.raw.country_name)
        val byteArrayOutputStream = ByteArrayOutputStream()

        var byte: Int
        try {
            byte = inputStream.read()
            while (byte != -1) {
                byteArrayOutputStream.write(byte)
                byte = inputStream.read()
            }
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val jsonArray = JSONArray(byteArrayOutputStream.toString())

            // Filled with empty strings up front so readCountry can assign each code by its index.
            countryCodes = Array(jsonArray.length()) { "" }

            var index = 0
            // Recurses once per entry, adding one stack frame per country. index is captured and
            // advanced before each call.
            fun readCountry() {


                // Equivalent to index < length. With three entries, the calls at index 0, 1 and 2
                // each add one entry, and the call at index 3 returns.
                if (index <= jsonArray.length() - 1) {
                    val jsonObject = jsonArray.getJSONObject(index)

                    countryNames.add(jsonObject.getString("name"))
                    countryCodes!![index] = jsonObject.getString(getString(R.string.code))


                    index++
                    readCountry()
                }
            }
            readCountry()

            // These defaults match the labels init shows at the same indices.
            sourceLang = countryCodes!![15]
            destinationLang = countryCodes!![25]

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initTextToSpeech() {

        textToSpeech = TextToSpeech(this, this)
        utteranceParams = HashMap()
        // Every utterance uses this one id; the onDone listener never reads it.
        utteranceParams["utteranceId"] = getString(R.string.uniq_id)

    }

    /**
     * Builds the record from resultText and textFromSpeech, which onPostExecute sets just before
     * calling here. A lost connection at this point drops the finished translation with only a
     * toast. Any failure while storing, showing or speaking shows the result-not-found toast.
     */
    private fun setDataAfterTranslate() {

        val translate = TblSpeakTranslate(0, "", "", "", "", false, false)

        if (!AppUtils.isInternetConnected(this)) {
            showToastMessage(getString(R.string.check_internet_connection))
            return
        }
        try {

            // Every branch stores the same four fields. Speech from the target side's mic was
            // translated from the target language, so its record has the two languages swapped.
            if (isInput) {
                translate.translateToText = resultText
                translate.translateFromText = textFromSpeech
                translate.sourceLang = sourceLang
                translate.destinationLang = destinationLang

            } else if (isOutput) {
                translate.translateToText = resultText
                translate.translateFromText = textFromSpeech
                translate.sourceLang = destinationLang
                translate.destinationLang = sourceLang
            } else {
                translate.translateToText = resultText
                translate.translateFromText = textFromSpeech
                translate.sourceLang = sourceLang
                translate.destinationLang = destinationLang
            }
            lstTranslates!!.add(translate)
            // The id is read back from the database's last record after put, so the list item
            // carries the id stored for it.
            DatabaseForKeyboard.put(translate)
            translate.id = DatabaseForKeyboard.getLastRecord().id

            // A new adapter replaces the old one on every result; the onDone listener stops
            // animation on whichever adapter is current.
            adapter =
                SpeakTranslateAdapter(lstTranslates!!, applicationContext, this)
            rvSpeakToTranslate.adapter = adapter
            rvSpeakToTranslate.scrollToPosition(adapter!!.itemCount - 1)
            adapter!!.notifyItemInserted(adapter!!.itemCount - 1)

            // The newest item is spoken at once. A failure here is caught by the surrounding try.
            speakTranslationAt(lstTranslates!!.size - 1, applicationContext)

        } catch (e: Exception) {
            showToastMessage(getString(R.string.result_not_found))

        }
    }

    /**
     * If AppUtils returns no URL, nothing is sent and no message is shown. The length is logged
     * before the request starts, whether or not one is sent.
     */
    private fun translateText(textFromSpeech: String, srcLangCode: String, destLangCode: String) {
        val url = AppUtils.getTranslateUrl(textFromSpeech, srcLangCode, destLangCode)

        try {
            AnalyticsLogger.logTranslationLength(textFromSpeech.length.toString())
            if (url != null) {
                // The request runs off the main thread. onPostExecute runs afterwards on the main
                // thread, and that is where the result is stored and shown.
                TranslateTask().execute(url) //will be in TranslateTask's onPostExecute
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One task and one OkHttpClient per request. Results are handled in the order the requests
     * finish.
     */
    private inner class TranslateTask : AsyncTask<String, Void, String>() {
        private val httpClient = OkHttpClient()
        // The text sent, kept for the record in case another translation starts meanwhile.
        private val sentText = textFromSpeech

        override fun doInBackground(vararg urls: String?): String? {
            var res: String? = null

            // Guards against an empty argument list or a null URL; either one yields a null
            // result.
            if (urls.isNotEmpty() && urls[0] != null) {
                val httpRequest = Request.Builder()
                httpRequest.url(urls[0]!!)

                try {
                    val response = httpClient.newCall(httpRequest.build()).execute()
                    val data = response.body!!.string()
                    // Takes the first string of the first array nested in the first array. For a
                    // body such as [[["A","B"]]] the result is "A". Any network, body or JSON
                    // shape error leaves res null.
                    res = JSONArray(data).getJSONArray(0).getJSONArray(0).getString(0)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return res    //result of translation

        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            // A null result is dropped silently, with no toast.
            if (result != null) {

                resultText = result
                textFromSpeech = sentText

                try {
                    setDataAfterTranslate()
                } catch (e: Exception) {

                }
            }

        }
    }

    /**
     * The recognizer hears languageCode and returns its candidates under request code 100. If no
     * app can handle the intent, startActivityForResult throws, and the toast covers that case.
     */
    private fun openSpeechRecognizerInput(languageCode: String) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode)
        intent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt))
        try {
            startActivityForResult(intent, 100)
        } catch (e: Exception) {
            showToastMessage(getString(R.string.speech_not_supported))
        }
    }

    private fun showToastMessage(message: String) {
        if (toast != null) toast!!.cancel()
        toast = Toast.makeText(
            this,
            message,
            Toast.LENGTH_SHORT
        )
        toast!!.setGravity(Gravity.CENTER, 0, 0)
        toast!!.show()
    }

    override fun onSelectionToggled(tblSpeakTranslate: TblSpeakTranslate, position: Int) {

    }

    override fun onDelete(tblSpeakTranslate: TblSpeakTranslate, position: Int, itemCount: Int) {

    }

    override fun onShare(tblSpeakTranslate: TblSpeakTranslate) {
        AppUtils.shareTextWithChooser(tblSpeakTranslate.translateToText, this)
    }

    /**
     * Speaks the record's translated text in its destination language. On API 21 and up the code
     * is parsed as a language tag, so a tag such as "pt-BR" keeps its region. QUEUE_FLUSH cuts off
     * any utterance still playing. A missing engine throws, and the catch shows the unsupported
     * toast.
     */
    override fun onSpeak(tblSpeakTranslate: TblSpeakTranslate, context: Context) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech!!.language = Locale.forLanguageTag(tblSpeakTranslate.destinationLang)
            } else
                textToSpeech!!.language = Locale(tblSpeakTranslate.destinationLang)

            textToSpeech!!.speak(
                tblSpeakTranslate.translateToText, TextToSpeech.QUEUE_FLUSH,
                utteranceParams
            )


        } catch (e: Exception) {
            showToastMessage(getString(R.string.speech_not_supported))
        }

    }

    private fun speakTranslationAt(position: Int, context: Context) {

        // Locale(String) takes the whole code as the language, unlike the tag parsing in onSpeak.
        textToSpeech!!.language = Locale(lstTranslates!![position].destinationLang)
        textToSpeech!!.speak(
            lstTranslates!![position].translateToText, TextToSpeech.QUEUE_FLUSH,
            utteranceParams
        )


    }

    override fun onCopy(tblSpeakTranslate: TblSpeakTranslate) {
        AppUtils.copyToClipboard(
            this,
            tblSpeakTranslate.translateToText,
            getString(R.string.text)
        )
        showToastMessage(getString(R.string.text_copy))
    }

    /**
     * Flips the flag on the record object the list holds, then saves it. The toast reports the new
     * state.
     */
    override fun onFavouriteToggled(tblSpeakTranslate: TblSpeakTranslate) {

        if (tblSpeakTranslate.isFavourite) {
            tblSpeakTranslate.isFavourite = false
            showToastMessage(getString(R.string.added_to_unfav))
        } else {
            tblSpeakTranslate.isFavourite = true
            showToastMessage(getString(R.string.added_to_fav))
        }
        DatabaseForKeyboard.setFavouriteSpeak(tblSpeakTranslate)


    }

}
