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
import java.util.HashMap
import java.util.Locale

/**
 * Fragment responsible for displaying and managing the translation history list.
 *
 * This fragment is hosted inside [HistoryActivity] and implements several callback
 * interfaces to enable interactions with the [HistoryAdapter].
 *
 * Features:
 * - Display translation history in a RecyclerView
 * - Copy translated text to clipboard
 * - Share translation text
 * - Toggle favourite translations
 * - Speak translated text using TTS
 * - Multi-selection for deletion
 * - Select / Deselect all items
 * - Empty state handling
 *
 * @param activity Parent activity hosting the fragment
 * @param items List of translation history items
 */
class HistoryFragment(
    private var activity: HistoryActivity? = null,
    private var items: ArrayList<TblSpeakTranslate>? = null
) : Fragment(), TranslateActionListener,
    TextToSpeech.OnInitListener, BottomReachedListener {

    /** Adapter powering the RecyclerView */
    private var adapter: HistoryAdapter? = null

    /** RecyclerView displaying translation history items */
    private var recyclerView: CustomRecyclerView? = null

    /** ProgressBar, hidden once the list is set up */
    private var progressBar: ProgressBar? = null

    /** Text-To-Speech engine used for speaking translations */
    private var tts: TextToSpeech? = null

    /** Layout displayed when the translation history list is empty */
    private var emptyLayout: LinearLayout? = null

    /** Number of currently selected items (used in multi-selection mode) */
    private var selectedCount = 0

    /** Indicates whether all items are currently selected */
    private var allSelected = false

    /** Button used to delete selected translation items */
    private var deleteButton: AppCompatImageView? = null

    /** Button used to select or deselect all translation items */
    private var selectAllButton: AppCompatImageView? = null

    /** Label displayed for the select-all action */
    private var selectAllLabel: AppCompatTextView? = null

    /**
     * Parameters used by the Text-To-Speech engine for speech playback.
     *
     * The utterance ID is passed so that completion is reported
     * through the [UtteranceProgressListener].
     */
    private var utteranceParams: HashMap<String, String> = HashMap()

    /** View cache, cleared when the fragment view is destroyed */
    private var cache: HashMap<Any, Any>? = null

    /**
     * Inflates and initializes the fragment layout.
     *
     * Responsibilities:
     * - Bind UI components
     * - Setup RecyclerView and adapter
     * - Configure multi-select buttons
     * - Display empty state if no history exists
     * - Initialize Text-To-Speech engine
     *
     * @return The root view of the fragment layout
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        // A page the system restores after a recreation is built without arguments, so it takes
        // its activity and list anew.
        if (activity == null) activity = requireActivity() as HistoryActivity
        if (items == null) items = DatabaseForKeyboard.getAllFavouriteHistory() as ArrayList<TblSpeakTranslate>
        clearSelection()

        // Reset selection flags
        items!!.forEach { it.isSelected = false }

        // Bind UI components
        recyclerView = view.findViewById(R.id.rvHistory)
        progressBar = view.findViewById(R.id.progressBar)
        emptyLayout = view.findViewById(com.module.R.id.llEmptyViewMain)

        deleteButton = view.findViewById(R.id.ivDelete)
        selectAllButton = view.findViewById(R.id.ivSelectAll)
        selectAllLabel = view.findViewById(R.id.tvSelectAll)

        // Initialize RecyclerView adapter
        adapter = HistoryAdapter(
            items!!,
            activity!!,
            this,
            false,
            this
        )

        recyclerView!!.adapter = adapter

        // Configure empty state view
        recyclerView!!.setEmptyView(emptyLayout)
        recyclerView!!.setEmptyData(getString(R.string.no_data_found), false)

        // The progress bar is hidden at once, because the list is built synchronously from the
        // items passed in.
        progressBar!!.visibility = View.GONE

        // Select / deselect all action
        selectAllButton!!.setOnClickListener { toggleSelectAll() }

        // Delete selected items
        deleteButton!!.setOnClickListener { confirmDelete() }

        // Update UI based on current history state
        updateEmptyState()

        // Initialize Text-To-Speech engine
        initTts()

        return view
    }

    /**
     * Initializes the Text-To-Speech engine and the utterance
     * parameters used for playback.
     */
    private fun initTts() {
        tts = TextToSpeech(activity, this)
        utteranceParams = HashMap()
        // Every utterance uses this same id, taken from a string resource.
        utteranceParams["utteranceId"] = getString(R.string.uniq_id)
    }

    /**
     * Called when Text-To-Speech engine initialization completes.
     * Registers progress listener to handle speech lifecycle callbacks.
     */
    override fun onInit(status: Int) {
        // Without an engine the error comes from inside the TextToSpeech constructor, before tts
        // is assigned, so only a started engine gets the listener.
        if (status != TextToSpeech.SUCCESS) return
        // Every finished utterance makes the adapter reset its speaker state, on the main thread,
        // since onDone arrives on the engine's thread. Start and error are ignored.
        tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {}

            override fun onDone(utteranceId: String) {
                activity!!.runOnUiThread { adapter!!.resetSpeaker() }
            }

            override fun onError(utteranceId: String) {}
        })
    }

    /**
     * Clears the selection flag of every item.
     */
    private fun clearSelection() {
        items!!.filter { it.isSelected }.forEach { it.isSelected = false }
    }

    // ---------------------------------------------------
    // DELETE OPERATION
    // ---------------------------------------------------

    /**
     * Displays confirmation dialog before deleting selected items.
     */
    private fun confirmDelete() {
        DialogHelper.showDeleteDialog(
            activity,
            getString(R.string.delete_record),
            getString(R.string.delete_history_record),
            getString(R.string.delete),
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        adapter!!.deleteSelectedItems()
                        updateEmptyState()
                        deselectAll()
                        // This is zeroed only when deletion succeeds. The count is not touched on
                        // failure.
                        selectedCount = 0
                    } catch (e: Exception) {
                    }
                    // This runs whether or not the deletion threw, so the controls and selection
                    // are always reset after the dialog's action.
                    updateEmptyState()
                    deselectAll()
                }
            })
    }

    // ---------------------------------------------------
    // UI STATE HANDLING
    // ---------------------------------------------------

    /**
     * Toggles between select-all and unselect-all state.
     */
    private fun toggleSelectAll() {
        // selectAll and deselectAll already set the flag and icon. The assignments here repeat
        // them.
        if (allSelected) {
            deselectAll()
            selectAllButton!!.setImageResource(R.drawable.ic_un_select_all)
            allSelected = false
        } else {
            selectAll()
            selectAllButton!!.setImageResource(R.drawable.ic_select_all)
            allSelected = true
        }
    }

    /**
     * Selects all translation history items.
     */
    private fun selectAll() {
        // Before onCreateView binds the button, this does nothing, and the adapter is not notified
        // either.
        if (selectAllButton != null) {
            allSelected = true
            selectAllButton!!.setImageResource(R.drawable.ic_select_all)
            adapter!!.notifyUnselected()
        }
    }

    /**
     * Deselects all selected translation history items.
     */
    private fun deselectAll() {
        // Before onCreateView binds the button, this does nothing, and the adapter is not notified
        // either.
        if (selectAllButton != null) {
            allSelected = false
            selectAllButton!!.setImageResource(R.drawable.ic_un_select_all)
            adapter!!.notifySelected()
        }
    }

    /**
     * Shows selection controls (delete + select all).
     */
    private fun showSelectionControls() {
        deleteButton!!.visibility = View.VISIBLE
        selectAllButton!!.visibility = View.VISIBLE
    }

    /**
     * Updates the visibility of UI components based on
     * whether translation history exists.
     *
     * The delete button is hidden. If the list is empty the
     * select-all controls are hidden, otherwise they are shown.
     */
    private fun updateEmptyState() {
        // INVISIBLE keeps the delete button's space in the layout, while the select-all controls
        // below use GONE.
        deleteButton!!.visibility = View.INVISIBLE

        // Only the flag is reset here. The select-all icon is left as it was.
        allSelected = false

        // This reads the fragment's own list, which must stay the one the adapter shows for the
        // controls to match the rows.
        if (items!!.isEmpty()) {
            selectAllLabel!!.visibility = View.GONE
            selectAllButton!!.visibility = View.GONE
        } else {
            selectAllLabel!!.visibility = View.VISIBLE
            selectAllButton!!.visibility = View.VISIBLE
        }
    }

    // ---------------------------------------------------
    // TRANSLATION ACTION CALLBACKS
    // ---------------------------------------------------

    /**
     * Copies translated text to clipboard.
     */
    override fun onCopy(tblSpeakTranslate: TblSpeakTranslate) {
        val text = tblSpeakTranslate.translateToText
        AppUtils.copyToClipboard(
            activity,
            text,
            getString(R.string.text)
        )
        activity!!.showToast(getString(R.string.text_copy))
    }

    /**
     * Speaks translated text using Text-To-Speech engine.
     */
    override fun onSpeak(
        tblSpeakTranslate: TblSpeakTranslate,
        context: Context
    ) {
        val text = tblSpeakTranslate.translateToText

        // Locale.forLanguageTag exists only from API 21. Older versions build the locale from the
        // stored value as a language code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val locale = Locale.forLanguageTag(
                tblSpeakTranslate.destinationLang
            )
            tts!!.setLanguage(locale)
        } else {
            tts!!.setLanguage(Locale(tblSpeakTranslate.destinationLang))
        }

        // QUEUE_FLUSH drops any speech still queued. The params carry the utterance id, so the
        // progress listener receives onDone for this utterance.
        tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, utteranceParams)
    }

    /**
     * Reloads translation history with latest favourites state.
     */
    fun reloadFavourites() {

        if (adapter != null) {

            selectedCount = 0
            selectAllButton!!.setImageResource(R.drawable.ic_un_select_all)

            if (items!!.isNotEmpty()) {
                items!!.clear()
            }

            // The field now holds the list returned by the database, so the empty check and the
            // select-all count use it. The cast throws if that result is not an ArrayList.
            items = DatabaseForKeyboard.getAllFavouriteHistory() as ArrayList<TblSpeakTranslate>

            deselectAll()
            updateEmptyState()

            adapter!!.setExpandedPosition(-1)

            clearSelection()

            // This runs last, so the adapter gets the new list after every selection flag on it
            // has been cleared.
            adapter!!.replaceHistory(items!!)
        }
    }

    /**
     * Shares translated text using Android share sheet.
     */
    override fun onShare(tblSpeakTranslate: TblSpeakTranslate) {
        val text = tblSpeakTranslate.translateToText
        AppUtils.shareTextWithChooser(text, activity)
    }

    /**
     * Toggles the selection of an item and updates the selection controls.
     */
    override fun onSelectionToggled(
        tblSpeakTranslate: TblSpeakTranslate,
        position: Int
    ) {
        if (tblSpeakTranslate.isSelected) {
            tblSpeakTranslate.isSelected = false
            // The select-all flag and icon are reset on any deselect, because the list can no
            // longer be fully selected.
            selectedCount--
            allSelected = false
            selectAllButton!!.setImageResource(R.drawable.ic_un_select_all)

            // A count of zero or below is clamped back to zero, and only then is selection mode
            // left and the controls reset, so one unmatched deselect cannot leave the count
            // negative.
            if (selectedCount == 0 || selectedCount < 0) {
                selectedCount = 0
                adapter!!.setSelectionMode(false)
                adapter!!.notifySelected()
                updateEmptyState()
            }

        } else {
            adapter!!.setSelectionMode(true)

            tblSpeakTranslate.isSelected = true
            // Once every item has been picked one at a time, the count equals the list size and
            // the select-all state and icon are switched on.
            selectedCount++

            if (selectedCount == items!!.size) selectAll()

            showSelectionControls()
        }

        adapter!!.notifyItemChanged(position)
    }

    /**
     * Toggles favourite state and persists it to database.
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

        // The list is rebuilt after the change is stored, which also drops any selection in
        // progress.
        reloadFavourites()
    }

    /**
     * Removes translation history item and, when it was the only one,
     * updates empty state.
     */
    override fun onDelete(
        tblSpeakTranslate: TblSpeakTranslate,
        position: Int,
        itemCount: Int
    ) {
        adapter!!.deleteItem(position)

        // Only deleting the last row, from a list of one, refreshes the controls. Otherwise the
        // row is removed and the controls stay unchanged.
        if (itemCount == 1) {
            updateEmptyState()
        }
    }

    /**
     * Clears temporary cache.
     */
    fun clearCache() {
        if (cache != null) {
            // The cache may never have been created, so a null cache is skipped.
            cache!!.clear()
        }
    }

    /**
     * Clears cache and releases the Text-To-Speech engine when fragment view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
        tts?.shutdown()
    }
}
