/*
 * An item whose view is inflated from layoutId each time the adapter creates its holder.
 */
package com.taptap.sdk.components.androidx.adapter.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.taptap.sdk.kit.internal.callback.ExposureCallback

/**
 * An item whose view is inflated from a layout.
 */
class LayoutViewModel<M : SameModel>(
    private val layoutId: Int,
    exposureCallback: ExposureCallback?,
) : DefaultViewModel<M>(exposureCallback) {

    /**
     * attachToRoot is false because RecyclerView attaches item views itself; parent still supplies
     * the layout params.
     */
    override fun createView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
}
