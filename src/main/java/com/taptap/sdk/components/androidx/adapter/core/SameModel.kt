package com.taptap.sdk.components.androidx.adapter.core

/**
 * A model that knows which item it is, across rebinds.
 */
interface SameModel {
    /**
     * Names the item across rebinds, so it stays the same for the same item.
     */
    var uniqueId: String
}
