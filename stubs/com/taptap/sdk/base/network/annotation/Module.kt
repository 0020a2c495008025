// Stand-in for the SDK base network module's annotation: names the module an API belongs to.
package com.taptap.sdk.base.network.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Module(val name: String, val version: String)
