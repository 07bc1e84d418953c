/*
 * Shows a list of HTManga in a RecyclerView, with a manga card for each non-null entry and a
 * loading row for a null one. updateMangas replaces the backing list and reports the changes found
 * by DiffUtil. onBindViewHolder fills each card and wires its row, more-button and favorite-box
 * events to the MangaClickListener. The RecyclerView reference is captured on attach, so
 * updateMangas with needUpdate true requires the adapter to be attached first.
 */
package obvelor.com.mangaauto.ui.main.library

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.base.MangaConstants
import obvelor.com.mangaauto.ui.main.home.diff.MangaDiffCallback
import obvelor.com.mangaauto.utils.view.paging.LoadingViewHolder

/**
 * displayMode is handed to MangaViewHolder.bind, where 1 or 3 shows the more button and 2 shows
 * the favorite checkbox.
 */
class MangaAdapter(private val displayMode: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	//region Properties
	lateinit var mRecyclerView: RecyclerView
	/**
	 * Backing list for the count, the view types and every click handler, all of which index into
	 * it by position.
	 */
	val listManga : MutableList<HTManga> = mutableListOf()
	/**
	 * Set only through setMangaClickListener. While it is null, all row events are dropped.
	 */
	var listener: MangaClickListener? = null
		private set

	//endregion
	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		// Until this runs, reading mRecyclerView throws UninitializedPropertyAccessException.
		this.mRecyclerView = recyclerView
	}

	//region Methods
	fun updateMangas(mangas: MutableList<HTManga>, needUpdate:Boolean) {
		// An empty input skips the diff and does a full clear and refresh.
		if (mangas.isEmpty()) { //clear all
			listManga.clear()
			notifyDataSetChanged()
			return
		}
		// MangaDiffCallback receives the live listManga object. The diff must therefore be
		// computed before the clear below empties it, or every new item would look like an
		// insertion.
		val diffResult = DiffUtil.calculateDiff(MangaDiffCallback(listManga, mangas))
		listManga.clear()
		listManga.addAll(mangas)
		// Forwards each inserted, removed, moved or changed range from the diff to the matching
		// notify call.
		diffResult.dispatchUpdatesTo(object : ListUpdateCallback {
			override fun onInserted(position: Int, count: Int) {
				notifyItemRangeInserted(position, count)
			}

			override fun onRemoved(position: Int, count: Int) {
				notifyItemRangeRemoved(position, count)
			}

			override fun onMoved(fromPosition: Int, toPosition: Int) {
				notifyItemMoved(fromPosition, toPosition)
			}

			override fun onChanged(position: Int, count: Int, payload: Any?) {
				notifyItemRangeChanged(position, count, payload)
			}

		})
		notifyDataSetChanged()
		if (needUpdate) {
			// Jumps back to the first row so the refreshed list is seen from its top.
			mRecyclerView.scrollToPosition(0)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when(viewType) {
			// sortTypeOne inflates a manga card and sortTypeTwo a loading row. Any other type
			// falls back to the card.
			MangaConstants.sortTypeOne -> {
				val view = LayoutInflater.from(parent.context).inflate(R.layout.item_library_manga, parent, false)
			    MangaViewHolder(view)
			}
			MangaConstants.sortTypeTwo -> {
				val viewLoading = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
				LoadingViewHolder(viewLoading)
			}
			else -> {
				val view = LayoutInflater.from(parent.context).inflate(R.layout.item_library_manga, parent, false)
				MangaViewHolder(view)
			}
		}
	}

	override fun getItemCount(): Int {
		return listManga.size
	}

	override fun getItemViewType(position: Int): Int {
		// A null entry selects the loading row and anything else the card. onBindViewHolder relies
		// on this to skip binding loading rows.
		return if (listManga[position] != null) MangaConstants.sortTypeOne else MangaConstants.sortTypeTwo
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (getItemViewType(position) == MangaConstants.sortTypeOne) { //content
			val topMangaViewHolder = holder as MangaViewHolder
			topMangaViewHolder.bind(listManga[position], displayMode)
			// Handlers are reassigned on every bind, replacing those left from the recycled row's
			// previous item.
			topMangaViewHolder.itemView.setOnClickListener { listener?.onMangaClick(listManga[position] ) }
			topMangaViewHolder.itemView.findViewById<ImageView>(R.id.btn_more).setOnClickListener { listener?.onMangaClickWithView(listManga[position], it) }
			// Only unchecking reports, and it calls onMangaClickWithView with a null view. bind
			// sets the box to checked before this listener is replaced, so an old listener firing
			// then does nothing.
			topMangaViewHolder.itemView.findViewById<CheckBox>(R.id.cb_favorite).setOnCheckedChangeListener { _, isChecked ->
				if (!isChecked) {
					listener?.onMangaClickWithView(listManga[position], null)
				}
			}
		} else { //loading
			//do nothing
		}

	}
	//endregion


	//region Setter
	fun setMangaClickListener(listener: MangaClickListener) {
		this.listener = listener
	}
	//endregion


	companion object {
	}

}
