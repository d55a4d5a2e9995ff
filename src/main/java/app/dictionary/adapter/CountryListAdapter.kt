package app.dictionary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.widget.AppCompatTextView
import com.cyvelia.hindienglishkeyboard.R

/**
 * One row per language name for the language popups of the text translation screen. The row
 * position is the index into the names (and into the screen's language codes).
 */
class CountryListAdapter(
    private val context: Context,
    private val countryNames: List<String>
) : BaseAdapter() {

    override fun getCount() = countryNames.size

    override fun getItem(position: Int): Any = countryNames[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_country, parent, false)
        view.findViewById<AppCompatTextView>(R.id.tvCountryName)!!.text = countryNames[position]
        return view
    }
}
