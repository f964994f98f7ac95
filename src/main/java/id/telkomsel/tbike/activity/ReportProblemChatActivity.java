/*
 * Shows the chat thread for one problem report and lets the user post messages to it. All loading
 * and sending goes through a presenter, which calls back through onShowChat and onAddChat. The
 * problem id comes from the launching intent, and paramId replaces it when non-zero. One shared
 * pagination object tracks paging: its start moves on by 10 on each pull-to-refresh and by one for
 * each message sent.
 */
package id.telkomsel.tbike.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.adapter.ChatAdapter;
import id.telkomsel.tbike.contract.ChatView;
import id.telkomsel.tbike.model.ProblemDetailChat;
import id.telkomsel.tbike.model.param.PaginationParam;
import id.telkomsel.tbike.presenter.ChatPresenter;

import java.util.List;

public class ReportProblemChatActivity extends AppCompatActivity implements ChatView{

    ChatPresenter presenter;
    Long userId, problemId;
    String userFullName, bikeName;
    /**
     * A second source for the problem id; 0 means it was not supplied.
     */
    public long paramId;

    @BindView(R.id.et_chat)
    EditText etChat;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rv_chat)
    RecyclerView rvChat;

    @BindView(R.id.swiper)
    SwipeRefreshLayout swiper;

    LinearLayoutManager layoutManager;
    ChatAdapter adapter;
    PaginationParam pagination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitle(R.string.title_activity_report_chat);

        pagination = new PaginationParam();

        userId = getIntent().getLongExtra("userId", 0L);
        problemId = getIntent().getLongExtra("problemId", 0L);
        userFullName = getIntent().getStringExtra("userFullName");
        bikeName = getIntent().getStringExtra("bikeName");
        paramId = getIntent().getLongExtra("paramId", 0L);

        if(paramId != 0)
            problemId = paramId;

        // Views are bound before the presenter is attached and the send listener is set, since the
        // callbacks use etChat, swiper and rvChat.
        ButterKnife.bind(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Items are laid out top to bottom in list order.
        layoutManager.setReverseLayout(false);

        initPresenter();
        onAttachView();
        setupToolbar();

        swiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull asks for the next page: start 0 becomes 10, then 20.
                pagination.start = pagination.start + 10;
                presenter.showChat(problemId, pagination);
            }
        });
    }

    /**
     * Empty or whitespace-only input is ignored. The field is cleared only in onAddChat, after the
     * presenter reports the message as added.
     */
    public void addButtonListener() {
        ImageView add = findViewById(R.id.iv_send);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = etChat.getText().toString().trim();
                if(!message.equals("")){
                    presenter.addChat(message, problemId);
                }
            }
        });
    }

    void setupToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable homeIcon = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        homeIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(homeIcon);
    }

    public void initPresenter() {
        // Besides this view, the presenter gets the user and bike details read from the intent.
        presenter = new ChatPresenter(this, getApplicationContext(), userId, userFullName, bikeName);
    }

    @Override
    public void onAttachView() {
        presenter.onAttach(this, getApplicationContext());
        // The first page is requested as soon as the view is attached.
        presenter.showChat(problemId, pagination);
        addButtonListener();
    }

    @Override
    public void onDetachView() {
        presenter.onDetach();
    }

    @Override
    public void onShowChat(List<ProblemDetailChat> listChat) {

        // Stops the refresh indicator that the swipe started.
        if(swiper.isRefreshing()){
            swiper.setRefreshing(false);
        }
        // The first result creates the adapter and attaches the layout manager. Later results
        // replace the adapter's list.
        if(adapter == null){
            adapter = new ChatAdapter(ReportProblemChatActivity.this, listChat, userId);
            rvChat.setLayoutManager(layoutManager);
            rvChat.setAdapter(adapter);
            rvChat.smoothScrollToPosition(adapter.getItemCount());
        } else {
            adapter.setListChat(listChat);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAddChat(List<ProblemDetailChat> listChat) {
        // Before the first page has loaded there is no adapter yet: onShowChat creates it.
        etChat.setText("");
        // The sent message is now the newest on the server, so older pages start one further on.
        pagination.start++;
        if(adapter == null){
            onShowChat(listChat);
        } else {
            adapter.setListChat(listChat);
            adapter.notifyDataSetChanged();
        }
        // Scrolls to the end of the list so the sent message is in view.
        rvChat.smoothScrollToPosition(adapter.getItemCount());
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
}
