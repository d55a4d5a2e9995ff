/*
 * A voice-driven word lookup screen. The mic button opens the platform speech recognizer, the
 * first spoken word is put into the search view and submitted, and each submission fetches
 * definitions over Retrofit into dictionaryList. That list backs both the adapter rows and the
 * header definition text. One TextToSpeech engine reads either the header definition or a row's
 * word, and the shared speaking flag decides which animation onDone stops. init must run before
 * anything touches dictionaryAdapter or textToSpeech, because both are created there.
 */
package com.cyvelia.hindienglishkeyboard.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import com.airbnb.lottie.LottieAnimationView
import com.common.module.storage.AppPref
import com.common.module.view.CustomRecyclerView
import com.cyvelia.hindienglishkeyboard.R
import app.dictionary.adapter.DictionaryAdapter
import com.cyvelia.hindienglishkeyboard.datalayers.retrofit.ApiInterface
import com.cyvelia.hindienglishkeyboard.datalayers.retrofit.RetrofitProvider
import app.ui.contract.ActivityContract
import app.ui.contract.WordSpeakListener
import app.dictionary.model.WordDetail
import app.dictionary.model.WordResponse
import app.helper.AdsHelper
import app.helper.AppConfig
import app.helper.AppUtils
import app.module.core.helper.LogUtils.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class VoiceDictionaryActivity : BaseActivity(), ActivityContract, WordSpeakListener,
    TextToSpeech.OnInitListener {
    private lateinit var dictionaryAdapter: DictionaryAdapter
    /**
     * The same list instance is handed to the adapter and refilled in place by fetchDictionary,
     * which calls setItems afterwards.
     */
    private lateinit var dictionaryList: ArrayList<WordDetail>

    // from keyboard
    private var returnToMain: Boolean = false
    /**
     * Keeps the last toast so showToast can cancel it, letting a new message replace a visible one
     * instead of queueing behind it.
     */
    private var toast: Toast? = null
    /**
     * True only from speakDefinition until that utterance's onDone, or until onSpeakWord
     * interrupts it. While false, any finished utterance is treated as one started from an adapter
     * row.
     */
    private var speaking: Boolean = false

    // TTS
    private var textToSpeech: TextToSpeech? = null
    /**
     * Rebuilt in initTextToSpeech with a fixed utterance id. The HashMap form of speak() reports
     * progress to UtteranceProgressListener only when an utterance id is set.
     */
    private var utteranceParams: HashMap<String, String?> = HashMap()

    override fun getActivityContract(): ActivityContract? {
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_dictionary
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onComplete() {
        loadAds()
    }

    override fun onDestroy() {
        super.onDestroy()
        // textToSpeech stays null only if init never ran, so shutdown is skipped in that case.
        if (textToSpeech != null) {
            textToSpeech!!.shutdown()
        }
    }

    /**
     * Only a started engine gets the listener: without one, the error comes from inside the
     * TextToSpeech constructor, before textToSpeech is assigned. onDone arrives on the engine's
     * thread, so its work runs on the main thread. The speaking flag picks which animation to
     * stop, because every utterance shares one id and the id cannot tell the two sources apart.
     */
    override fun onInit(status: Int) {
        if (status != TextToSpeech.SUCCESS) return
        textToSpeech!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onDone(utteranceId: String) = runOnUiThread {
                if (speaking) {
                    speaking = false
                    stopSpeakerAnimation()
                } else {
                    dictionaryAdapter.stopAnimation()
                }
                Logger.log("VoiceDictionary", " stop animation on activity")
            }

            override fun onError(utteranceId: String) {

            }

            override fun onStart(utteranceId: String) {

            }
        })
    }

    override fun onPause() {
        super.onPause()
        if (textToSpeech != null && textToSpeech!!.isSpeaking) {
            textToSpeech!!.stop()
        }
    }

    /**
     * Called through WordSpeakListener to read a row's text. If the header definition is being
     * read, its animation is stopped and speaking is cleared first, so the next onDone stops the
     * adapter animation instead. The language is set again on each call from inputLanguageCode.
     */
    override fun onSpeakWord(speechText: String, context: Context) {

        if (speaking) {
            speaking = false
            stopSpeakerAnimation()
        }
        // Locale.forLanguageTag parses a BCP-47 tag, while the older Locale(String) constructor
        // keeps the whole string as the language part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            textToSpeech!!.setLanguage(Locale.forLanguageTag(getString(R.string.inputLanguageCode)))
        } else {
            textToSpeech!!.setLanguage(Locale(getString(R.string.inputLanguageCode)))

        }
        textToSpeech!!.speak(speechText, TextToSpeech.QUEUE_FLUSH, utteranceParams)
    }

    private fun init() {

        if (intent != null) {
            returnToMain = intent.getBooleanExtra(AppConfig.comeFromKeyboardKey, false)
        }
        setupToolbar()
        loadAds()

        // Recognition starts only when AppUtils reports a connection; otherwise a toast is shown.
        findViewById<AppCompatImageView>(R.id.ivMic).setOnClickListener {
            if (AppUtils.isInternetConnected(this)) {
                startSpeechRecognition()
            } else {
                showToast(getString(R.string.check_internet_connection))
            }
        }
        findViewById<LottieAnimationView>(R.id.lottieSpeaker).setOnClickListener {
            speakDefinition()
        }
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        // Tapping anywhere on the collapsed search view expands it into an editable query field.
        findViewById<SearchView>(R.id.searchView).setOnClickListener {

                findViewById<SearchView>(R.id.searchView).setFocusable(true)
                findViewById<SearchView>(R.id.searchView).setIconified(false)

        }
        // The engine is only constructed here; onInit arrives later, and only a successful init
        // attaches the progress listener.
        initTextToSpeech()
        dictionaryList = ArrayList()
        dictionaryAdapter = DictionaryAdapter(dictionaryList, this, this)
        // The rv, empty view and empty message all go through CustomRecyclerView before the
        // adapter is attached.
        findViewById<CustomRecyclerView>(R.id.rvDictionary).setEmptyView(findViewById(R.id.llEmptyViewMain))
        findViewById<CustomRecyclerView>(R.id.rvDictionary)
            .setEmptyData(getString(R.string.dictionary_empty_message), false)
        findViewById<CustomRecyclerView>(R.id.rvDictionary).setAdapter(dictionaryAdapter)

        //set search action listener
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // An empty query is ignored. Returning true marks the submit as handled, so SearchView
            // does not run its default search action.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (query != "") {
                    fetchDictionary(query)
                }


                return true
            }

            // Returning false leaves text changes to SearchView's defaults; lookups happen only on
            // submit.
            override fun onQueryTextChange(query: String): Boolean {
                return false
            }
        })


    }

    private fun initTextToSpeech() {
        textToSpeech = TextToSpeech(this, this)
        utteranceParams = HashMap()
        // Every utterance carries this one id, which is why onInit relies on the speaking flag
        // rather than the id.
        utteranceParams[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = getString(R.string.uniq_id)
    }

    private fun startSpeechRecognition() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getString(R.string.inputLanguageCode))
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.say_something))
        try {
            // Request code 100 is matched in onActivityResult. The catch covers devices with no
            // activity that can handle the recognizer intent.
            startActivityForResult(intent, 100)
        } catch (exception: Exception) {
            showToast(getString(R.string.speech_not_supported))
        }
    }

    private fun setupToolbar() {
        setupStatusBar()
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar area.
        findViewById<View>(R.id.tbMain).setPadding(0, getStatusBarHeight(this), 0, 0)
        findViewById<AppCompatTextView>(R.id.tvToolbarTitle).setText(getText(R.string.voice_dictionary))

    }

    private fun stopSpeakerAnimation() {
        // Looping is turned off before cancelAnimation so the speaker does not restart its loop.
        findViewById<LottieAnimationView>(R.id.lottieSpeaker).loop(false)
        findViewById<LottieAnimationView>(R.id.lottieSpeaker).cancelAnimation()
    }

    /**
     * The adapter animation is stopped and speaking is set to true before speak(), so the later
     * onDone is routed to the header speaker. The text read is the first meaning's definition, the
     * same text shown in tvDictionaryData; with no meaning listed there is nothing to read.
     */
    private fun speakDefinition() {
        if (dictionaryList.isEmpty()) return
        dictionaryAdapter.stopAnimation()
        speaking = true
        findViewById<LottieAnimationView>(R.id.lottieSpeaker).playAnimation()
        findViewById<LottieAnimationView>(R.id.lottieSpeaker).loop(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            textToSpeech!!.setLanguage(Locale.forLanguageTag(getString(R.string.inputLanguageCode)))
        } else {
            textToSpeech!!.setLanguage(Locale(getString(R.string.inputLanguageCode)))
        }
        textToSpeech!!.speak(dictionaryList[0].getDefinition(), TextToSpeech.QUEUE_FLUSH, utteranceParams)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // Only the recognizer's first candidate is used, read under the key from the
            // speech_result string.
            val spokenText = data.getStringArrayListExtra(getString(R.string.speech_result))!![0]
            // dropLastWhile removes only trailing empty pieces. "hello world" gives words[0] =
            // "hello", but " hello" gives ["", "hello"], so words[0] is "" and onQueryTextSubmit
            // ignores it.
            val words =
                spokenText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            if (spokenText.isNotEmpty()) {
                try {
                    // Passing submit = true fires onQueryTextSubmit, which routes the word through
                    // fetchDictionary.
                    findViewById<SearchView>(R.id.searchView).setQuery(words[0], true)
                    findViewById<SearchView>(R.id.searchView).setFocusable(true)
                } catch (ignored: Exception) {
                }
            } else {
                showToast(getString(R.string.input_string_not_found))
            }
        }
    }

    private fun fetchDictionary(word: String) {
        if (AppUtils.isInternetConnected(this)) {
            // Submit already filters out "", so this branch matters only for other callers.
            if (word.isEmpty()) {
                showToast(getString(R.string.enter_text))
            } else {
                findViewById<ProgressBar>(R.id.pbVoiceDictionary).visibility = View.VISIBLE
                val apiInterface = RetrofitProvider.createDictionaryService(ApiInterface::class.java)


                // Retrofit on Android delivers these callbacks on the main thread, so the views
                // are changed directly inside them.
                apiInterface.getDictionaryData(word).enqueue(object : Callback<List<WordResponse>> {

                    override fun onResponse(
                        call: Call<List<WordResponse>>,
                        response: Response<List<WordResponse>>
                    ) {
                        // Retrofit gives a null body for non-2xx responses, such as a word the
                        // service cannot find. That case goes to the else branch with a toast.
                        if (response.body() != null) {
                            try {
                                // The progress bar is hidden before parsing starts, so the catch
                                // path below does not need to hide it.
                                findViewById<ProgressBar>(R.id.pbVoiceDictionary).visibility = View.GONE
                                // Clearing first makes a new search replace the previous rows
                                // rather than append to them.
                                dictionaryList.clear()
                                findViewById<CardView>(R.id.cvDictionary).visibility = View.VISIBLE
                                // Only the first WordResponse in the returned array is shown.
                                val wordResponse = response.body()!![0]
                                findViewById<AppCompatTextView>(R.id.tvDictionary).text = wordResponse.word
                                // Each meaning becomes one WordDetail, built from its first
                                // definition only. A null meanings or partOfSpeech throws, which
                                // ends up in the catch.
                                wordResponse.meanings!!.let { meanings ->
                                    for (i in 0 until meanings.size) {
                                        val wordData = WordDetail()
                                        wordData.setPartOfSpeech(meanings[i].partOfSpeech!!)
                                        val definitions = meanings[i].definitions
                                        definitions?.let {
                                            definitions[0].definition?.let {
                                                wordData.setDefinition(
                                                    getString(R.string.definition) + " " + definitions[0].definition + ". ")
                                            }
                                            definitions[0].example?.let {
                                                wordData.setExample(
                                                    getString(R.string.Example) + " " + definitions[0].example + ". ")
                                            }
                                            definitions[0].synonyms?.let { synonyms ->
                                                val stringBuffer = StringBuffer()
                                                // Each synonym is appended followed by a comma and a
                                                // space, and the label and a period are added around
                                                // the joined text.
                                                for (synonym in synonyms) {
                                                    stringBuffer.append("$synonym, ")
                                                }
                                                wordData.setSynonyms(
                                                    getString(R.string.synonyms) + " " + stringBuffer.toString() + ". ")
                                            }


                                        }
                                        dictionaryList.add(wordData)
                                    }
                                }
                                dictionaryAdapter.setItems(dictionaryList)
                                // With zero meanings the list is empty, so this index throws and
                                // the catch shows the not-found toast.
                                findViewById<AppCompatTextView>(R.id.tvDictionaryData).text = dictionaryList[0].getDefinition()
                            } catch (e: Exception) {
                                // The rows read so far are shown, and the rest reported missing.
                                dictionaryAdapter.setItems(dictionaryList)
                                showToast(getString(R.string.data_not_found))
                            }


                        } else {
                            findViewById<ProgressBar>(R.id.pbVoiceDictionary).visibility = View.GONE
                            showToast(getString(R.string.data_not_found))
                        }
                    }

                    // Reached on network errors or when the body cannot be converted to
                    // List<WordResponse>.
                    override fun onFailure(call: Call<List<WordResponse>>, t: Throwable) {
                        findViewById<ProgressBar>(R.id.pbVoiceDictionary).visibility = View.GONE
                        showToast(getString(R.string.data_not_found))

                    }

                })
            }
        } else {
            showToast(getString(R.string.check_internet_connection))
        }
    }

    private fun loadAds() {

        // The banner loads only once the consent flag in AppPref is set; otherwise its container
        // is hidden. The interstitial is requested either way.
        if (AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)) {
            AdsHelper.loadBannerAd(findViewById<RelativeLayout>(R.id.rlAds), this)
        } else {
            findViewById<RelativeLayout>(R.id.rlAds).visibility = View.GONE
        }
        AdsHelper.loadInterstitialAd(this)
    }

    private fun showToast(message: String) {
        toast?.cancel()
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast!!.setGravity(Gravity.CENTER, 0, 0)
        toast!!.show()
    }

    /**
     * When opened from the keyboard, the three flags start MainActivity at the root of a fresh
     * task and clear the existing one. Otherwise back pops this screen normally, showing the
     * interstitial first.
     */
    override fun onBackPressed() {
        if (returnToMain) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            openActivity(intent)
            AdsHelper.showInterstitialAd(this)
        } else {
            AdsHelper.showInterstitialAd(this)
            super.onBackPressed()
        }
    }

}
