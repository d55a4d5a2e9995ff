/*
 * Shows a list of WordDetail entries as RecyclerView rows, each with part of speech, definition,
 * example and synonyms, and hides any of those fields whose value is null. A tap on a row's
 * speaker stops the speaker the adapter last started, then loops this row's own animation. It also
 * hands the row's joined text to the WordSpeakListener. That one active LottieAnimationView lives
 * in a field, so stopAnimation can halt it from outside the adapter. setItems replaces the list
 * and redraws every row.
 */
package app.dictionary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ViewIds
import app.dictionary.model.WordDetail
import app.module.core.helper.LogUtils.Logger
import app.ui.contract.WordSpeakListener
import com.airbnb.lottie.LottieAnimationView
import com.cyvelia.hindienglishkeyboard.R

class DictionaryAdapter(
    lstDictionary: ArrayList<WordDetail>,
    private val context: Context,
    private val dictionarySpeak: WordSpeakListener
) : RecyclerView.Adapter<DictionaryAdapter.DictionaryViewHolder>() {

    /**
     * Holds the reference passed in, not a copy; setItems swaps in a new reference.
     */
    private var items = lstDictionary
    /**
     * The speaker that was tapped most recently, or null until the first tap.
     */
    private var animationView: LottieAnimationView? = null

    inner class DictionaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = items.size

    /**
     * Does nothing before any tap. The field is not cleared afterwards, so later calls cancel the
     * same view again.
     */
    fun stopAnimation() {
        if (animationView != null) {
            animationView!!.loop(false)
            animationView!!.cancelAnimation()
            Logger.log("VoiceDictionary", " stop animation on adapter")
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DictionaryViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_dictionary, parent, false)
        return DictionaryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DictionaryViewHolder, position: Int) {

        // Visibility is set in both branches because holders are recycled. A view hidden for an
        // entry with no example must be shown again when the holder is rebound to an entry that
        // has one.
        if (items[position].getPartOfSpeech() != null) {
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvPartOfSpeech).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvPartOfSpeech).visibility =
                View.GONE
        }

        if (items[position].getDefinition() != null) {
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvDefinition).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvDefinition).visibility =
                View.GONE
        }

        if (items[position].getExample() != null) {
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvExample).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvExample).visibility =
                View.GONE
        }

        if (items[position].getSynonyms() != null) {
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvSynonyms).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvSynonyms).visibility =
                View.GONE
        }

        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvPartOfSpeech).text =
            items[position].getPartOfSpeech()
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvDefinition).text =
            items[position].getDefinition()
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvExample).text =
            items[position].getExample()
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvSynonyms).text =
            items[position].getSynonyms()

        // Null parts become empty strings and are joined with no separator, so definition "a
        // fruit", a null example and synonyms "apple" give "a fruitapple". Part of speech is never
        // spoken.
        val textToSpeak = (items[position].getDefinition() ?: "") +
                (items[position].getExample() ?: "") + (items[position].getSynonyms() ?: "")

        // Stops the previously playing speaker, animates this one and speaks the entry
        holder.itemView.findViewById<LottieAnimationView>(ViewIds.lottieSpeaker).setOnClickListener {
            // Stopping first keeps at most one speaker animating. Tapping the same row again
            // cancels its animation and restarts it.
            stopAnimation()
            animationView = holder.itemView.findViewById(ViewIds.lottieSpeaker)
            animationView!!.playAnimation()
            animationView!!.loop(true)
            dictionarySpeak.onSpeakWord(textToSpeak, context)
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row because no per-item change is reported.
     */
    fun setItems(lstDictionaryNew: ArrayList<WordDetail>) {
        items = lstDictionaryNew
        notifyDataSetChanged()
    }
}
