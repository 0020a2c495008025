// Stand-in for the SDK service manager's lookup helper.
package com.taptap.sdk.servicemanager.utils

import com.taptap.sdk.servicemanager.ServiceManager

object ServiceManagerComponent {
    /** The registered service of type T, or null when none is. */
    inline fun <reified T : ServiceManager.Service> injectOrNull(): T? =
        ServiceManager.getService(T::class.java) as? T
}
