/*
 * Shows the saved translation history as a list where each record can be copied, shared, spoken,
 * favourited or deleted, and several records can be selected and deleted together. onCreateView
 * takes the list from the constructor or the database, clears every selection flag, passes the
 * list and the fragment itself to HistoryAdapter, and starts a text-to-speech engine. Selection
 * state is spread over selectedCount, allSelected, each record's isSelected flag, the select-all
 * icon and the adapter's selection mode, and the helpers below keep them in step. reloadHistory
 * re-reads the database into the adapter, and onDestroyView shuts the speech engine down.
 */
package app.history

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import app.dictionary.adapter.HistoryAdapter
import app.helper.AppUtils
import app.helper.DialogHelper
import app.ui.contract.BottomReachedListener
import app.ui.contract.TranslateActionListener
import com.common.module.view.CustomRecyclerView
import com.cyvelia.hindienglishkeyboard.R
import com.cyvelia.hindienglishkeyboard.activities.HistoryActivity
import com.cyvelia.hindienglishkeyboard.datalayers.database.DatabaseForKeyboard
import com.cyvelia.hindienglishkeyboard.datalayers.database.TblSpeakTranslate
import java.util.Locale

/**
 * Both constructor values may be null. onCreateView fills the activity from requireActivity() and
 * the list from the database in that case.
 */
class HistoryFragment2(
    private var activity: HistoryActivity? = null, private var translations: ArrayList<TblSpeakTranslate>? = null
) : Fragment(),
    TranslateActionListener, TextToSpeech.OnInitListener,
    BottomReachedListener {

    private var adapter: HistoryAdapter? = null

    private var recyclerView: CustomRecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var textToSpeech: TextToSpeech? = null

    private var emptyLayout: LinearLayout? = null
    /**
     * Counts records switched on through onSelectionToggled. It is set back to 0 after a
     * successful bulk delete, on reload, and whenever it would drop to 0 or below.
     */
    private var selectedCount = 0
    /**
     * Follows the select-all icon. It is true only after selectAll, and updateSelectAllVisibility
     * and every deselect clear it.
     */
    private var allSelected = false
    private var deleteButton: AppCompatImageView? = null
    private var selectAllButton: AppCompatImageView? = null
    private var selectAllText: AppCompatTextView? = null

    /**
     * The utterance id from a string resource is passed with every speak call, so the progress
     * listener set in onInit gets callbacks for that utterance.
     */
    private var utteranceParams: HashMap<String, String> = HashMap<String, String>()

    private var cache: HashMap<Any, Any>? = null

    private fun initTextToSpeech() {
        // The engine starts asynchronously and reports back through onInit.
        textToSpeech = TextToSpeech(activity, this)
        utteranceParams = hashMapOf(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID to getString(R.string.uniq_id))
    }

    /**
     * The flag, icon and adapter call run only when the select-all button exists, which means
     * after onCreateView.
     */
    private fun selectAll() {


        selectAllButton?.apply {
            allSelected = true
            setImageResource(R.drawable.ic_select_all)
            adapter!!.notifyUnselected()
        }
    }

    /**
     * Each branch sets the icon and flag again after the helper, so both follow the branch taken
     * even though the helpers also set them.
     */
    private fun toggleSelectAll() {
        if (allSelected) {
            deselectAll() // yeh method handle karega allSelected = false aur UI ko update karega
            selectAllButton!!.setImageResource(R.drawable.ic_un_select_all)
            allSelected = false
        } else {
            selectAll() // yeh select karega ur allSelected = true update karega
            selectAllButton!!.setImageResource(R.drawable.ic_select_all)
            allSelected = true
        }
    }

    private fun deselectAll() {
        selectAllButton?.apply {
            allSelected = false
            setImageResource(R.drawable.ic_un_select_all)

            adapter!!.notifySelected()
        }
    }

    /**
     * Called each time a row is switched on, so the bulk-delete and select-all buttons appear once
     * anything is selected.
     */
    private fun showSelectionControls() {
        deleteButton!!.visibility = View.VISIBLE
        selectAllButton!!.visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_history, container, false)
        // A page the system restores after a recreation is built without arguments, so it takes
        // its activity and list anew.
        if (activity == null) activity = requireActivity() as HistoryActivity
        if (translations == null) translations = DatabaseForKeyboard.getAllHistory() as ArrayList<TblSpeakTranslate>
        // A list passed in or kept from before can still carry isSelected = true, so both this
        // call and the loop below start the page with no row selected.
        clearSelection()
        for (translate in translations!!) {
            translate.isSelected = false
        }
        recyclerView = root.findViewById(R.id.rvHistory)
        emptyLayout = root.findViewById(com.module.R.id.llEmptyViewMain)
        deleteButton = root.findViewById(R.id.ivDelete)
        selectAllButton = root.findViewById(R.id.ivSelectAll)
        selectAllText = root.findViewById(R.id.tvSelectAll)
        progressBar = root.findViewById(R.id.progressBar)
        adapter = HistoryAdapter(translations!!, activity!!, this, true, this)
        recyclerView!!.setAdapter(adapter)
        // The empty view with its no-data text stands in for the list when it has no rows.
        recyclerView!!.setEmptyView(emptyLayout)
        recyclerView!!.setEmptyData(getString(R.string.no_data_found), false)
        progressBar!!.visibility = View.GONE

        selectAllButton!!.setOnClickListener { toggleSelectAll() }
        deleteButton!!.setOnClickListener { showDeleteDialog() }
        // Hides the delete button until a row is selected, and shows select-all only when the list
        // is not empty.
        updateSelectAllVisibility()
        initTextToSpeech()
        return root
    }

    override fun onInit(status: Int) {
        // Without an engine the error comes from inside the TextToSpeech constructor, before
        // textToSpeech is assigned, so only a started engine gets the listener. onDone is the only
        // callback with an effect; it arrives on the engine's thread, so it resets the speaker on
        // the main thread.
        if (status != TextToSpeech.SUCCESS) return
        textToSpeech!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {
            }

            override fun onDone(utteranceId: String) {
                activity!!.runOnUiThread { adapter!!.resetSpeaker() }
            }

            override fun onError(utteranceId: String) {
            }
        })
    }

    private fun clearSelection() {
        for (translate in translations!!) {
            if (translate.isSelected) {
                translate.isSelected = false
            }
        }
    }

    /**
     * On confirm, the adapter deletes the selected rows and the controls are reset. The reset is
     * repeated after the try, so the buttons return to their unselected state even if deletion
     * throws. selectedCount is cleared only when deletion succeeds.
     */
    private fun showDeleteDialog() {
        DialogHelper.showDeleteDialog(
            activity,
            getString(R.string.delete_record),
            getString(R.string.delete_history_record),
            getString(R.string.delete),
            View.OnClickListener {
                try {
                    this@HistoryFragment2.adapter!!.deleteSelectedItems()
                    updateSelectAllVisibility()
                    deselectAll()
                    selectedCount = 0
                } catch (e: Exception) {
                }
                updateSelectAllVisibility()
                deselectAll()
            })
    }

    private fun updateSelectAllVisibility() {
        // The delete button is hidden on every call, whatever the list holds. It comes back only
        // through showSelectionControls.
        deleteButton!!.visibility = View.INVISIBLE
        allSelected = false
        if (translations!!.isEmpty()) {
            selectAllText!!.visibility = View.GONE
            selectAllButton!!.visibility = View.GONE
        } else {
            selectAllText!!.visibility = View.VISIBLE
            selectAllButton!!.visibility = View.VISIBLE
        }
    }

    override fun onCopy(tblSpeakTranslate: TblSpeakTranslate) {
        AppUtils.copyToClipboard(
            activity,
            tblSpeakTranslate.translateToText,
            activity!!.getString(R.string.text)
        )
        activity!!.showToast(getString(R.string.text_copy))
    }

    /**
     * On API 21+ forLanguageTag parses a full tag, so "hi-IN" gives language hi and region IN. The
     * older constructor takes the whole string as the language. QUEUE_FLUSH stops anything still
     * being spoken.
     */
    override fun onSpeak(tblSpeakTranslate: TblSpeakTranslate, context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech!!.language =
                Locale.forLanguageTag(tblSpeakTranslate.destinationLang)

        } else {
            textToSpeech!!.language =
                Locale(tblSpeakTranslate.destinationLang)

        }
        textToSpeech!!.speak(
            tblSpeakTranslate.translateToText,
            TextToSpeech.QUEUE_FLUSH,
            utteranceParams
        )
    }

    /**
     * Does nothing before onCreateView has built the adapter.
     */
    fun reloadHistory() {
        if (adapter != null) {
            // 1. Reset selection count
            selectedCount = 0

            // 2. Clear the current list
            if (!translations!!.isEmpty()) {
                // This empties the list object the adapter was built with, before the field is
                // pointed at a fresh database list.
                translations!!.clear()
            }

            // 3. Fetch all history records from the database
            translations = DatabaseForKeyboard.getAllHistory() as ArrayList<TblSpeakTranslate>

            // 4. Update UI elements related to selection
            deselectAll()
            // Runs after the new list is assigned, so the visibility of select-all matches the
            // reloaded records.
            updateSelectAllVisibility()

            // 5. Reset the adapter's expanded position
            adapter!!.setExpandedPosition(-1)

            clearSelection()
            for (translate in translations!!) {
                translate.isSelected = false
            }
            // 6. Hand the re-fetched list to the adapter
            adapter!!.replaceHistory(translations!!)
        }
    }


    override fun onShare(tblSpeakTranslate: TblSpeakTranslate) {
        AppUtils.shareTextWithChooser(tblSpeakTranslate.translateToText, activity)
    }

    /**
     * Flips the record's favourite flag, shows a toast naming the new state, and then saves the
     * record.
     */
    override fun onFavouriteToggled(tblSpeakTranslate: TblSpeakTranslate) {
        if (tblSpeakTranslate.isFavourite) {
            tblSpeakTranslate.isFavourite = false
            activity!!.showToast(getString(R.string.added_to_unfav))
        } else {
            tblSpeakTranslate.isFavourite = true
            activity!!.showToast(getString(R.string.added_to_fav))
        }
        DatabaseForKeyboard.setFavouriteSpeak(tblSpeakTranslate)
    }

    override fun onDelete(tblSpeakTranslate: TblSpeakTranslate, position: Int, itemCount: Int) {
        adapter!!.deleteItem(position)
        // Only deleting the last row, from a list of one, refreshes the select-all and delete
        // controls.
        if (itemCount == 1) {
            updateSelectAllVisibility()
        }
    }

    /**
     * Example with 3 records: switching rows on takes the count to 1, 2, then 3, and 3 equals the
     * list size, so selectAll runs. Switching one off takes it to 2, clears allSelected and
     * restores the unselected icon. Reaching 0, or going below it, takes the adapter out of
     * selection mode and resets the controls.
     */
    override fun onSelectionToggled(tblSpeakTranslate: TblSpeakTranslate, position: Int) {
        if (tblSpeakTranslate.isSelected) {
            tblSpeakTranslate.isSelected = false
            selectedCount--
            allSelected = false
            selectAllButton!!.setImageResource(R.drawable.ic_un_select_all)
            if (selectedCount == 0 || selectedCount < 0) {
                selectedCount = 0
                adapter!!.setSelectionMode(false)
                adapter!!.notifySelected()
                updateSelectAllVisibility()
            }
        } else {
            adapter!!.setSelectionMode(true)
            tblSpeakTranslate.isSelected = true
            selectedCount++
            if (selectedCount == translations!!.size) {
                selectAll()

            }
            showSelectionControls()
        }
        // Every toggle redraws the whole list, so row highlights and selection mode show the new
        // state.
        adapter!!.notifyDataSetChanged()
    }


    /**
     * Safe to call when the map was never created, because of the null-safe call.
     */
    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
        // The engine bound in onCreateView is released with the view.
        textToSpeech?.shutdown()
    }
}
