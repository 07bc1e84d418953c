/*
 * A RelativeLayout that inflates manga_properties_view into itself and shows one label and content
 * pair through setContent. It offers only the Context constructor, which covers creation from
 * code.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import kotlinx.android.synthetic.main.manga_properties_view.view.*
import obvelor.com.mangaauto.R

class MangaPropertiesView : RelativeLayout {
    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val layoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot true makes the inflated views children of this view, which lets setContent
        // reach tv_label and tv_content.
        layoutInflater.inflate(R.layout.manga_properties_view, this, true)
    }

    fun setContent(label: String, content: String) {
        tv_label.text = label
        tv_content.text = content
    }

}
