/*
 * Shows the report chat layout and installs its toolbar as the action bar. It loads no data and
 * handles no input of its own.
 */
package id.telkomsel.tbike.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import id.telkomsel.tbike.R

class ReportChatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_chat)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))


    }


}
