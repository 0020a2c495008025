package com.taptap.sdk.components.androidx.adapter.core

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a list of items, each with the view its item makes.
 */
class ViewModelAdapter : RecyclerView.Adapter<DefaultViewModel.ItemViewHolder>() {
    private var items: List<DefaultViewModel<out SameModel>> = emptyList()

    // each item makes its own holder, so each item is its own view type, never reused by another
    private val viewTypes = mutableListOf<DefaultViewModel<out SameModel>>()

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(items: List<DefaultViewModel<out SameModel>>) {
        // Replaces the whole list. notifyDataSetChanged rebinds every row, with no diffing and no
        // item animations.
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        val type = viewTypes.indexOfFirst { it === item }
        // An item seen for the first time takes the next free type, so its type equals its index
        // in viewTypes. Example: three new items get types 0, 1 and 2.
        return if (type >= 0) type else viewTypes.size.also { viewTypes += item }
    }

    /**
     * viewType is always an index that getItemViewType handed out, so this lookup is in range.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = viewTypes[viewType].createViewHolder(parent)

    override fun onBindViewHolder(holder: DefaultViewModel.ItemViewHolder, position: Int) {
        items[position].bind(holder)
    }

    override fun onViewAttachedToWindow(holder: DefaultViewModel.ItemViewHolder) {
        // A holder can attach while it has no adapter position (-1); getOrNull then skips
        // exposure.
        items.getOrNull(holder.bindingAdapterPosition)?.expose(holder)
    }
}
