package com.taptap.sdk.components.androidx.adapter.core

/**
 * One item of a list: the model that its view shows.
 */
interface ViewModel {
    /**
     * What the item's view shows; it can be null before a model is set.
     */
    val model: Any?
}
