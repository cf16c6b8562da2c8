/*
 * Application subclass whose attachBaseContext only forwards the base context to the superclass.
 */
package com.garlania.vegasslots

import android.app.Application
import android.content.Context

class App : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

}
