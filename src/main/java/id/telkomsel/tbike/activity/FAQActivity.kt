/*
 * Shows a screen of seven FAQ entries that the user can open and close one at a time. Before the
 * base activity's creation runs, it reads the saved locale from SessionHandler and makes it the
 * default language. It then inflates the layout and wires a back icon and seven header rows. Each
 * header's click handler flips its description between GONE and VISIBLE and swaps the arrow icon
 * to match. Whether an entry is open is held only in the views' own visibility, with no fields or
 * saved state behind it.
 */
package id.telkomsel.tbike.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import id.telkomsel.tbike.R
import id.telkomsel.tbike.app.SessionHandler

class FAQActivity : LocalizationActivity() {

    /**
     * Created first in onCreate so the stored locale can be read from it; as a lateinit property,
     * any access before that assignment throws.
     */
    private lateinit var session: SessionHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        session = SessionHandler(this)
        // The stored locale is passed before super.onCreate, so the language choice is in place
        // before the base activity creates or inflates anything.
        setDefaultLanguage(session.locale)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        // The title comes from a string resource, so it follows the language chosen above.
        setTitle(R.string.title_activity_faq)

        // back
        findViewById<ImageView>(R.id.icon_back).setOnClickListener {
            // Closing this activity returns to whichever screen sits below it on the back stack.
            finish()
        }

        // ################## FAQ 1
        findViewById<LinearLayout>(R.id.collapse_1).setOnClickListener {
            // The description's visibility is the only record of open or closed. Only GONE counts
            // as closed, so a description left INVISIBLE in the layout would be hidden on the
            // first tap rather than shown.
            if (findViewById<TextView>(R.id.desc_1).visibility == View.GONE) {
                findViewById<TextView>(R.id.desc_1).visibility = View.VISIBLE
                // The up arrow marks an open entry and the down arrow a closed one. The icon is
                // set in the same branch as the visibility, so the two stay in step.
                findViewById<ImageView>(R.id.icon_1).setImageResource(R.drawable.ic_keyboard_arrow_up_black)
            } else {
                findViewById<TextView>(R.id.desc_1).visibility = View.GONE
                findViewById<ImageView>(R.id.icon_1).setImageResource(R.drawable.ic_keyboard_arrow_down_black)
            }
        }

        // ################## FAQ 2
        findViewById<LinearLayout>(R.id.collapse_2).setOnClickListener {
            // Entries 2 to 7 repeat the same toggle. Each header, description and icon must share
            // one number: collapse_2 drives desc_2 and icon_2.
            if (findViewById<TextView>(R.id.desc_2).visibility == View.GONE) {
                findViewById<TextView>(R.id.desc_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icon_2).setImageResource(R.drawable.ic_keyboard_arrow_up_black)
            } else {
                findViewById<TextView>(R.id.desc_2).visibility = View.GONE
                findViewById<ImageView>(R.id.icon_2).setImageResource(R.drawable.ic_keyboard_arrow_down_black)
            }
        }

        // ################## FAQ 3
        findViewById<LinearLayout>(R.id.collapse_3).setOnClickListener {
            if (findViewById<TextView>(R.id.desc_3).visibility == View.GONE) {
                findViewById<TextView>(R.id.desc_3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icon_3).setImageResource(R.drawable.ic_keyboard_arrow_up_black)
            } else {
                findViewById<TextView>(R.id.desc_3).visibility = View.GONE
                findViewById<ImageView>(R.id.icon_3).setImageResource(R.drawable.ic_keyboard_arrow_down_black)
            }
        }

        // ################## FAQ 4
        findViewById<LinearLayout>(R.id.collapse_4).setOnClickListener {
            if (findViewById<TextView>(R.id.desc_4).visibility == View.GONE) {
                findViewById<TextView>(R.id.desc_4).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icon_4).setImageResource(R.drawable.ic_keyboard_arrow_up_black)
            } else {
                findViewById<TextView>(R.id.desc_4).visibility = View.GONE
                findViewById<ImageView>(R.id.icon_4).setImageResource(R.drawable.ic_keyboard_arrow_down_black)
            }
        }

        // ################## FAQ 5
        findViewById<LinearLayout>(R.id.collapse_5).setOnClickListener {
            if (findViewById<TextView>(R.id.desc_5).visibility == View.GONE) {
                findViewById<TextView>(R.id.desc_5).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icon_5).setImageResource(R.drawable.ic_keyboard_arrow_up_black)
            } else {
                findViewById<TextView>(R.id.desc_5).visibility = View.GONE
                findViewById<ImageView>(R.id.icon_5).setImageResource(R.drawable.ic_keyboard_arrow_down_black)
            }
        }

        // ################## FAQ 6
        findViewById<LinearLayout>(R.id.collapse_6).setOnClickListener {
            if (findViewById<TextView>(R.id.desc_6).visibility == View.GONE) {
                findViewById<TextView>(R.id.desc_6).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icon_6).setImageResource(R.drawable.ic_keyboard_arrow_up_black)
            } else {
                findViewById<TextView>(R.id.desc_6).visibility = View.GONE
                findViewById<ImageView>(R.id.icon_6).setImageResource(R.drawable.ic_keyboard_arrow_down_black)
            }
        }

        // ################## FAQ 7
        findViewById<LinearLayout>(R.id.collapse_7).setOnClickListener {
            // This is the last entry. Each block looks up its ids only when the listener is
            // attached or clicked, so an id missing from the layout fails at that point rather
            // than at inflation.
            if (findViewById<TextView>(R.id.desc_7).visibility == View.GONE) {
                findViewById<TextView>(R.id.desc_7).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icon_7).setImageResource(R.drawable.ic_keyboard_arrow_up_black)
            } else {
                findViewById<TextView>(R.id.desc_7).visibility = View.GONE
                findViewById<ImageView>(R.id.icon_7).setImageResource(R.drawable.ic_keyboard_arrow_down_black)
            }
        }
    }
}
