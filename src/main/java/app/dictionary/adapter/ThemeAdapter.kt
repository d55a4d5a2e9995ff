/*
 * Shows a horizontal set of keyboard background themes, each drawn from a drawable id in
 * ThemeData.themes, with a check mark on the theme at selectedIndex. The first theme tints its
 * round, space and check icons black and every other theme tints them white. A tap only reports
 * the position to the LayoutShowListener. The check mark moves only when setSelectedIndex is
 * called, because that redraws every row.
 */
package app.dictionary.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.helper.ThemeData
import app.ui.ViewIds
import app.ui.contract.LayoutShowListener
import com.module.R

class ThemeAdapter(
    private val backgroundThemes: ThemeData,
    private val context: Context,
    private val themeClickListener: LayoutShowListener,
    private var selectedIndex: Int
) : RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>() {
    override fun getItemCount(): Int {
        return backgroundThemes.themes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(com.cyvelia.hindienglishkeyboard.R.layout.item_theme, parent, false)
        return ThemeViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {

        // The check uses INVISIBLE instead of GONE, so it keeps its space and the card layout
        // stays the same whether or not a theme is selected.
        if (selectedIndex == position) {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivSelect).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivSelect).visibility =
                View.INVISIBLE
        }

        // Position 0 gets black tints and every other position gets white, so the tint depends
        // only on list order and not on the drawable; MULTIPLY blends the colour with the icon's
        // own pixels.
        if (position == 0) {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivRound)
                .setColorFilter(
                    ContextCompat.getColor(context, R.color.black),
                    PorterDuff.Mode.MULTIPLY
                )
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivSpace)
                .setColorFilter(
                    ContextCompat.getColor(context, R.color.black),
                    PorterDuff.Mode.MULTIPLY
                )
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivSelect)
                .setColorFilter(
                    ContextCompat.getColor(context, R.color.black),
                    PorterDuff.Mode.MULTIPLY
                )
        } else {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivRound)
                .setColorFilter(
                    ContextCompat.getColor(context, R.color.white),
                    PorterDuff.Mode.MULTIPLY
                )
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivSpace)
                .setColorFilter(
                    ContextCompat.getColor(context, R.color.white),
                    PorterDuff.Mode.MULTIPLY
                )
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivSelect)
                .setColorFilter(
                    ContextCompat.getColor(context, R.color.white),
                    PorterDuff.Mode.MULTIPLY
                )
        }

        // themes[position] is used as a drawable resource id and becomes the card's background.
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.clBackgroundTheme).background =
            ResourcesCompat.getDrawable(
                context.resources,
                backgroundThemes.themes[position], null
            )

        holder.itemView.findViewById<ConstraintLayout>(ViewIds.clBackgroundTheme)
            .setOnClickListener {
                // Both the index and the context go to the listener; selectedIndex is left as it
                // was here.
                themeClickListener.onThemeSelected(position, context)
            }

    }

    inner class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * notifyDataSetChanged rebinds every row, so the old check is hidden and the new one shown; an
     * index outside the list shows no check.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }
}
