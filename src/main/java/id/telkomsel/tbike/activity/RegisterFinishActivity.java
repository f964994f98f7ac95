/*
 * Collects the profile details left after registration: full name, birth date, gender and app
 * language. It posts them together with the username, email and phone held in SessionHandler, then
 * copies them into the session and opens the home screen. The tap handlers only record a choice in
 * selectedGender and selectedLanguage; the save handler reads those fields back. The birth date
 * goes from the picker to setDOB, which writes dd-MM-yyyy text into inputDob. getDob and
 * getDobDate later parse that text back, so validation and the request both depend on that format.
 */
package id.telkomsel.tbike.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.service.TbikeRequestQueue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFinishActivity extends LocalizationActivity {
    private EditText inputFullname, inputDob;
    private LinearLayout genderMale, genderFemale;
    private TextView maleLabel, femaleLabel;
    private View maleBorder, femaleBorder;
    private LinearLayout languageID, languageEN;
    private TextView labelID, labelEN;
    private View borderID, borderEN;
    private Button saveButton;
    private int selectedGender;
    private SessionHandler session;

    /**
     * formatView is the on-screen text and formatSystem is what the session stores. Example:
     * "05-03-1990" parses and reformats to "1990-03-05".
     */
    private SimpleDateFormat formatView = new SimpleDateFormat("dd-MM-yyyy");
    private SimpleDateFormat formatSystem = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Matches the code languageChangeListener(1) writes, so saving without touching the language
     * keeps "in".
     */
    private String selectedLanguage = "in";

    /**
     * Initial picker date. Calendar months are zero-based, so month 0 with day 1 is 1 January
     * 2017.
     */
    private int     year = 2017, month = 0, day = 1;

    static final int DATE_DIALOG_ID = 999;

    /**
     * Full name must be non-empty. The birth date must parse with formatView; getDob returns null
     * on failure, which TextUtils.isEmpty treats as empty. Focus goes to the first failing field.
     */
    private boolean attemptToContinue(){
        boolean cancel = false;
        View focusView = null;

        String inpFullname = inputFullname.getText().toString();
        String inpDOB = getDob();

        if (TextUtils.isEmpty(inpFullname)){
            inputFullname.setError(getString(R.string.error_field_required));
            focusView = (null == focusView)? inputFullname : focusView;
            cancel = true;
        }

        if (TextUtils.isEmpty(inpDOB)){
            inputDob.setError(getString(R.string.error_field_required));
            focusView = (null == focusView)? inputDob : focusView;
            cancel = true;
        }

        if (cancel && null != focusView){

            focusView.requestFocus();
        }
        return !cancel;
    }

    /**
     * Any argument other than 1 selects gender 2. The chosen option gets the accent colour and red
     * icon; the other goes grey.
     */
    private void genderChangeListener(int selectedGender){
        if(selectedGender == 1){
            this.selectedGender = 1;
            maleLabel.setTextColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.colorAccent));
            maleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_male_red_24,0,0,0);
            maleBorder.setBackgroundColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.colorAccent));
            femaleLabel.setTextColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.dark_grey_2));
            femaleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_female_grey_24, 0, 0, 0);
            femaleBorder.setBackgroundColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.dark_grey_2));
        } else {
            this.selectedGender = 2;
            maleLabel.setTextColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.dark_grey_2));
            maleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_male_grey_24,0,0,0);
            maleBorder.setBackgroundColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.dark_grey_2));
            femaleLabel.setTextColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.colorAccent));
            femaleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_female_red_24, 0, 0, 0);
            femaleBorder.setBackgroundColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.colorAccent));
        }
    }

    /**
     * Returns the date in yyyy-MM-dd, or null after a toast when the text cannot be parsed. An
     * empty field gives a ParseException, so it also ends as null.
     */
    private String getDob(){
        String returnDate = null;
        try {
            Date date = formatView.parse(inputDob.getText().toString());
            returnDate = formatSystem.format(date);
        } catch (ParseException e) {
            Toast.makeText(RegisterFinishActivity.this, "Invalid format date. Format date dd-MM-yyyy", Toast.LENGTH_SHORT).show();
        }
        return returnDate;
    }

    private Date getDobDate(){
        Date returnDate = null;
        try {
            returnDate = formatView.parse(inputDob.getText().toString());

        } catch (ParseException e) {
            Toast.makeText(RegisterFinishActivity.this, "Invalid format date. Format date dd-MM-yyyy", Toast.LENGTH_SHORT);
        }
        return returnDate;
    }

    /**
     * 1 selects "in", anything else "en". The code is saved to the session first, then handed to
     * LocalizationActivity's setLanguage. The tap handlers sit on labelID and labelEN.
     */
    private void languageChangeListener(int selectedLanguage){
        if(selectedLanguage == 1){
            this.selectedLanguage = "in";
            labelID.setTextColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.colorAccent));
            borderID.setBackgroundColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.colorAccent));
            labelEN.setTextColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.dark_grey_2));
            borderEN.setBackgroundColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.dark_grey_2));
        } else {
            this.selectedLanguage = "en";
            labelEN.setTextColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.colorAccent));
            borderEN.setBackgroundColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.colorAccent));
            labelID.setTextColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.dark_grey_2));
            borderID.setBackgroundColor(ContextCompat.getColor(RegisterFinishActivity.this, R.color.dark_grey_2));
        }
        session.setLocale(this.selectedLanguage);
        setLanguage(this.selectedLanguage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_finishing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.title_activity_register_finishing);
        setSupportActionBar(toolbar);
        session = new SessionHandler(RegisterFinishActivity.this);

        inputFullname = findViewById(R.id.input_fullname);
        inputDob      = findViewById(R.id.input_dob);
        genderMale    = findViewById(R.id.gender_male);
        genderFemale  = findViewById(R.id.gender_female);
        maleLabel     = findViewById(R.id.male_label);
        maleBorder    = findViewById(R.id.male_border);
        femaleLabel   = findViewById(R.id.female_label);
        femaleBorder  = findViewById(R.id.female_border);
        languageID     = findViewById(R.id.language_id);
        languageEN     = findViewById(R.id.language_en);
        labelID        = findViewById(R.id.label_id);
        labelEN        = findViewById(R.id.label_en);
        borderID       = findViewById(R.id.border_id);
        borderEN       = findViewById(R.id.border_en);
        saveButton     = findViewById(R.id.save_button);

        // Male is preselected to match the field default, though its highlight is set only when
        // genderChangeListener runs.
        selectedGender = 1;
        genderMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderChangeListener(1);
            }
        });

        genderFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderChangeListener(2);
            }
        });

        labelID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageChangeListener(1);
            }
        });

        labelEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageChangeListener(2);
            }
        });

        // Gender and language come from the fields last set by the tap handlers. The date is
        // parsed again from inputDob as a Date.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(attemptToContinue()){
                    updateUserData(inputFullname.getText().toString(), selectedGender,  getDobDate(), selectedLanguage);
                }
            }
        });

        inputDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog keeps the dialog after its first creation, so onCreateDialog runs
                // once and the max date is computed only then.
                showDialog(DATE_DIALOG_ID);
            }
        });

    }

    /**
     * For DATE_DIALOG_ID, builds a picker whose latest selectable day is 17 years before now,
     * measured when the dialog is built. Example: built on 10 June of year Y, the latest allowed
     * day is 10 June of Y-17. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DATE_DIALOG_ID) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -17);
            DatePickerDialog datePickerDialog =  new DatePickerDialog(this, myDateListener, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
            return datePickerDialog;
        }
        return null;
    }

    /**
     * Listener the picker built in onCreateDialog reports to; the month it receives is zero-based,
     * as Calendar expects.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view,int year, int month, int dayOfMonth) {

            Calendar calMinAge = new GregorianCalendar(year-17, month, dayOfMonth,23,59);
            if(calMinAge.getTime().getTime() > calMinAge.getTimeInMillis()){
                Toast.makeText(RegisterFinishActivity.this,getString(R.string.min_age),Toast.LENGTH_SHORT).show();
            } else {
                setDOB(year,month,dayOfMonth);
            }
        }
    };

    /**
     * The calendar keeps the current time of day, but only the date reaches inputDob, formatted
     * with formatView.
     */
    private void setDOB(int y, int m, int d){
        Calendar calendar = Calendar.getInstance();
        calendar.set(y,m,d);
        inputDob.setText(formatView.format(calendar.getTime()));
    }

    /**
     * The request body carries an empty avatar, the session's username, email and phone, and the
     * new name, gender and birth date. The language goes only into the session after success.
     */
    private void updateUserData(final String fullName, final int genderId, final Date dob, final  String language){

        JSONObject param = new JSONObject();
        try {
            param.put("user_avatar", "");
            param.put("username", session.getUsername());
            param.put("full_name", fullName);
            param.put("email", session.getEmail());
            param.put("phone", session.getPhone());
            param.put("gender_id", genderId);
            // Sent as epoch milliseconds. The date was parsed with no time part, so it is local
            // midnight of that day.
            param.put("dob", dob.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ProgressDialog progressDialog = ProgressDialog.show(RegisterFinishActivity.this,"", getString(R.string.please_wait), true, false);

        Log.d("ParamupdateUserData",param.toString());

        StringRequestAsJson updateData = new StringRequestAsJson(RegisterFinishActivity.this, param, Request.Method.POST, "https://api.example:443/tbike/mobile_home/profile/update", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("updateUserData", response);
                // The response body is logged but not inspected, so any reply reaching this
                // listener is treated as saved. The session gets the date as yyyy-MM-dd through
                // formatSystem.
                session.updateUserInfo(fullName, session.getUsername(), session.getPhone(), session.getEmail(),formatSystem.format(dob), genderId, language);
                progressDialog.dismiss();
                Toast.makeText(RegisterFinishActivity.this, getString(R.string.data_saved), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(RegisterFinishActivity.this, HomeActivity.class);
                startActivity(intent);
                // finish() keeps this screen out of the back stack once the home screen opens.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("err-updateUserData", "" + error);
                progressDialog.dismiss();
                // On failure the user stays on this screen with the entered values, and save can
                // be pressed again.
                Toast.makeText(RegisterFinishActivity.this, getString(R.string.connection_problem_try), Toast.LENGTH_LONG).show();
            }
        });
        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(updateData);
    }

}
