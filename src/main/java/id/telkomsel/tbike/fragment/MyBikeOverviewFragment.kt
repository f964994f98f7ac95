/*
 * Shows one bike's details in an editable form and posts the user's changes back to the server.
 * When the view is created, onCreateView reads the bike id from the arguments, shows a blocking
 * progress dialog and calls getVehicleBrand. That request fills the brand spinner, and only then
 * does it request the bike overview, whose reply fills the text fields and selects the matching
 * brand and model. The two spinner listeners keep selectedBrand and selectedModel in step with
 * what the user picks. The save button checks the form with attemptToSave and then calls
 * updateBikeOverview.
 */
package id.telkomsel.tbike.fragment

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import id.telkomsel.tbike.R
import id.telkomsel.tbike.extended.StringRequestAsJson
import id.telkomsel.tbike.`object`.VehicleBrandObject
import id.telkomsel.tbike.`object`.VehicleModelObject
import id.telkomsel.tbike.`object`.VehicleTypeObject
import id.telkomsel.tbike.service.TbikeRequestQueue
import id.telkomsel.tbike.toolbox.DialogBuilder
import java.util.Calendar
import java.util.concurrent.Callable
import org.json.JSONException
import org.json.JSONObject

class MyBikeOverviewFragment : Fragment() {

    // reference views
    private var inputVehicleName: EditText? = null
    private var inputPlate: EditText? = null
    private var inputyear: EditText? = null
    private var inputMill: EditText? = null
    private var inputSTNK: EditText? = null
    private var saveButton: Button? = null
    private var brandSpinner: Spinner? = null
    private var typeSpinner: Spinner? = null
    private var progress : ProgressDialog? = null

    /**
     * Both are set only by the spinner listeners. They are read when saving, and selectedModel is
     * cleared whenever the brand changes or nothing is selected.
     */
    private var selectedBrand: VehicleBrandObject? = null
    private var selectedModel: VehicleModelObject? = null

    // internal
    private val brandObjectList = ArrayList<VehicleBrandObject>()
    /**
     * Built in the same order as brandObjectList, so brand spinner position i always refers to
     * brandObjectList[i].
     */
    private val brandNameList = ArrayList<String>()
    private val typeObjectList = ArrayList<VehicleTypeObject>()
    /**
     * Labels for the type spinner, rebuilt on every brand selection. When the brand has no models,
     * it holds one placeholder label, so the type spinner is never empty.
     */
    private val typeNameList = ArrayList<String>()

    /**
     * Stays 0 until readBundle finds arguments. It is sent as the bike_id of both the overview
     * request and the update request.
     */
    private var bike_id = 0

    /**
     * Writes the picked date into the STNK field as year-month-day, with month and day padded to
     * two digits. For example, monthOfYear 0 and dayOfMonth 5 become "01" and "05", because the
     * picker's month is zero-based.
     */
    private val STNKexpiredListener = DatePickerDialog.OnDateSetListener {
        _, year, monthOfYear, dayOfMonth ->
        val monthS = String.format("%02d", monthOfYear + 1)
        val dateS = String.format("%02d", dayOfMonth)
        val costructedStr = year.toString() + "-" + monthS + "-" + dateS
        inputSTNK!!.setText(costructedStr)
    }

    /**
     * Every empty field gets an error so all problems show at once. Only the first empty field, in
     * form order, receives focus. Returns true only when all five fields are non-empty and a brand
     * and one of its models are chosen.
     */
    private fun attemptToSave(): Boolean {
        // Store values at the time of the save attempt.
        val inputvehicle_nameStr = inputVehicleName!!.text.toString()
        val license_plateStr = inputPlate!!.text.toString()
        val yearStr = inputyear!!.text.toString()
        val currentMillStr = inputMill!!.text.toString()
        val STNKexpiredStr = inputSTNK!!.text.toString()

        // cancel collects the result of all checks. focusView keeps only the first failing field,
        // because each later check assigns it only while it is still null.
        var cancel = false
        var focusView: View? = null

        if (TextUtils.isEmpty(inputvehicle_nameStr)) {
            inputVehicleName!!.error = getString(R.string.error_field_required)
            focusView = inputVehicleName!!
            cancel = true
        }

        if (TextUtils.isEmpty(license_plateStr)) {
            inputPlate!!.error = getString(R.string.error_field_required)
            if (focusView == null) {
                focusView = inputPlate!!
            }
            cancel = true
        }

        if (TextUtils.isEmpty(yearStr)) {
            inputyear!!.error = getString(R.string.error_field_required)
            if (focusView == null) {
                focusView = inputyear!!
            }
            cancel = true
        }

        if (TextUtils.isEmpty(currentMillStr)) {
            inputMill!!.error = getString(R.string.error_field_required)
            if (focusView == null) {
                focusView = inputMill!!
            }
            cancel = true
        }

        if (TextUtils.isEmpty(STNKexpiredStr)) {
            inputSTNK!!.error = getString(R.string.error_field_required)
            if (focusView == null) {
                focusView = inputSTNK!!
            }
            cancel = true
        }

        // A brand without models leaves no model to save the bike under.
        if (selectedBrand == null || selectedModel == null) {
            Toast.makeText(context, getString(R.string.theres_no_type), Toast.LENGTH_SHORT).show()
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt save and focus the first
            // form field with an error.
            focusView?.requestFocus()
            return false
        }

        return true
    }

    /**
     * Positions map straight into brandObjectList, so this relies on the brand adapter being built
     * from brandNameList.
     */
    private fun brandSelectedListener(): AdapterView.OnItemSelectedListener {
        return object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                Log.d("FFFFFFFF", "brand selected listener")
                Log.d("AddBikeAct..::321", brandObjectList[i].brand_name + " " + brandObjectList[i].brand_id)

                selectedBrand = brandObjectList[i]
                typeNameList.clear()
                // Cleared so that a model from the previously selected brand can never be saved
                // together with the new brand. typeSelectedListener sets it again once the type
                // spinner reports a position.
                selectedModel = null
                if (selectedBrand!!.models.size > 0) {
                    for (s in selectedBrand!!.models) {
                        typeNameList.add(s.bikeModelName)
                    }
                }
                // With an empty model list, the placeholder sits at position 0.
                // typeSelectedListener then gets an IndexOutOfBoundsException from models[0] and
                // leaves selectedModel null, which makes attemptToSave refuse to save.
                if (typeNameList.size == 0) typeNameList.add(getString(R.string.theres_no_type))

                val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, typeNameList)

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                // Replacing the adapter resets the type spinner, so any earlier model selection is
                // lost. setPositionByValue sets it again after a delay.
                typeSpinner!!.adapter = adapter
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
                typeNameList.clear()
                selectedModel = null
            }
        }
    }

    private fun typeSelectedListener(): AdapterView.OnItemSelectedListener {
        return object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {

                // Type spinner positions match indexes in selectedBrand.models, because
                // typeNameList is built from that list in order. The only out-of-range position is
                // the placeholder, which is caught below.
                if (i >= 0) {
                    try {
                        selectedModel = selectedBrand!!.models[i]
                    } catch (e: IndexOutOfBoundsException) {
                        selectedModel = null
                    }

                } else {
                    selectedModel = null
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
                selectedModel = null
            }
        }
    }

    /**
     * Opens on the current day. The caller must still call show(), and the chosen date arrives
     * through STNKexpiredListener.
     */
    private fun showDatepikcer(): DatePickerDialog {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // DatePickerDialog takes a zero-based month, as Calendar returns it
        return DatePickerDialog(context, STNKexpiredListener, year, month, day)
    }

    /**
     * Posts {"bike_id": id}. On status true, it fills all five text fields and then selects the
     * brand and model by id. On status false, it only dismisses the progress dialog. On a network
     * error, it offers a retry that repeats this call with the same id. A reply that cannot be
     * parsed is only logged.
     */
    private fun getBikeBikeOverview(bike_id: Int) {
        val parameter = JSONObject()

        try {
            parameter.put("bike_id", bike_id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val url = "https://api-test.example:443/tbike/mobile_mytbike/bike_overview"
        val postRequest = StringRequestAsJson(context, parameter, Request.Method.POST, url, Response.Listener<String> { response ->
            Log.d("getBikeBikeOverview", response)
            // Dismisses the blocking dialog that onCreateView opened.
            progress!!.dismiss()
            try {
                val js = JSONObject(response)
                val status = js.getBoolean("status")
                if (status) {
                    val data = js.getJSONObject("data")
                    inputVehicleName!!.setText(data.getString("bike_name"))
                    inputyear!!.setText(data.getString("bike_model_year"))
                    inputPlate!!.setText(data.getString("bike_license_plate"))
                    inputMill!!.setText(data.getString("bike_millage"))
                    inputSTNK!!.setText(data.getString("bike_stnk_expired"))

                    val brand_id = data.getInt("bike_brand_id")
                    val model_id = data.getInt("bike_model_id")

                    // This depends on brandObjectList already being filled, which is why
                    // getVehicleBrand is the only caller and calls this after building the brand
                    // adapter.
                    setPositionByValue(brand_id, model_id)

                }
            } catch (e: JSONException) {
                Log.d("getBikeBikeOverview", e.message, e)
            }
        }, Response.ErrorListener { error ->
            progress!!.dismiss()
            Log.d("err-getBikeBikeOverview", error.message, error)
            DialogBuilder(context, getString(R.string.connection_problem_try)).show_with_dualbutton(
                    getString(R.string.try_again), Callable {
                // Callable has to return a value. The retry only re-sends the request, and null is
                // returned for the dialog.
                getBikeBikeOverview(bike_id)
                null
            }, getString(R.string.cancel), null)
        })
        TbikeRequestQueue.getInstance(context).addToRequestQueue(postRequest)
    }

    /**
     * Takes the brand and model ids as arguments, but always uses the bike_id field for the bike
     * being updated.
     */
    private fun updateBikeOverview(bike_name: String, bike_brand_id: Int, bike_model_id: Int,
                                   bike_model_year: String, bike_license_plate: String,
                                   bike_millage: String, bike_stnk_expired: String) {

        // This local dialog hides the progress field. It is indeterminate and not cancelable, so
        // the user waits until one of the two listeners below dismisses it.
        val progress = ProgressDialog.show(context, "", getString(R.string.please_wait), true, false)

        val parameter = JSONObject()

        try {
            parameter.put("bike_id", bike_id)
            parameter.put("bike_name", bike_name)
            parameter.put("bike_brand_id", bike_brand_id)
            parameter.put("bike_model_id", bike_model_id)
            parameter.put("bike_model_year", bike_model_year)
            parameter.put("bike_license_plate", bike_license_plate)
            parameter.put("bike_millage", bike_millage)
            parameter.put("bike_stnk_expired", bike_stnk_expired)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val url = "https://api-test.example:443/tbike/mobile_mytbike/bike_overview/update"
        val postRequest = StringRequestAsJson(context, parameter, Request.Method.POST, url, Response.Listener<String> { response ->
            Log.d("updateBikeOverview", response)
            progress.dismiss()
            try {
                val js = JSONObject(response)
                val status = js.getBoolean("status")
                // A status of false shows the server's own message text in a dialog. A success
                // only shows a short toast and does not reload the form.
                if (status) {
                    Toast.makeText(context, getString(R.string.data_saved), Toast.LENGTH_SHORT).show()
                } else {
                    DialogBuilder(context, js.getString("message")).show_and_dismiss()
                }
            } catch (e: JSONException) {
                Log.d("updateBikeOverview", e.message, e)
            }
        }, Response.ErrorListener { error ->
            Log.d("err-updateBikeOverview", error.message, error)
            progress.dismiss()
            Toast.makeText(context, getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show()
        })
        TbikeRequestQueue.getInstance(context).addToRequestQueue(postRequest)
    }

    /**
     * Sends an empty JSON body and reads data.TbBikeBrands, where each brand carries its id, name
     * and listModel array. Every brand is appended to brandObjectList and brandNameList in reply
     * order, so the spinner positions match.
     */
    private fun getVehicleBrand() {
        val parameter = JSONObject()

        val url = "https://api-test.example:443/tbike/mobile_misc/bike_brand_and_model_list"
        val postRequest = StringRequestAsJson(context, parameter, Request.Method.POST, url, Response.Listener<String> { response ->
            Log.d("RRRRRRRRRRRR", " getVehiclebrand " + response)
            try {
                val json = JSONObject(response)
                val bike_brands = json.getJSONObject("data").getJSONArray("TbBikeBrands")

                for (i in 0 until bike_brands.length()) {
                    val brand = bike_brands.getJSONObject(i)
                    val brandId = brand.getInt("bike_brand_id")
                    val brandName = brand.getString("bike_brand_name")
                    val models: MutableList<VehicleModelObject>
                    val listModel = brand.getJSONArray("listModel")
                    // Both branches produce a new ArrayList. A brand with an empty listModel gets
                    // an empty, non-null model list, which brandSelectedListener turns into the
                    // placeholder label.
                    if (listModel.length() > 0) {
                        models = ArrayList<VehicleModelObject>()
                        for (j in 0 until listModel.length()) {
                            val model = listModel.getJSONObject(j)
                            val brandModel = VehicleModelObject(model.getInt("bike_model_id"),
                                    model.getString("bike_model_name"))
                            models.add(brandModel)
                            Log.d("getVehicleBrand", "id: " + brandModel.bikeModelId + " name: " + brandModel.bikeModelName)
                        }


                    } else models = ArrayList<VehicleModelObject>()
                    Log.d("getVehicleBrand", "brand: " + brandName + " models size: " + models.size)
                    val vehicleBrandObject = VehicleBrandObject(brandId, brandName, models)
                    brandObjectList.add(vehicleBrandObject)
                    brandNameList.add(brandName)
                }
                // set spinner
                val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, brandNameList)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                brandSpinner!!.adapter = adapter

                // The overview is requested only after the brands are in place, so
                // setPositionByValue can find the bike's brand. If parsing fails before this
                // point, the overview is never requested.
                getBikeBikeOverview(bike_id)
            } catch (e: JSONException) {
                Log.d("getVehicleBrand", e.message, e)
            }
            // Runs on both the success path and the parse-error path, so a malformed brand reply
            // still releases the blocking dialog.
            progress!!.dismiss()
        }, Response.ErrorListener { error ->
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            progress!!.dismiss()
            Log.d("err-getVehicleBrand", error.message, error)
            DialogBuilder(context, getString(R.string.connection_problem_try)).show_and_finish()
        })
        TbikeRequestQueue.getInstance(context).addToRequestQueue(postRequest)
    }

    /**
     * A null bundle leaves bike_id at 0. Bundle.getInt also returns 0 when the key is missing.
     */
    private fun readBundle(bundle: Bundle?) {
        if (bundle != null) {
            bike_id = bundle.getInt("bike_id")
        }
    }

    /**
     * Selects the first brand whose id matches, then stops. If no brand matches, neither spinner
     * changes.
     */
    private fun setPositionByValue(brandId: Int, modelId: Int){
        for (i in brandObjectList.indices) {

            if (brandObjectList[i].brand_id == brandId) {
                val brand = brandObjectList[i]

                // Selecting the brand makes brandSelectedListener rebuild the type adapter, which
                // resets the type spinner.
                brandSpinner!!.setSelection(i)

                val handler = Handler()
                // The 100 ms delay lets the brand listener's adapter rebuild happen first. Setting
                // the model at once could be undone by that reset. The Handler posts to the looper
                // of the thread that runs this, which is the one delivering the request's reply.
                handler.postDelayed({ setTypePositionByID(brand.models, modelId)


                }, 100)

                break
            }
        }
    }

    /**
     * Type spinner position i is model list index i, because typeNameList is built from the same
     * list. For example, models with ids [4, 9] and expected_value 9 select position 1. If no id
     * matches, or the list is empty, the spinner is left as it is.
     */
    private fun setTypePositionByID(list: List<VehicleModelObject>,
                            expected_value: Int) {
        if (!list.isEmpty()) {
            for (i in list.indices) {
                if (list[i].bikeModelId == expected_value) {
                    typeSpinner!!.setSelection(i)
                    break
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootview = inflater.inflate(R.layout.fragment_mybike_bike_overview, container, false)

        // Throws if the fragment has no arguments, so it must be created through newInstance,
        // which always sets them.
        readBundle(arguments!!)

        // Kept in the progress field until the brand or overview request dismisses it. The user
        // cannot use the form while the brand and overview data load.
        progress = ProgressDialog.show(context, "", getString(R.string.please_wait), true, false)
        // reference views
        inputVehicleName = rootview.findViewById(R.id.input_vehicle_name)
        inputPlate = rootview.findViewById(R.id.input_license_plate)
        inputyear = rootview.findViewById(R.id.input_year)
        inputMill = rootview.findViewById(R.id.input_current_mill)
        inputSTNK = rootview.findViewById(R.id.input_stnk)
        brandSpinner = rootview.findViewById(R.id.vehicle_brand_spinner)
        typeSpinner = rootview.findViewById(R.id.vehicle_type_spinner)
        saveButton = rootview.findViewById(R.id.save_button)

        brandSpinner!!.onItemSelectedListener = brandSelectedListener()
        typeSpinner!!.onItemSelectedListener = typeSelectedListener()
        // The field values are read before validation. attemptToSave reads the same fields again,
        // so the same values are both checked and sent.
        saveButton!!.setOnClickListener {
            val bike_name = inputVehicleName!!.text.toString()
            val bike_year = inputyear!!.text.toString()
            val bike_plate = inputPlate!!.text.toString()
            val bike_mill = inputMill!!.text.toString()
            val bike_stnk_expired = inputSTNK!!.text.toString()

            if (attemptToSave()) {
                // The !! on selectedBrand and selectedModel holds because attemptToSave returns
                // true only when both are non-null.
                updateBikeOverview(bike_name, selectedBrand!!.brand_id, selectedModel!!.bikeModelId,
                        bike_year, bike_plate, bike_mill, bike_stnk_expired)
            }
        }

        // Tapping the STNK field opens the date picker, and the field is filled only through
        // STNKexpiredListener.
        inputSTNK!!.setOnClickListener { showDatepikcer().show() }

        getVehicleBrand()

        return rootview

    }

    companion object {

        @JvmStatic
        fun newInstance(bike_id: Int): MyBikeOverviewFragment {

            // pass parameter as bundle
            val bundle = Bundle()
            // Uses the same "bike_id" key that readBundle reads when onCreateView runs.
            bundle.putInt("bike_id", bike_id)

            // construct fragment with its parameter
            val frag = MyBikeOverviewFragment()
            frag.arguments = bundle

            return frag
        }
    }
}
