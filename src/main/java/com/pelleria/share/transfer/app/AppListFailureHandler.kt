/*
 * Reports an app-list failure by passing an empty list to the callback.
 */
package com.pelleria.share.transfer.app

internal class AppListFailureHandler(private val callback: (List<AppInfo>) -> Unit) : () -> Unit {

    override fun invoke() {
        callback.invoke(ArrayList())
    }
}
