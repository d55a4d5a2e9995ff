/*
 * Binds a list of speak-and-translate history entries to RecyclerView rows. Each row can be
 * expanded to show its action panel or, in selection mode, toggled for bulk actions. Taps, long
 * presses and the row buttons are forwarded to a TranslateActionListener with the entry and its
 * position. Expansion is tracked locally through expandedPosition and references to the expanded
 * row's views. onBindViewHolder redraws each row from expandedPosition and the entry's flags,
 * while updateExpansion, deleteItem and replaceHistory collapse the tracked views directly.
 * Deleting removes an entry from the database and from the list before notifying.
 */
package app.dictionary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import app.ui.ViewIds
import com.cyvelia.hindienglishkeyboard.R
import com.cyvelia.hindienglishkeyboard.datalayers.database.DatabaseForKeyboard
import com.cyvelia.hindienglishkeyboard.datalayers.database.TblSpeakTranslate
import app.ui.contract.BottomReachedListener
import app.ui.contract.TranslateActionListener

/**
 * lstHistory is kept by reference, so removals made here also change the caller's ArrayList.
 * refreshFavourite decides whether the star icon is redrawn right after a favourite tap.
 */
class HistoryAdapter(
    lstHistory: ArrayList<TblSpeakTranslate>,
    private val context: Context,
    controlsAdapterListener: TranslateActionListener,
    private val refreshFavourite: Boolean,
    onBottomReachedListener: BottomReachedListener
) :
    RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val listener = controlsAdapterListener
    /**
     * Holds the last tapped speaker animation so resetSpeaker can stop it; it stays null until
     * some speaker is tapped.
     */
    private var speakerView: LottieAnimationView? = null
    /**
     * -1 means no row is expanded; otherwise it is the adapter position whose bottom panel is
     * shown.
     */
    private var expandedPosition = -1
    private var history = lstHistory
    /**
     * While true, row and arrow taps toggle selection instead of expanding, and arrows are hidden
     * on bind.
     */
    private var selectionMode = false
    /**
     * These hold views of the last row passed to updateExpansion, or of the holder the expanded
     * row was last bound to, so the next expansion or a delete can collapse it. They stay null
     * until a row is first expanded.
     */
    private var arrowView: AppCompatImageView? = null
    private var bottomView: ConstraintLayout? = null
    private var whiteBgView: ConstraintLayout? = null

    /**
     * Collapses the tracked row without touching expandedPosition; 360 degrees leaves the arrow in
     * its resting orientation, the same as 0.
     */
    private fun hideViews() {
        bottomView?.visibility = View.GONE
        whiteBgView?.visibility = View.GONE
        arrowView?.rotation = 360F
    }

    /**
     * Stops the looping started by the speaker click handler; call it only after a speaker has
     * been tapped, since both lines dereference speakerView with !!.
     */
    fun resetSpeaker() {
        speakerView!!.loop(false)
        speakerView!!.cancelAnimation()
    }

    override fun getItemCount(): Int {
        return history.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return HistoryViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
        )
    }

    // Collapses the previously expanded row, then expands the row at position or collapses it if it was the expanded one.
    private fun updateExpansion(holder: HistoryViewHolder, position: Int) {
        // Collapse first so that at most one row shows its panel; e.g. with row 2 open, tapping
        // row 5 hides row 2's views, then takes row 5's views as the tracked ones.
        hideViews()
        arrowView = holder.itemView.findViewById(ViewIds.ivArrowBlack)
        bottomView = holder.itemView.findViewById(ViewIds.clBottomHistoryView)
        whiteBgView = holder.itemView.findViewById(ViewIds.clWhiteBg)

        if (expandedPosition != position) {
            expandedPosition = position
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivArrowBlack).rotation = 180F
            holder.itemView.findViewById<ConstraintLayout>(ViewIds.clBottomHistoryView).visibility = View.VISIBLE
            holder.itemView.findViewById<ConstraintLayout>(ViewIds.clWhiteBg).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivArrowBlack).rotation = 360F
            arrowView?.rotation = 360F
            // Tapping the open row again resets to -1, so the next tap on any row expands it.
            expandedPosition = -1
            holder.itemView.findViewById<ConstraintLayout>(ViewIds.clBottomHistoryView).visibility = View.GONE
            holder.itemView.findViewById<ConstraintLayout>(ViewIds.clWhiteBg).visibility = View.GONE
        }
    }

    /**
     * Only stores the value; rows reflect it at their next bind, so visible rows change only after
     * a notify call.
     */
    fun setExpandedPosition(expandedPosition: Int) {
        this.expandedPosition = expandedPosition
    }

    fun isSelectionMode(): Boolean {
        return selectionMode
    }

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
    }

    fun notifySelected() {
        // Reports each selected entry with its index, then leaves selection mode; this adapter
        // does not clear isSelected itself.
        for (i in 0 until history.size) if (history[i].isSelected) listener.onSelectionToggled(history[i], i)
        selectionMode = false
    }

    fun notifyUnselected() {
        // Reports every unselected entry with its index; selection mode is left unchanged here.
        for (i in history.indices) if (!history[i].isSelected) listener.onSelectionToggled(history[i], i)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvLanguageTranslateTo).text =
            history[position].translateFromText
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvLanguageTranslateFrom).text =
            history[position].translateToText

        if (history[position].isFavourite) holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivFavourite)
            .setImageResource(R.drawable.ic_favourite) else holder.itemView.findViewById<AppCompatImageView>(
            ViewIds.ivFavourite
        ).setImageResource(R.drawable.ic_unfavorite)

        // In selection mode the arrow is hidden so the row acts only as a selection target;
        // clSelect uses INVISIBLE, which keeps its space in the layout.
        if (selectionMode) holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivArrowBlack).visibility =
            View.GONE else holder.itemView.findViewById<AppCompatImageView>(
            ViewIds.ivArrowBlack
        ).visibility = View.VISIBLE
        if (history[position].isSelected) holder.itemView.findViewById<ConstraintLayout>(ViewIds.clSelect).visibility =
            View.VISIBLE else holder.itemView.findViewById<ConstraintLayout>(
            ViewIds.clSelect
        ).visibility = View.INVISIBLE

        // A recycled holder may still show another entry's expansion, so every bind follows
        // expandedPosition, and the expanded entry's views become the tracked ones.
        val expanded = expandedPosition == position
        if (expanded) {
            arrowView = holder.itemView.findViewById(ViewIds.ivArrowBlack)
            bottomView = holder.itemView.findViewById(ViewIds.clBottomHistoryView)
            whiteBgView = holder.itemView.findViewById(ViewIds.clWhiteBg)
        }
        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivArrowBlack).rotation = if (expanded) 180F else 360F
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.clBottomHistoryView).visibility =
            if (expanded) View.VISIBLE else View.GONE
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.clWhiteBg).visibility = if (expanded) View.VISIBLE else View.GONE

        // Handlers capture position from this bind and read history at click time.
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.clHistory).setOnClickListener {
            if (isSelectionMode()) {
                listener.onSelectionToggled(history[position], position)
            } else updateExpansion(holder, position)
        }
        // A long press enters selection mode and selects this row in the same gesture; returning
        // true consumes the event so no click follows.
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.clHistory).setOnLongClickListener {
            if (!isSelectionMode()) setSelectionMode(true)
            listener.onSelectionToggled(history[position], position)
            true
        }
        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivArrowBlack).setOnClickListener {
            if (isSelectionMode()) {
                listener.onSelectionToggled(
                    history[position],
                    position
                )
            } else updateExpansion(holder, position)
        }
        // The animation loops until resetSpeaker is called; only the last tapped speaker is
        // tracked.
        holder.itemView.findViewById<LottieAnimationView>(ViewIds.lottieSpeaker).setOnClickListener {
            speakerView = holder.itemView.findViewById(ViewIds.lottieSpeaker)
            speakerView!!.playAnimation()
            speakerView!!.loop(true)
            listener.onSpeak(history[position], context)
        }
        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivCopy)
            .setOnClickListener { listener.onCopy(history[position]) }
        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivShare)
            .setOnClickListener { listener.onShare(history[position]) }
        // The size passed is taken before any removal, so it still counts this entry.
        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivDelete)
            .setOnClickListener { listener.onDelete(history[position], position, history.size) }
        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivFavourite).setOnClickListener {
            listener.onFavouriteToggled(history[position])

            // Re-reads isFavourite after the listener has run, so the icon follows any change the
            // listener made to the entry.
            if (refreshFavourite) {
                if (history[position].isFavourite) holder.itemView.findViewById<AppCompatImageView>(
                    ViewIds.ivFavourite
                ).setImageResource(R.drawable.ic_favourite) else holder.itemView.findViewById<AppCompatImageView>(
                    ViewIds.ivFavourite
                ).setImageResource(R.drawable.ic_unfavorite)
            }
        }
    }

    fun deleteSelectedItems() {
        var i = 0
        // After a removal, the next entry shifts into index i, so i is stepped back to recheck it.
        // E.g. with selected entries at 0 and 1: delete 0, i goes to -1 then 0, and the former
        // entry 1 is deleted next.
        while (history.size > i) {
            if (history[i].isSelected) {
                deleteItem(i)
                --i
            }
            i++
        }
        selectionMode = false
        // Rebinds all rows now that selection mode is off, so arrows show again.
        notifyDataSetChanged()
    }

    fun deleteItem(position: Int) {
        val data = history[position]
        // The database row is deleted before the in-memory entry, both by the same object.
        DatabaseForKeyboard.deleteHistory(data)
        history.removeAt(position)
        notifyItemRemoved(position)
        notifyDataSetChanged()
        // Any tracked row is collapsed and expandedPosition cleared, since positions after the
        // removed one have shifted.
        if (arrowView != null) {
            expandedPosition = -1
            arrowView!!.rotation = 360F
            bottomView!!.visibility = View.GONE
            whiteBgView!!.visibility = View.GONE
        }
    }

    fun replaceHistory(lstHistory: ArrayList<TblSpeakTranslate>) {
        // Collapses the tracked views before the swap; expandedPosition is kept, so the row at
        // that index in the new list binds expanded.
        hideViews()
        this.history = lstHistory
        notifyDataSetChanged()
    }
}
