/*
 * Lists the user's problem reports page by page. Tapping a report opens its chat, and a button
 * opens the report form; both are launched with request code 3090. A presenter loads pages from
 * the pagination's JSON form and returns them through onShowList, which creates the adapter once
 * and then swaps its list. When the report form comes back with a success extra, paging resets to
 * the first page and the list reloads.
 */
package id.telkomsel.tbike.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.adapter.ReportProblemListAdapter;
import id.telkomsel.tbike.contract.ReportProblemListView;
import id.telkomsel.tbike.model.Problem;
import id.telkomsel.tbike.model.param.PaginationParam;
import id.telkomsel.tbike.presenter.ReportProblemListPresenter;

import java.util.List;

public class ReportProblemList2Activity extends AppCompatActivity implements ReportProblemListView{

    ReportProblemListPresenter presenter;
    ReportProblemListAdapter adapter;
    LinearLayoutManager layoutManager;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.swipy)
    SwipyRefreshLayout swipy;

    @BindView(R.id.btn_create_report)
    Button btnCreateReport;

    PaginationParam pagination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_problem_list);
        setTitle(R.string.title_activity_report_problem_list);

        pagination = new PaginationParam();
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        initPresenter();
        // Binding happens before onAttachView, so the bound views exist when the presenter
        // delivers the list.
        ButterKnife.bind(this);
        onAttachView();
        setupToolbar();

        // A pull from either direction is handled the same way.
        swipy.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Advances the page only when the current list holds at least 10 items. With
                // fewer, or no list yet, the same start is sent again and the current page reloads.
                if(adapter != null && adapter.getListProblem().size() >= 10){
                    pagination.start = pagination.start + 10;
                }
                presenter.showList(pagination.getJsonObject());
            }
        });
    }

    private void initPresenter() {
        presenter = new ReportProblemListPresenter();
    }

    @Override
    public void onAttachView() {
        presenter.onAttach(this, getApplicationContext());
        // The first page is requested right after attaching.
        presenter.showList(pagination.getJsonObject());
    }

    @Override
    public void onDetachView() {
        presenter.onDetach();
    }

    void setupToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable homeIcon = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        homeIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(homeIcon);
    }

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

    @Override
    public void onShowList(List<Problem> listProblem) {
        if(swipy.isRefreshing()){
            swipy.setRefreshing(false);
        }
        if(adapter == null){
            // Tapping a report opens its chat, passing the report's user id, report id, user name
            // and bike name as extras.
            adapter = new ReportProblemListAdapter(this, listProblem, new ReportProblemListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Problem problem) {
                    Log.d("Problem_Report", problem.getId() + ":" + problem.getBikeBrandName());
                    Intent intent = new Intent(ReportProblemList2Activity.this, ReportProblemChatActivity.class);
                    intent.putExtra("userId", problem.getUserId());
                    intent.putExtra("problemId", problem.getId());
                    intent.putExtra("userFullName", problem.getUserFullname());
                    intent.putExtra("bikeName", problem.getBikeName());
                    startActivityForResult(intent, 3090);
                }
            });
            recycler.setLayoutManager(layoutManager);
            recycler.setAdapter(adapter);
        }else{
            // Later pages and reloads replace the adapter's list and redraw it.
            adapter.setListProblem(listProblem);
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.btn_create_report)
    void onCreateReport(Button btn){
        Intent createReport = new Intent(this, ReportProblemActivity.class);
        // Uses the same request code as the chat screen. onActivityResult tells the two apart only
        // by RESULT_OK and the success extra.
        startActivityForResult(createReport, 3090);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3090) {
            if (resultCode == RESULT_OK) {
                // Only ReportProblemActivity returns RESULT_OK, and always with an intent, so data
                // is non-null here. The reload starts again from the first page, where the new
                // report is.
                if(data.getBooleanExtra("success", false)){
                    // A report was sent successfully: reload the list
                    pagination.start = 0;
                    presenter.showList(pagination.getJsonObject());
                }
            }
        }
    }
}
