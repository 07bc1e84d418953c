/*
 * Each of the three property setters rebuilds the background and text color at once, so any change
 * is drawn immediately, and init does the same so a new view starts out unchecked in gray. The
 * background is a fresh rounded GradientDrawable each time, never a mutated shared one.
 */
package obvelor.com.mangaauto.utils.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A checkable filter chip: filled with color and drawn in selectedTextColor when checked,
 * outlined in color otherwise.
 */
class EventFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    var selectedTextColor: Int = Color.WHITE
        set(value) {
            field = value
            refreshState()
        }

    var color: Int = Color.GRAY
        set(value) {
            field = value
            refreshState()
        }

    var isChecked: Boolean = false
        set(value) {
            field = value
            refreshState()
        }

    init {
        refreshState()
    }

    /**
     * Sets the checked state, which redraws through the setter, then runs onDone synchronously on
     * the caller's thread.
     */
    fun changeChecked(checked: Boolean, onDone: () -> Unit) {
        isChecked = checked
        onDone()
    }

    private fun refreshState() {
        val density = resources.displayMetrics.density
        val shape = GradientDrawable()
        shape.cornerRadius = 16 * density
        // The stroke is one density unit, truncated to whole pixels but never below 1: density
        // 2.75 gives 2 px and 0.75 gives 1 px.
        shape.setStroke(density.toInt().coerceAtLeast(1), color)
        shape.setColor(if (isChecked) color else Color.TRANSPARENT)
        background = shape
        setTextColor(if (isChecked) selectedTextColor else color)
    }
}
