/*
 * Volley error handler shared by screens that make network requests. An HTTP 401 response calls
 * cancelPendingRequests on the app's request queue and sends the user to LoginActivity. Any other
 * status code shows a toast with that code. The getInstance overloads reset a progress indicator
 * and then return a new listener each time. That reset happens when the listener is built, not
 * when an error arrives.
 */
package id.telkomsel.tbike.extended

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import id.telkomsel.tbike.activity.LoginActivity
import id.telkomsel.tbike.service.TbikeRequestQueue
import kotlin.jvm.JvmStatic

class DefaultResponseErrorListener private constructor(private val context: Context) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.d("deffff", error.toString() + " net res " + error.networkResponse)

        try {
            // If the error has no network response, reading statusCode throws. The catch below
            // prints it, so the user sees no toast and is not sent to login.
            if (error.networkResponse.statusCode == 401){
                TbikeRequestQueue.getInstance(context).cancelPendingRequests(null)
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application
                // context rather than an Activity.
                val intent = Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                Log.d("ErrorListener", "statusCode: " + error.networkResponse.statusCode + ", message: " + error.message)
                // A 500 response shows "Connection problem, please try again.(500)".
                Toast.makeText(context, "Connection problem, please try again." + "(" + error.networkResponse.statusCode + ")", Toast.LENGTH_LONG).show()
            }
        } catch (e : Exception){
            e.printStackTrace()
        }

    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): DefaultResponseErrorListener {
            return DefaultResponseErrorListener(context)
        }
        @JvmStatic
        fun getInstance(context: Context, progressDialog: ProgressDialog): DefaultResponseErrorListener {
            // The dialog is dismissed at once, while the request is still running, not when the
            // error arrives.
            progressDialog.dismiss()
            return DefaultResponseErrorListener(context)
        }
        @JvmStatic
        fun getInstance(context: Context, swipeRefreshLayout: SwipeRefreshLayout): DefaultResponseErrorListener {
            // This stops the refresh spinner when the listener is created.
            swipeRefreshLayout.isRefreshing = false
            return DefaultResponseErrorListener(context)
        }
        @JvmStatic
        fun getInstance(context: Context, progressBar: ProgressBar): DefaultResponseErrorListener {
            // This hides the bar when the listener is created.
            progressBar.visibility = View.GONE
            return DefaultResponseErrorListener(context)
        }
    }
}
