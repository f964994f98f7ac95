/*
 * Drives a two-tab screen for booking a bike service and browsing past services, with a presenter
 * doing the loading and posting. onCreate binds views, reads preselected ids from the intent,
 * seeds a one-month history range and attaches the presenter, which starts loading outlets, bikes
 * and service hours. The results come back through the onLoad callbacks, which fill the spinners
 * and the hour radio group, and choosing a bike loads its service types. Booking validates the
 * form, asks for confirmation and builds a CreateService from the selections; on success it clears
 * the form and shows the history tab, which reloads history for the chosen date range.
 */
package id.telkomsel.tbike.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.adapter.ServiceHistoryAdapter;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.contract.ServiceBikeView;
import id.telkomsel.tbike.model.MyBike;
import id.telkomsel.tbike.model.Outlet;
import id.telkomsel.tbike.model.ResponseServiceHistory;
import id.telkomsel.tbike.model.ServiceHistory;
import id.telkomsel.tbike.model.ServiceHours;
import id.telkomsel.tbike.model.ServiceMaintenance;
import id.telkomsel.tbike.model.param.CreateService;
import id.telkomsel.tbike.model.param.PaginationDateParam;
import id.telkomsel.tbike.presenter.ServiceBikePresenter;
import id.telkomsel.tbike.toolbox.DialogBuilder;
import id.telkomsel.tbike.utility.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ServiceBikeActivity extends AppCompatActivity implements View.OnClickListener, ServiceBikeView{

    // Variables & Activity Components
    Integer selectedBikeId = 0, selectedOutletId = 0, selectedServiceId = 0;
    SessionHandler sessionHandler;
    /**
     * Replaced wholesale by onLoadHistory, so the adapter must be handed each new list rather than
     * relying on this reference.
     */
    List<ServiceHistory> historyList = new ArrayList<>();
    ServiceBikePresenter presenter;
    /**
     * Shared query state for history loads; switchTab and both date listeners rewrite its dates
     * and reset start to 0 before each load.
     */
    PaginationDateParam paginationParam = new PaginationDateParam();
    ServiceHistoryAdapter historyAdapter;
    /**
     * These three lists stay null until their onLoad callbacks run, and the compare methods and
     * the booking step index into them, so they depend on those loads having finished.
     */
    List<MyBike> bikes;
    List<Outlet> outlets;
    List<ServiceMaintenance> serviceTypes;
    /**
     * Assigned in initDatePickerListener; showDatePicker passes whichever one matches the field
     * being edited.
     */
    DatePickerDialog.OnDateSetListener startDateListener, endDateListener, bookingDateListener;

    // View Components
    @BindView(R.id.triangle_left)ImageView triangleLeft;
    @BindView(R.id.triangle_right)ImageView triangleRight;
    @BindView(R.id.container_service_history)LinearLayout containerServiceHistory;
    @BindView(R.id.container_service_book)LinearLayout containerServiceBook;
    @BindView(R.id.spinner_select_bike)Spinner spinnerSelectBike;
    @BindView(R.id.spinner_outlet)Spinner spinnerOutlet;
    @BindView(R.id.spinner_service_type)Spinner spinnerService;
    @BindView(R.id.toolbar)Toolbar toolbar;
    @BindView(R.id.tvServiceBooking)TextView tvServiceBooking;
    @BindView(R.id.tvServiceHistory)TextView tvServiceHistory;
    @BindView(R.id.error_spinner_bike)TextView errorBike;
    @BindView(R.id.error_spinner_outlet)TextView errorOutlet;
    @BindView(R.id.error_spinner_service)TextView errorService;
    @BindView(R.id.error_spinner_date)TextView errorDate;
    @BindView(R.id.error_radio_group)TextView errorHour;

    @BindView(R.id.btn_book)Button btnBook;
    @BindView(R.id.etStartDate)EditText etStartDate;
    @BindView(R.id.etEndDate)EditText etEndDate;
    @BindView(R.id.et_select_date)EditText etSelectDate;
    @BindView(R.id.pbMyBike)ProgressBar pbMyBike;
    @BindView(R.id.pbOutlet)ProgressBar pbOutlet;
    @BindView(R.id.pbServiceHours)ProgressBar pbServiceHours;
    @BindView(R.id.pbServiceType)ProgressBar pbServiceType;
    @BindView(R.id.lvHistory)RecyclerView recycler;
    @BindView(R.id.nsScroll)NestedScrollView nsScroll;
    /**
     * Each child button's id is set to a ServiceHours id in onLoadHour, so the checked id is used
     * directly as the booking's service hour id.
     */
    @BindView(R.id.rgHour)RadioGroup rgHour;

    /**
     * Puts the booking form back to its placeholders after a successful booking; position 0 of
     * each spinner is the placeholder row that verifyForm rejects.
     */
    private void clearForm() {
        spinnerOutlet.setSelection(0);
        spinnerSelectBike.setSelection(0);
        spinnerService.setSelection(0);
        etSelectDate.setText("");
        // Radio button: the group keeps its checked id after its buttons are removed, so clear it first
        rgHour.clearCheck();
        rgHour.removeAllViews();
        // The hour buttons were just removed and onLoadHour only appends, so they must be
        // reloaded, and without removeAllViews the reload would duplicate them.
        presenter.loadServiceHours(pbServiceHours);
    }

    /**
     * Builds, but does not show, a picker that opens on today; the magic number picks both the
     * listener and the allowed range.
     */
    private DatePickerDialog showDatePicker(int param) {
        DatePickerDialog datePickerDialog = null;
        // 9999 is the booking date: the earliest day allowed is today and there is no upper limit.
        if (param == 9999) {
            Calendar calendar = Calendar.getInstance();
            datePickerDialog = new DatePickerDialog(this, bookingDateListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        } else if (param == 999) {
            Calendar calendar = Calendar.getInstance();
            Calendar minCalendar = Calendar.getInstance();
            minCalendar.add(Calendar.MONTH, -3);
            datePickerDialog = new DatePickerDialog(this, startDateListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } else {
            Calendar calendar = Calendar.getInstance();
            Calendar minCalendar = Calendar.getInstance();
            minCalendar.add(Calendar.MONTH, -3);

            datePickerDialog = new DatePickerDialog(this, endDateListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
        }
        return datePickerDialog;

    }

    /**
     * Maps a bike id to its spinner position, which is one more than its list index because
     * position 0 is the placeholder. If bikes holds ids 7 and 12, id 12 gives 2, and an id that is
     * not found gives 0, the placeholder.
     */
    public int compareBikeId(int bikeId) {
        int result = 0;
        for (int i = 0; i < bikes.size(); i ++) {
            if (bikes.get(i).getId() == bikeId) {
                result = i + 1;
                break;
            }
        }
        return result;
    }

    /**
     * Same mapping for outlets: the index plus one, or 0 when the id is absent.
     */
    public int compareOutletId(int outletId) {
        int result = 0;
        for (int i = 0; i < outlets.size(); i ++ ) {
            if (outlets.get(i).getId() == outletId) {
                result = i + 1;
                break;
            }
        }
        return result;
    }

    /**
     * Same mapping for service types; serviceTypes is only set once a bike's types have loaded.
     */
    public int compareServiceId(int serviceId) {
        int result = 0;
        for (int i = 0; i < serviceTypes.size(); i ++) {
            if (serviceTypes.get(i).getId() == serviceId) {
                result = i + 1;
                break;
            }
        }
        return result;
    }

    /**
     * Must run before any date field is clicked, since showDatePicker hands these listeners to the
     * dialogs.
     */
    public void initDatePickerListener() {
        bookingDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, hence the plus one; month 0 and day 5 give
                // "05-01" before the year, matching the dd-MM-yyyy pattern parsed elsewhere.
                String resultMonth = String.format("%02d", (month + 1));
                String resultDay   = String.format("%02d", (day));
                String date        = resultDay + "-" + resultMonth + "-" + year;
                etSelectDate.setText(date);
            }
        };

        startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String resultMonth = String.format("%02d", (month + 1));
                String resultDay   = String.format("%02d", (day));
                String date        = resultDay + "-" + resultMonth + "-" + year;
                etStartDate.setText(date);
                // Both fields are re-read, so changing only the start date still sends the current
                // end date, and the history is then refetched from its first page.
                paginationParam.startDate = DateUtil.formatDate(etStartDate.getText().toString(), "dd-MM-yyyy");

                paginationParam.endDate = DateUtil.formatDate(etEndDate.getText().toString(), "dd-MM-yyyy");
                paginationParam.start   = 0;
                presenter.loadServiceHistory(paginationParam, pbMyBike);
            }
        };

        endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String resultMonth = String.format("%02d", (month + 1));
                String resultDay   = String.format("%02d", (day));
                String date        = resultDay + "-" + resultMonth + "-" + year;
                etEndDate.setText(date);
                // Mirrors the start listener: it takes both dates from the fields, resets paging
                // and reloads the history.
                paginationParam.startDate = DateUtil.formatDate(etStartDate.getText().toString(), "dd-MM-yyyy");

                paginationParam.endDate = DateUtil.formatDate(etEndDate.getText().toString(), "dd-MM-yyyy");
                paginationParam.start   = 0;
                presenter.loadServiceHistory(paginationParam, pbMyBike);
            }
        };
    }

    /**
     * Until a bike is chosen, the service spinner holds only this one entry, so its position stays
     * 0 and verifyForm flags the service as missing.
     */
    public void initTempDefaultService() {
        List<String> tempList = new ArrayList<>();
        tempList.add(0, getString(R.string.select_your_bike_first));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tempList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerService.setAdapter(adapter);
    }

    /**
     * Attaching must come before the loads so their callbacks have a view to report to; the three
     * loads are independent and their results may arrive in any order.
     */
    @Override
    public void onAttachView() {
        presenter.onAttach(this, this);
        presenter.loadOutlet(pbOutlet);
        presenter.loadMyBike(pbMyBike);
        presenter.loadServiceHours(pbServiceHours);
    }

    /**
     * Routes clicks from the two tab labels, the three date fields and the book button; the date
     * fields open pickers instead of taking typed input.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvServiceBooking) {
            switchTab(1);
        } else if (v.getId() == R.id.tvServiceHistory) {
            switchTab(2);
        } else if (v.getId() == R.id.et_select_date) {
            showDatePicker(9999).show();
        } else if (v.getId() == R.id.etStartDate) {
            showDatePicker(999).show();
        } else if (v.getId() == R.id.etEndDate) {
            showDatePicker(99).show();
        } else if (v.getId() == R.id.btn_book) {
            // The confirmation dialog only appears once every field passes; its cancel action does
            // nothing.
            if (verifyForm()) {
                new DialogBuilder(this, getString(R.string.data_confirmation), getString(R.string.are_you_sure_input_correct))
                        .show_styled_dualbutton_horizontal(getString(R.string.yes), new Callable<Void>() {
                            @Override
                            public Void call() {
                                // A non-cancelable spinner dialog blocks further input while the
                                // request runs and is handed to the presenter to close.
                                final ProgressDialog progressDialog = ProgressDialog.show(ServiceBikeActivity.this,
                                        "", getString(R.string.please_wait), true, false);
                                CreateService param = new CreateService();
                                // Subtracting 1 turns spinner positions back into list indexes.
                                // This is safe only because verifyForm has already rejected
                                // position 0, which would otherwise give index -1, and -1 (a list
                                // that did not load).
                                param.setOutletId(outlets.get(spinnerOutlet.getSelectedItemPosition() - 1).getId());
                                param.setBikeId(bikes.get(spinnerSelectBike.getSelectedItemPosition() - 1).getId());
                                param.setServiceId(serviceTypes.get(spinnerService.getSelectedItemPosition() - 1).getId());
                                param.setBookingTime(DateUtil.formatDate(etSelectDate.getText().toString(), "dd-MM-yyyy"));
                                // Works because the hour buttons carry ServiceHours ids as their
                                // view ids.
                                param.setServiceHourId(rgHour.getCheckedRadioButtonId());
                                presenter.addService(param, progressDialog);
                                return null;
                            }
                        }, getString(R.string.cancel), null);
            }
        }
    }

    /**
     * Wires the whole screen; the presenter must exist before onAttachView, which starts the first
     * loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_bike);
        setTitle(R.string.title_activity_service);
        sessionHandler = new SessionHandler(this);
        ButterKnife.bind(this);
        // 0 means no preselection; otherwise each id is matched to a spinner position when its
        // list arrives.
        selectedBikeId   = getIntent().getIntExtra("bikeId", 0);
        selectedOutletId = getIntent().getIntExtra("outletId", 0);
        selectedServiceId= getIntent().getIntExtra("serviceId", 0);

        historyAdapter   = new ServiceHistoryAdapter(this, historyList, sessionHandler);
        recycler.setAdapter(historyAdapter);

        LinearLayoutManager linearLayoutManager;
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setReverseLayout(false);
        recycler.setLayoutManager(linearLayoutManager);
        // The list sits inside a NestedScrollView, so turning off its own nested scrolling lets
        // the page scroll as one piece.
        recycler.setNestedScrollingEnabled(false);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        tvServiceBooking.setOnClickListener(this);
        tvServiceHistory.setOnClickListener(this);
        etSelectDate.setOnClickListener(this);
        btnBook.setOnClickListener(this);

        // The default history range runs from one month ago to today, written in the session's
        // locale in the same dd-MM-yyyy form that the listeners produce.
        Date today    = new Date();
        Calendar c    = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.MONTH, -1);

        etStartDate.setOnClickListener(this);
        etStartDate.setText(DateUtil.formatStringDate(c.getTime(), "dd-MM-yyyy", new Locale(sessionHandler.getLocale())));
        etEndDate.setOnClickListener(this);
        etEndDate.setText(DateUtil.formatStringDate(new Date(), "dd-MM-yyyy", new Locale(sessionHandler.getLocale())));
        presenter = new ServiceBikePresenter();
        onAttachView();
        initDatePickerListener();
        // Without the "activity" extra the screen opens on the history tab, which also triggers
        // the first history load.
        boolean fromActivity = getIntent().getBooleanExtra("activity", false);
        if (!fromActivity) {
            switchTab(2);
        }

        initTempDefaultService();
        spinnerSelectBike.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the placeholder, so only a real bike triggers a service-type load
                // for that bike's id, found by subtracting 1 from the position.
                if (position > 0) {
                    pbServiceType.setVisibility(View.VISIBLE);
                    presenter.loadServiceType(pbServiceType, bikes.get(spinnerSelectBike.getSelectedItemPosition() - 1).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * A failed booking leaves the form as it was so the user can retry; a successful one resets it
     * and shows history.
     */
    @Override
    public void onCreateService(boolean result) {
        if (result) {
            clearForm();
            switchTab(2);
        }

    }

    @Override
    public void onDetachView() {
        presenter.onDetach();
    }

    /**
     * Every load starts at 0, so the response replaces the shown list rather than appending a
     * page.
     */
    @Override
    public void onLoadHistory(ResponseServiceHistory response) {
        historyList = response.getList();
        historyAdapter.setListHistory(historyList);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Adds buttons without clearing the group first; callers that reload must remove the old ones,
     * as clearForm does.
     */
    @Override
    public void onLoadHour(List<ServiceHours> list) {
        for(ServiceHours item : list) {
            RadioButton rb = new RadioButton(this);
            rb.setId(item.getId());
            rb.setText(item.getName());
            rb.setTag(item.getId());
            rgHour.addView(rb);
        }

    }

    /**
     * The presenter builds the spinner labels, and the positions are assumed to run one ahead of
     * this list, as compareBikeId and the booking step expect.
     */
    @Override
    public void onLoadMyBike(List<MyBike> bikes) {
        this.bikes  = bikes;
        ArrayAdapter<String> bikeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, presenter.converListMyBike(this.bikes));
        bikeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSelectBike.setAdapter(bikeAdapter);

        // A preselected bike is chosen once the list arrives; a position above 0 passes through
        // the bike listener and loads that bike's service types.
        if (selectedBikeId != 0) {
            spinnerSelectBike.setSelection(compareBikeId(selectedBikeId));
        }
    }

    /**
     * Same pattern as the bikes: store the list, show its converted labels and apply any
     * preselected outlet.
     */
    @Override
    public void onLoadOutlet(List<Outlet> outlets) {
        this.outlets    = outlets;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, presenter.convertListOutlet(this.outlets));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOutlet.setAdapter(adapter);

        if (selectedOutletId != 0) {
            spinnerOutlet.setSelection(compareOutletId(selectedOutletId));
        }
    }

    /**
     * Called after each bike choice, so it replaces the previous bike's types and the placeholder
     * adapter.
     */
    @Override
    public void onLoadServiceType(List<ServiceMaintenance> serviceTypes) {
        this.serviceTypes = serviceTypes;
        ArrayAdapter<String> adapterType = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, presenter.convertListService(this.serviceTypes));
        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerService.setAdapter(adapterType);

        // The preselected service id is reapplied on every load, even after the user changes the
        // bike; an id missing from the new list selects position 0.
        if (selectedServiceId != 0) {
            spinnerService.setSelection(compareServiceId(selectedServiceId));
        }
    }

    /**
     * The toolbar's up arrow closes this screen instead of navigating to a parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Index 1 shows the booking form; any other value shows history and refetches it.
     */
    public void switchTab(int index) {
        if (index == 1) {
            containerServiceHistory.setVisibility(View.GONE);
            containerServiceBook.setVisibility(View.VISIBLE);
            triangleRight.setVisibility(View.GONE);
            triangleLeft.setVisibility(View.VISIBLE);
            tvServiceBooking.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvServiceHistory.setTextColor(ContextCompat.getColor(this, R.color.dark_grey_2));
        } else {
            containerServiceHistory.setVisibility(View.VISIBLE);
            containerServiceBook.setVisibility(View.GONE);
            triangleRight.setVisibility(View.VISIBLE);
            triangleLeft.setVisibility(View.GONE);
            tvServiceBooking.setTextColor(ContextCompat.getColor(this, R.color.dark_grey_2));
            tvServiceHistory.setTextColor(ContextCompat.getColor(this, R.color.white));

            // History is reloaded on every switch to this tab, using whatever dates the fields
            // hold at that moment.
            paginationParam.startDate = DateUtil.formatDate(etStartDate.getText().toString(), "dd-MM-yyyy");

            paginationParam.endDate = DateUtil.formatDate(etEndDate.getText().toString(), "dd-MM-yyyy");
            paginationParam.start   = 0;
            presenter.loadServiceHistory(paginationParam, pbMyBike);
        }
    }

    /**
     * Checks the fields in page order and updates every error label, so labels left from an
     * earlier try are hidden once their field is fixed. focusView keeps only the first failure:
     * with the bike and date missing, both errors show but focus goes to the bike spinner.
     */
    public boolean verifyForm() {
        boolean result        = true;
        View focusView        = null;

        int outletIndex       = spinnerOutlet.getSelectedItemPosition();
        int bikeIndex         = spinnerSelectBike.getSelectedItemPosition();
        int serviceIndex      = spinnerService.getSelectedItemPosition();
        String selectedDate   = etSelectDate.getText().toString();
        int rbId              = rgHour.getCheckedRadioButtonId();

        Log.d("HOUR_ID", "ID : " + rbId);
        // Also catches -1, the position reported when nothing is selected.
        if (outletIndex <= 0) {
            errorOutlet.setVisibility(View.VISIBLE);
            if (focusView == null) focusView = spinnerOutlet;
            result = false;
        } else {
            errorOutlet.setVisibility(View.GONE);
        }

        if (bikeIndex <= 0) {
            errorBike.setVisibility(View.VISIBLE);
            if (focusView == null) focusView = spinnerSelectBike;
            result = false;
        } else {
            errorBike.setVisibility(View.GONE);
        }

        // Only 0 is tested here, so the placeholder case is caught but a -1 position passes this
        // check.
        if (serviceIndex == 0) {
            errorService.setVisibility(View.VISIBLE);
            if (focusView == null) focusView = spinnerService;
            result = false;
        } else {
            errorService.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(selectedDate)) {
            errorDate.setVisibility(View.VISIBLE);
            if (focusView == null) focusView = etSelectDate;
            result  = false;
        } else {
            errorDate.setVisibility(View.GONE);
        }

        // -1 is what RadioGroup reports when no button is checked, which includes after clearCheck
        // or before the hours have loaded.
        if (rbId == -1) {
            errorHour.setVisibility(View.VISIBLE);
            if (focusView == null) focusView = rgHour;
            result  = false;
        } else {
            errorHour.setVisibility(View.GONE);
        }

        // Scrolls the booking container so the first invalid field comes into view, then gives it
        // focus.
        if (!result) {
            if (focusView != null) {
                nsScroll.requestChildFocus(containerServiceBook, focusView);
                focusView.requestFocus();
            }
        }
        return result;
    }
}
