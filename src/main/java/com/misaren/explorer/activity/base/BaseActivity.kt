/*
 * Gives every subclass activity an RxJava CompositeDisposable and a coroutine scope on the main
 * dispatcher, and releases both in onDestroy. The CompositeDisposable is created on first use, and
 * compositeDisposable and addDisposable share it. The coroutine Job is created at the start of
 * onCreate, so coroutineContext can only be read after onCreate. onCreate locks the screen to
 * portrait through the overridden setRequestedOrientation, which skips the request on API 26 for
 * translucent or floating windows. Small helpers set up a toolbar with back navigation, start an
 * activity and show a persistent snackbar.
 */
package com.misaren.explorer.activity.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import com.misaren.explorer.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class BaseActivity : AppCompatActivity(),
    CoroutineScope {

    val TAG: String = javaClass.simpleName
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Creates the composite on first read, so callers never see null; addDisposable fills the same
     * field.
     */
    val compositeDisposable: CompositeDisposable
        get() {
            if (mCompositeDisposable == null) {
                mCompositeDisposable = CompositeDisposable()
            }
            return mCompositeDisposable!!
        }
    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate so that coroutines launched during creation find an
        // initialised job.
        job = Job()
        // This assignment goes through the override below, so the API 26 check applies here too.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
    }

        override fun setRequestedOrientation(requestedOrientation: Int) {
        // The request is skipped only on API 26 when the window style is translucent or floating;
        // the platform rejects fixed orientations for such windows on that release.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentOrFloating()) {
            super.setRequestedOrientation(requestedOrientation)
        } else {
            Log.i("setRequestedOrientation", "avoid calling setRequestedOrientation when Oreo.")
        }
    }

    protected fun setToolbar(title: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            // The action bar is non-null here because setSupportActionBar has just been given a
            // toolbar.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = title
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

    fun addDisposable(disposable: Disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable!!.add(disposable)
    }

    override fun onDestroy() {
        // Disposing the composite also disposes anything added to it later.
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.dispose()
        }
        // Cancelling the job cancels all coroutines launched in this scope.
        job.cancel()
        super.onDestroy()
    }

    // Reads the hidden ActivityInfo.isTranslucentOrFloating() through reflection on the window style attributes
    private fun isTranslucentOrFloating():Boolean{
        var isTranslucentOrFloating = false
        try {
            val styleableField = Class.forName("com.android.internal.R\$styleable").getField("Window")
            val styleable = styleableField.get(null) as IntArray
            val ta = obtainStyledAttributes(styleable)
            val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            m.isAccessible = true
            // The method is static, so it is invoked with a null receiver; if any reflective step
            // throws, the result stays false and the orientation request goes ahead.
            isTranslucentOrFloating = m.invoke(null, ta) as Boolean
            m.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isTranslucentOrFloating
    }

    protected fun intentActivity(tarActivity: Class<out AppCompatActivity>) {
        val intent = Intent(this, tarActivity)
        startActivity(intent)
    }

    fun show(message: String) {
        // Hides the navigation bar in immersive mode before showing the snackbar;
        // LENGTH_INDEFINITE keeps it shown until it is dismissed or replaced.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        Snackbar.make(window.decorView, message, Snackbar.LENGTH_INDEFINITE).show()
    }
}
