/*
 * Keeps the running Application in a static field set in onCreate, and builds one shared Volley
 * queue on the first request; each request is tagged before it is queued.
 */
package com.ixtebex.frenchforkid

import android.app.Application
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/** The application: holds the Volley queue the screens send their requests through. */
class App : Application() {
    private var requestQueue: RequestQueue? = null

    companion object {
        /**
         * Null until onCreate runs, and callers such as the leaderboard read it with !!.
         */
        private var instance: App? = null
        fun getInstance(): App? = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun <T> addToRequestQueue(request: Request<T>, tag: String) {
        request.tag = tag
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(applicationContext)
        requestQueue!!.add(request)
    }
}
