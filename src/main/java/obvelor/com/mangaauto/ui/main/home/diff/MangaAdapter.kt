/*
 * Shows a list of manga rows in which a null entry stands for a loading row. The list is replaced
 * through updateMangas, extended through appendMangas, and a single trailing null is toggled by
 * addLoadingFooter and removeLoadingFooter. getItemViewType picks the row type from whether the
 * entry is null, onCreateViewHolder inflates the matching layout, and onBindViewHolder binds only
 * manga rows, sending their clicks to the listener.
 */
package obvelor.com.mangaauto.ui.main.home.diff

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.base.MangaConstants
import obvelor.com.mangaauto.ui.main.home.MangaClickListener
import obvelor.com.mangaauto.utils.view.paging.LoadingViewHolder

internal class MangaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Each null entry is shown as a loading row, and the list is public, so callers can read it
	 * directly.
	 */
	val listManga = mutableListOf<HTManga?>()
	var listener : MangaClickListener? = null
		private set

	override fun onAttachedToRecyclerView(recyclerView : RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
	}

	fun setOnMangaClickListener(listener : MangaClickListener) {
		this.listener = listener
	}

	/**
	 * An empty input clears the list and redraws everything; otherwise DiffUtil works out the
	 * changes from the old and new lists through MangaDiffCallback, and then the contents are
	 * replaced.
	 */
	fun updateMangas(mangas : List<HTManga?>) {
		if (mangas.isEmpty()) {
			listManga.clear()
			notifyDataSetChanged()
		} else {
			val diffResult = DiffUtil.calculateDiff(MangaDiffCallback(listManga, mangas))
			diffResult.dispatchUpdatesTo(this)
			listManga.clear()
			listManga.addAll(mangas)
		}
	}

	fun appendMangas(mangas : List<HTManga?>) {
		// The insert starts at the old size: with 10 rows, appending 3 calls
		// notifyItemRangeInserted(10, 3).
		val start = listManga.size
		listManga.addAll(mangas)
		notifyItemRangeInserted(start, mangas.size)
	}

	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder {
		if (viewType == MangaConstants.ViewTypes.getMangaViewType()) {
			val view = LayoutInflater.from(parent.context).inflate(R.layout.item_manga_linear, parent, false)
			return MangaLinearViewHolder(view)
		} else if (viewType == MangaConstants.ViewTypes.getLoadingViewType()) {
			val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
			return LoadingViewHolder(view)
		}
		// Any other view type falls back to a manga row.
		val view = LayoutInflater.from(parent.context).inflate(R.layout.item_manga_linear, parent, false)
		return MangaLinearViewHolder(view)
	}

	override fun getItemCount() = listManga.size

	override fun getItemViewType(position : Int) : Int {
		val item = listManga[position]
		return if (item != null) {
			MangaConstants.ViewTypes.getMangaViewType()
		} else {
			MangaConstants.ViewTypes.getLoadingViewType()
		}
	}

	override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
		val viewType = getItemViewType(position)
		if (viewType == MangaConstants.ViewTypes.getMangaViewType()) {
			val holderMangaType = holder as MangaLinearViewHolder
			val manga = listManga[position]
			holderMangaType.bind(manga)
			// The listener is read at click time, so one set after binding still receives the
			// click.
			holderMangaType.itemView.setOnClickListener {
				listener?.onMangaClick(manga)
			}
		}
	}

	fun addLoadingFooter() {
		// The footer is added only to an empty list or one whose last entry is a manga, so
		// repeated calls keep one trailing null: [] becomes [null], and [a, null] is left
		// unchanged.
		if ((listManga.size > 0 && listManga.last() != null) || listManga.size == 0) {
			val loadingList = mutableListOf<HTManga?>()
			loadingList.add(null)
			appendMangas(loadingList)
		}
	}

	fun removeLoadingFooter() {
		val position = listManga.size - 1
		// The size check runs first and short-circuits, so an empty list never reaches
		// listManga[-1].
		if (listManga.size > 0 && listManga[position] == null) {
			listManga.removeAt(position)
			notifyItemRemoved(position)
		}
	}
}
