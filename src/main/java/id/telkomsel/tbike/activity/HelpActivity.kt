/*
 * Shows the help screen in the locale stored by SessionHandler. It offers a back button, two
 * buttons that each dial a fixed number, and a button that opens ReportProblemActivity. Each call
 * button first checks the CALL_PHONE permission. If the permission is missing,
 * showCallPermissionRequest asks the user through a two-button dialog and that tap places no call.
 * onActivityResult places a call when a result with REQUEST_PERMISSION_SETTING comes back and the
 * permission has been granted by then.
 */
package id.telkomsel.tbike.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View

import com.akexorcist.localizationactivity.ui.LocalizationActivity

import id.telkomsel.tbike.R
import id.telkomsel.tbike.app.SessionHandler
import id.telkomsel.tbike.toolbox.DialogBuilder

import java.util.concurrent.Callable

class HelpActivity : LocalizationActivity() {
    private var session: SessionHandler? = null
    private fun showCallPermissionRequest() {
        // The grant action requests CALL_PHONE under CALL_PERMISSION_CODE, and the cancel button
        // is passed a null callable.
        val callPermissionRequest = DialogBuilder(this, "Need Call Permission", "This app need permission to make a call")
        callPermissionRequest.show_with_dualbutton(
            "grant",
            Callable<Void?> {
                ActivityCompat.requestPermissions(
                    this@HelpActivity, arrayOf(
                        android.Manifest.permission.CALL_PHONE
                    ), CALL_PERMISSION_CODE
                )
                // A Callable<Void?> must return a value, and null is the only value of Void.
                null
            },
            getString(R.string.cancel),
            null
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)

        // Check the request code matches the one we're interested in
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            // ACTION_CALL throws SecurityException without CALL_PHONE, so the call is placed only
            // if the permission is granted by now.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"))
                startActivity(callIntent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        session = SessionHandler(this)
        // The stored locale is set before super.onCreate so the superclass sets up the activity in
        // that language.
        setDefaultLanguage(session!!.locale)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        this.title = getString(R.string.title_activity_help)
        findViewById<View>(R.id.back_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@HelpActivity.finish()
            }
        })
        findViewById<View>(R.id.btnCallTelkom).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Both call buttons follow this check-then-call pattern and differ only in the
                // number dialed.
                if (ActivityCompat.checkSelfPermission(this@HelpActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    showCallPermissionRequest()
                } else {
                    val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:5550101"))
                    startActivity(callIntent)
                }
            }
        })
        findViewById<View>(R.id.btnCallAnother).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ActivityCompat.checkSelfPermission(this@HelpActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    showCallPermissionRequest()
                } else {
                    val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:5550102"))
                    startActivity(callIntent)
                }
            }
        })
        findViewById<View>(R.id.button_report).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@HelpActivity, ReportProblemActivity::class.java))
            }
        })
    }

    /**
     * CALL_PERMISSION_CODE tags the runtime permission request. REQUEST_PERMISSION_SETTING is the
     * only request code onActivityResult acts on.
     */
    companion object {
        private const val CALL_PERMISSION_CODE = 100
        private const val REQUEST_PERMISSION_SETTING = 101
    }
}
