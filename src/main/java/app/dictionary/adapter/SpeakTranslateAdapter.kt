/*
 * Shows saved speak-and-translate entries as expandable cards and sends speak, copy, share and
 * favourite taps on each card to a TranslateActionListener. onBindViewHolder fills each card's
 * texts and wires its buttons. Tapping the card or its arrow calls updateBottomView, which keeps
 * the card's bottom panel and arrow in fields so that opening a new panel closes the last one. The
 * speaker that was tapped last is also kept in a field, so that stopAnimation can stop its looping
 * animation.
 */
package app.dictionary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.ViewIds
import app.ui.contract.TranslateActionListener
import com.airbnb.lottie.LottieAnimationView
import com.cyvelia.hindienglishkeyboard.R
import com.cyvelia.hindienglishkeyboard.datalayers.database.TblSpeakTranslate
import java.util.ArrayList
import java.util.Locale

class SpeakTranslateAdapter(
    private val items: ArrayList<TblSpeakTranslate>,
    private val context: Context,
    private val controlsListener: TranslateActionListener
) :
    RecyclerView.Adapter<SpeakTranslateAdapter.SpeakViewHolder>() {

    /**
     * Position of the card whose panel updateBottomView last opened, or -1 when none is open;
     * onBindViewHolder never reads it.
     */
    private var expandedPosition = -1
    /**
     * Arrow and bottom panel of the card updateBottomView last handled; updateBottomView resets
     * them before it handles the next card.
     */
    private var arrowView: AppCompatImageView? = null
    private var bottomView: ConstraintLayout? = null
    /**
     * Speaker animation of the card tapped last; it stays null until a speaker is tapped, so
     * stopAnimation does nothing before then.
     */
    private var speakerView: LottieAnimationView? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * First collapses the remembered card, then remembers this card and toggles it: if
     * expandedPosition is 2 and card 5 is tapped, card 2 closes and card 5 opens with its arrow at
     * 180, and tapping card 5 again closes it and sets expandedPosition back to -1.
     */
    private fun updateBottomView(holder: SpeakViewHolder, position: Int) {
        bottomView?.visibility = View.GONE
        arrowView?.rotation = 360f
        arrowView = holder.itemView.findViewById(ViewIds.ivArrow)
        bottomView = holder.itemView.findViewById(ViewIds.clBottomView)
        if (expandedPosition != position) {
            expandedPosition = position
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivArrow).rotation = 180f
            holder.itemView.findViewById<ConstraintLayout>(ViewIds.clBottomView).visibility =
                View.VISIBLE
        } else {

            // When this card is the remembered one, the reset above already set its arrow, so
            // these lines set the same closed state again.
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivArrow).rotation = 360f
            arrowView?.rotation = 360f
            expandedPosition = -1
            holder.itemView.findViewById<ConstraintLayout>(ViewIds.clBottomView).visibility =
                View.GONE
        }
    }

    inner class SpeakViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeakViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.item_speak_to_translate, parent, false)
        return SpeakViewHolder(view)
    }

    /**
     * Every listener captures the position from bind time and reads items at that index when
     * tapped.
     */
    override fun onBindViewHolder(holder: SpeakViewHolder, position: Int) {

        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvLanguageTranslateTo).text =
            items[position].translateFromText
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvLanguageTranslateFrom).text =
            items[position].translateToText
        // Only the part before the first separator from R.string.dash is shown, capitalised; the
        // source language goes into tvLanguageTo and the destination language into tvLanguageFrom.
        val languageTo = items[position].sourceLang.split(context.getString(R.string.dash))
        val languageFrom = items[position].destinationLang.split(context.getString(R.string.dash))
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvLanguageTo).text =
            capitalizeFirst(languageTo[0])
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvLanguageFrom).text =
            capitalizeFirst(languageFrom[0])
        // When the view is bound, the panel shows or hides from the item's isSelected flag,
        // whatever updateBottomView did to this view before.
        applySelection(items[position], holder)
        holder.itemView.findViewById<CardView>(ViewIds.cvGreen).setOnClickListener {
            updateBottomView(holder, position)
        }

        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivArrow).setOnClickListener {
            updateBottomView(holder, position)
        }

        holder.itemView.findViewById<LottieAnimationView>(ViewIds.lottieSpeaker).setOnClickListener {
            // The view is kept so that stopAnimation can end the loop; once another speaker is
            // tapped, the earlier one can no longer be stopped through this adapter.
            speakerView =  holder.itemView.findViewById(ViewIds.lottieSpeaker)
            speakerView!!.playAnimation()
            speakerView!!.loop(true)
            controlsListener.onSpeak(items[position], context)
        }

        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivCopy).setOnClickListener {
            controlsListener.onCopy(items[position])
        }

        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivShare).setOnClickListener {
            controlsListener.onShare(items[position])
        }

        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivFavourite).setOnClickListener {
            controlsListener.onFavouriteToggled(items[position])
            // isFavourite is read after the listener call, so the icon shows whatever value the
            // listener left on the item.
            if (items[position].isFavourite) {
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivFavourite)
                    .setImageResource(R.drawable.ic_favourite)
            } else {
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivFavourite)
                    .setImageResource(R.drawable.ic_unfavorite)
            }
        }
    }

    private fun applySelection(translate: TblSpeakTranslate, holder: SpeakViewHolder) {
        if (translate.isSelected) {
            holder.itemView.findViewById<ConstraintLayout>(ViewIds.clBottomView).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<ConstraintLayout>(ViewIds.clBottomView).visibility =
                View.GONE
        }
    }

     /**
      * Does nothing until a speaker has been clicked: the translation spoken on arrival has none.
      */
     fun stopAnimation() {
         // Turning off looping before the cancel means the stop also holds once the animation has
         // ended.
         speakerView?.loop(false)
         speakerView?.cancelAnimation()
    }

    /**
     * Only the first character is uppercased with English rules and the rest stays as it was, so
     * "hindi" becomes "Hindi".
     */
    private fun capitalizeFirst(text: String): String {
        val first = text.substring(0, 1)
        val rest = text.substring(1, text.length)
        return first.uppercase(Locale.ENGLISH) + rest
    }

}
