/*
 * Handles an incoming intent by logging the parts of its data URI and opening MainActivity. When
 * the URI's host and path are not both empty, they go to MainActivity joined into the "url" extra.
 * Otherwise MainActivity opens with no extras.
 */
package com.misaren.explorer.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.misaren.explorer.activity.base.BaseActivity
import com.misaren.explorer.utils.LogHelper

class ToMainActivity : BaseActivity() {
    companion object {
        private val TAG: String = "ToMainActivity"
        /**
         * Opens MainActivity, not this class, with no extras; both fallback paths use it.
         */
        fun start(context: Context) {
            val intent: Intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Host plus path of the handled URI; an empty value means nothing to forward.
     */
    private var mUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent: Intent = getIntent()
        LogHelper.e(TAG, "scheme:" + intent.getScheme())
        val uri: Uri? = intent.data
        if (uri != null) {
            val scheme: String? = uri.getScheme()
            LogHelper.e(TAG, "scheme: " + scheme)
            val host: String? = uri.getHost()
            LogHelper.e(TAG, "host: " + host)
            // Uri.getPort gives -1 when the URI names no port.
            val port: Int = uri.getPort()
            LogHelper.e(TAG, "port: " + port)

            val path: String? = uri.getPath()
            LogHelper.e(TAG, "path: " + path)
            val queryString: String? = uri.getQuery()
            LogHelper.e(TAG, "queryString: " + queryString)

            // The "key" parameter is only logged and is not passed on.
            val queryParameter = uri.getQueryParameter("key")
            LogHelper.e(TAG, "queryParameter: " + queryParameter)
            // Scheme, port and query are dropped, e.g. host a with path /b gives a/b.
            mUrl = (host ?: "") + (path ?: "")

            // An empty result (no host and no path, as in an opaque URI) opens MainActivity without
            // the url extra.
            if (mUrl == "") {
                start(this)
            } else {
                val i: Intent = Intent(this, MainActivity::class.java)
                i.putExtra("url", mUrl)
                startActivity(i)
            }
        } else {
            // An intent with no data URI is treated like an empty result.
            start(this)
        }
    }
}
