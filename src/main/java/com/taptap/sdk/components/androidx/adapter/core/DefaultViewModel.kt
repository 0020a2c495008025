package com.taptap.sdk.components.androidx.adapter.core

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.components.androidx.R
import com.taptap.sdk.kit.internal.callback.ExposureCallback

/**
 * An item of a ViewModelAdapter: it makes its view, runs its create block once per holder, binds
 * its model on each bind and reports its exposure when its view is shown.
 */
abstract class DefaultViewModel<M : SameModel>(
    private val exposureCallback: ExposureCallback?,
) : ViewModel {

    /**
     * Null until setModel. bind passes it on as it is, so a binder can receive null.
     */
    final override var model: M? = null
        private set

    private var onCreate: (ItemViewHolder.() -> Unit)? = null
    private var onExposure: (ItemViewHolder.() -> Unit)? = null

    fun setModel(model: M) {
        this.model = model
    }

    fun onCreateViewHolder(block: ItemViewHolder.() -> Unit) {
        onCreate = block
    }

    fun onExposure(block: ItemViewHolder.() -> Unit) {
        onExposure = block
    }

    protected abstract fun createView(parent: ViewGroup): View

    /**
     * The create block runs once per new holder, before any bind. That is where onBindViewHolder
     * sets the binder.
     */
    internal fun createViewHolder(parent: ViewGroup) = ItemViewHolder(createView(parent)).also { onCreate?.invoke(it) }

    internal fun bind(holder: ItemViewHolder) {
        // Tags the view with the item that last bound it, so the view leads back to its item.
        holder.itemView.setTag(R.id.adapter_item, this)
        // If no binder was set, binding does nothing.
        holder.binder?.invoke(model)
    }

    internal fun expose(holder: ItemViewHolder) {
        // The shared exposure callback runs before the item's own block; either one may be absent.
        exposureCallback?.onExposure()
        onExposure?.invoke(holder)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var binder: ((Any?) -> Unit)? = null

        /** Sets what shows the item's model on each bind. */
        @Suppress("UNCHECKED_CAST")
        fun <M> onBindViewHolder(binder: (M) -> Unit) {
            // Unchecked cast: a binder whose M differs from the model's type fails with
            // ClassCastException only when a bind calls it.
            this.binder = binder as (Any?) -> Unit
        }
    }
}
