/*
 * Shows a list of report entries and opens ReportProblemActivity when the create button is tapped.
 * onCreate gives the toolbar a white title and a white up arrow, builds a ReportListAdapter over
 * listReport, and attaches it to a vertical RecyclerView. Only after that does it call demoData,
 * which adds to that same list and then tells the adapter to redraw.
 */
package id.telkomsel.tbike.activity

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import id.telkomsel.tbike.R
import id.telkomsel.tbike.adapter.ReportListAdapter
import id.telkomsel.tbike.`object`.ReportListObject
import android.support.v7.widget.RecyclerView
import android.widget.Button

class ReportProblemListActivity : AppCompatActivity() {

    /**
     * Passed to the adapter in onCreate. It starts empty, so no rows appear until demoData appends
     * to it.
     */
    private var listReport : ArrayList<ReportListObject> = ArrayList()
    /**
     * Stays null until onCreate builds it, so anything that dereferences it must run after that
     * point.
     */
    private var adapter : ReportListAdapter? = null

    /**
     * Appends five entries with identical field values, giving five rows per call. It must run
     * after onCreate assigns adapter, or the !! on the last line throws.
     */
    private fun demoData() {
        val dataList1 = ReportListObject(1, "Motor Kantor", "Yamaha Nmax", "B1234", "Trip History", "lorem ipsum",
                "progress", 1519010985247)
        listReport.add(dataList1)

        val dataList2 = ReportListObject(1, "Motor Kantor", "Yamaha Nmax", "B1234", "Trip History", "lorem ipsum",
                "progress", 1519010985247)
        listReport.add(dataList2)

        val dataList3 = ReportListObject(1, "Motor Kantor", "Yamaha Nmax", "B1234", "Trip History", "lorem ipsum",
                "progress", 1519010985247)
        listReport.add(dataList3)

        val dataList4 = ReportListObject(1, "Motor Kantor", "Yamaha Nmax", "B1234", "Trip History", "lorem ipsum",
                "progress", 1519010985247)
        listReport.add(dataList4)

        val dataList5 = ReportListObject(1, "Motor Kantor", "Yamaha Nmax", "B1234", "Trip History", "lorem ipsum",
                "progress", 1519010985247)
        listReport.add(dataList5)

        // A full refresh, since five rows were appended in one batch rather than inserted one at a
        // time.
        adapter!!.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_problem_list)

        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val upArrow = ContextCompat.getDrawable(this, R.drawable.icon_back_arrow_white)
        // SRC_ATOP recolours only the opaque pixels of the arrow, so its shape is kept and it
        // turns white.
        upArrow!!.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        adapter = ReportListAdapter(this, listReport)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        val btnCreateReport = findViewById<Button>(R.id.btnCreateReport)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        btnCreateReport.setOnClickListener {
            startActivity(Intent(this@ReportProblemListActivity, ReportProblemActivity::class.java))
        }
        // Runs last, so adapter is already set and attached to the RecyclerView when the list is
        // filled.
        demoData()
    }
}
