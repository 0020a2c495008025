package com.taptap.sdk.components.androidx.adapter.core

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a list of items, each with the view its item makes.
 */
class ViewModelAdapter : RecyclerView.Adapter<DefaultViewModel.ItemViewHolder>() {
    private var items: List<DefaultViewModel<out SameModel>> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(items: List<DefaultViewModel<out SameModel>>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    // every item makes its own view, so each position is its own view type
    override fun getItemViewType(position: Int) = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = items[viewType].createViewHolder(parent)

    override fun onBindViewHolder(holder: DefaultViewModel.ItemViewHolder, position: Int) {
        items[position].bind(holder)
    }

    override fun onViewAttachedToWindow(holder: DefaultViewModel.ItemViewHolder) {
        items.getOrNull(holder.bindingAdapterPosition)?.expose(holder)
    }
}
