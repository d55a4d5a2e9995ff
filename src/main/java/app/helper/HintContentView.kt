/*
 * Supplies the content view for one step of a HintCase walkthrough over a list of HintItem
 * entries. getView inflates the layout and keeps the context and HintCase, and onLayout needs
 * both, so it must run after getView. onLayout fills the title and text from hintItems[position],
 * hides Previous on the first step and Next on the last, and sends clicks on the three buttons to
 * the HintCaseListener. The listener does the navigation itself and receives the HintCase and, for
 * skip, the step position.
 */
package app.helper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import app.dictionary.model.HintItem
import app.ui.contract.HintCaseListener

import com.cyvelia.hindienglishkeyboard.R
import com.joanfuentes.hintcase.HintCase
import com.joanfuentes.hintcaseassets.hintcontentholders.HintContentHolder

class HintContentView(private var layoutId: Int, private val hintItems: List<HintItem>,
                      private val position: Int, private val listener: HintCaseListener): HintContentHolder() {

    private lateinit var view: View
    private lateinit var context: Context
    private var hintCase: HintCase? = null

    /**
     * A null context throws here; it is kept because onLayout needs it for the skip and finish
     * strings.
     */
    override fun getView(context: Context?, hintCase: HintCase?, parent: ViewGroup?): View? {
        view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        this.context = context!!
        this.hintCase = hintCase
        return view
    }

    override fun onLayout() {

        // Throws if position is outside hintItems; for example, three items allow positions 0 to
        // 2.
        val hintItem = hintItems[position]
        val tvPrevious: AppCompatTextView = view.findViewById(R.id.tvPrevious)
        val tvNext: AppCompatTextView = view.findViewById(R.id.tvNext)
        val tvSkip: AppCompatTextView = view.findViewById(R.id.tvSkip)
        val tvTitle: AppCompatTextView = view.findViewById(com.module.R.id.tvTitle)
        val tvContent: AppCompatTextView = view.findViewById(R.id.tvContent)

        tvTitle.setText(hintItem.getTitleRes())
        tvContent.setText(hintItem.getContentRes())

        if (position == 0) {
            tvPrevious.visibility = View.GONE
        } else {
            tvPrevious.visibility = View.VISIBLE
        }

        // The last hint has no "next" and offers "finish" instead of "skip"
        if (position == hintItems.lastIndex) {
            tvNext.visibility = View.GONE
            tvSkip.text = context.getString(R.string.hintcase_finish)
        } else {
            tvNext.visibility = View.VISIBLE
            tvSkip.text = context.getString(R.string.hintcase_skip)
        }

        // The listeners read the hintCase field when clicked, so a click before getView has stored
        // a HintCase throws.
        tvPrevious.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onPreviousClicked(hintCase!!)
            }
        })
        tvNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onNextClicked(hintCase!!)
            }
        })

        tvSkip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only skip passes the position, which is the last index when this button reads
                // finish.
                listener.onSkipClicked(hintCase!!, position)
            }
        })

        super.onLayout()
    }
}
