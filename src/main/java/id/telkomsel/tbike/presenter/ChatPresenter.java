/*
 * Presenter for one problem's chat screen. It loads pages of chat history from the server and
 * posts new messages through the app's shared Volley request queue, and keeps every loaded message
 * in one list that it hands to the view. Each history page is reversed and put in front of the
 * messages already held, and then the whole list is marked again with date bubbles, so the first
 * message of each day carries a heading. A sent message is added locally only after the server
 * reports success, stamped with the current time and with the user and bike details passed to the
 * constructor. Failures show a toast, and a 401 answer opens the login screen.
 */
package id.telkomsel.tbike.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.activity.LoginActivity;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.contract.ChatView;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.interfaces.base_contract.Presenter;
import id.telkomsel.tbike.model.ProblemDetailChat;
import id.telkomsel.tbike.model.RequestResponse;
import id.telkomsel.tbike.model.param.PaginationParam;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;
import id.telkomsel.tbike.utility.DateUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPresenter implements Presenter<ChatView> {
    private Context mContext;
    private ChatView mView;
    /**
     * Pass-local flags for markDateBubbles. They record whether the "today" heading, or the
     * heading for the current earlier day, has already been given out in this pass.
     */
    boolean todayBubbleShown = false;
    boolean dateBubbleShown = false;
    /**
     * The newest day reached so far in the current marking pass. It is null between passes.
     */
    private LocalDate lastLocalDate;
    private Long userId;
    private String userFullName;
    private SessionHandler session;
    /**
     * Taken once in the constructor, so "today" means the day the presenter was created, not the
     * day the list is marked.
     */
    private LocalDate nowLocaleDate;
    private String bikeName;
    private Locale locale;
    /**
     * All loaded messages, oldest first. The view receives this list instance, so its contents are
     * replaced in place where possible.
     */
    List<ProblemDetailChat> chatMessages = new ArrayList<>();

    public ChatPresenter(ChatView mView, Context mContext, Long userId, String userFullName, String bikeName) {
        this.mView = mView;
        this.mContext = mContext;
        this.userId = userId;
        this.userFullName = userFullName;
        this.bikeName = bikeName;
        session = new SessionHandler(mContext);
        // Only the stored value "en" selects English. Any other value builds a Locale from the
        // string "in_ID", which is used only to format bubble dates.
        if (session.getLocale().equals("en")) {
            locale = Locale.ENGLISH;
        } else {
            locale = new Locale("in_ID");
        }
        // A date without time, in the default time zone, used as the "today" reference by
        // markDateBubbles and sendChatMessage.
        nowLocaleDate = new LocalDate(new Date());
    }

    // Marks the first message of each day with a date bubble ("today" for the current day).
    private List<ProblemDetailChat> markDateBubbles(List<ProblemDetailChat> models) {
        List<ProblemDetailChat> modelList = new ArrayList<>();
        for (ProblemDetailChat m : models) {
            Date createdDate = new Date(m.getDateCreated());
            LocalDate currentLocaleDate = new LocalDate(createdDate);

            // The first message only records its day. dateBubbleShown is still false, so it gets a
            // bubble below.
            if (lastLocalDate == null) {
                lastLocalDate = currentLocaleDate;
            } else if (lastLocalDate.compareTo(currentLocaleDate) < 0) {
                lastLocalDate = currentLocaleDate;
                dateBubbleShown = false;
            }

            // Messages from today use their own flag, so only the first of them gets the "today"
            // title, whatever earlier days came before it.
            if (nowLocaleDate.compareTo(currentLocaleDate) == 0) {
                if (!todayBubbleShown) {
                    m.setBubbleShow(true);
                    m.setBubbleTitle(mContext.getString(R.string.today));
                    todayBubbleShown = true;
                } else {
                    m.setBubbleShow(false);
                }
            } else {
                if (!dateBubbleShown) {
                    m.setBubbleShow(true);
                    // The heading is an abbreviated weekday, an abbreviated month and a two-digit
                    // day, in the locale chosen in the constructor.
                    m.setBubbleTitle(DateUtil.formatStringDate(createdDate, "EEE, MMM dd", locale));
                    dateBubbleShown = true;
                } else {
                    m.setBubbleShow(false);
                }
            }
            m.setBikeName(bikeName);
            modelList.add(m);
        }

        // The flags and lastLocalDate are cleared after each pass, so every call re-marks the
        // whole list from its first message; markDateBubbles must get the complete list, not a tail.
        // Bubble flags and the bike name are set on the passed objects themselves. Empty input
        // returns an empty list.
        lastLocalDate = null;
        todayBubbleShown = false;
        dateBubbleShown = false;

        return modelList;
    }

    /**
     * Sends the pagination fields plus problem_id as a POST. The callback prepends the returned
     * page to the messages already held.
     */
    void fetchChatHistory(Long problemId, PaginationParam p) {
        JSONObject paramObject = p.getJsonObject();
        try {
            paramObject.put("problem_id", problemId);

            final StringRequestAsJson jsonObjReq = new StringRequestAsJson(mContext,
                    paramObject, Request.Method.POST, "https://api.example:443/mobile/problem/detail/list", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        RequestResponse rr = new Gson().fromJson(response.toString(), RequestResponse.class);
                        if (rr.isStatus()) {
                            Type listType = new TypeToken<ArrayList<ProblemDetailChat>>() {
                            }.getType();
                            // The generic data field is serialized back to JSON and parsed again
                            // so that Gson builds typed ProblemDetailChat objects.
                            List<ProblemDetailChat> problemDetailChatList = new Gson().fromJson(new Gson().toJson(rr.getData()), listType);
                            List<ProblemDetailChat> mList;
                            mList = new ArrayList<>();
                            // After reversal the page goes before the held messages. With [C, D]
                            // held and a page [B, A], the list becomes [A, B, C, D].
                            Collections.reverse(problemDetailChatList);
                            mList.addAll(problemDetailChatList);
                            mList.addAll(chatMessages);
                            // The list is cleared and refilled rather than replaced, so the list
                            // object the view already holds shows the new contents.
                            chatMessages.clear();
                            chatMessages.addAll(markDateBubbles(mList));
                            mView.onShowChat(chatMessages);

                        } else {
                            Toast.makeText(mContext, rr.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A parse failure or a failure in the view is printed and swallowed, and
                        // the view keeps its previous list.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The toast is shown for every error, before the cause is examined.
                    Toast.makeText(mContext, "Connection problem", Toast.LENGTH_SHORT).show();
                    NetworkResponse networkResponse = error.networkResponse;
                    // With no response, as on a timeout or no connection, nothing beyond the toast
                    // and the stack trace happens.
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                        }
                    } else {
                        // The body is decoded with the platform default charset and is expected to
                        // be JSON with "status" and "message". A missing key throws JSONException,
                        // which is caught below.
                        String data = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            Log.e("Error Status", status);
                            Log.e("Error Message", message);

                            if (networkResponse.statusCode == 404) {

                            } else if (networkResponse.statusCode == 401) {
                                message = message + " Please login again";
                                // On 401 the queue's cancelPendingRequests is called with a null
                                // tag, and then the login activity is started from the stored
                                // context.
                                TbikeRequestQueue.getInstance(mContext).cancelPendingRequests(null);
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));

                            } else if (networkResponse.statusCode == 500) {
                                message = message + " Something is getting wrong";

                            } else {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    error.printStackTrace();
                }
            });

            // Allows 120000 ms per attempt, with zero retries.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            TbikeRequestQueue.getInstance(mContext).addToRequestQueue(jsonObjReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the text for the problem. On success the message is built locally from constructor
     * data rather than from the response body.
     */
    void sendChatMessage(final Long problemId, final String message) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("problem_id", problemId);
            paramObject.put("message", message);

            final StringRequestAsJson jsonObjReq = new StringRequestAsJson(mContext,
                    paramObject, Request.Method.POST, "https://api.example:443/mobile/problem/add-message", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        RequestResponse rr = new Gson().fromJson(response.toString(), RequestResponse.class);
                        if (rr.isStatus()) {
                            ProblemDetailChat problemDetailChat = new ProblemDetailChat();
                            problemDetailChat.setUserId(userId);
                            problemDetailChat.setMessage(message);
                            problemDetailChat.setUserFullname(userFullName);
                            // Milliseconds since the epoch, which markDateBubbles and the day
                            // check below turn back into a LocalDate.
                            problemDetailChat.setDateCreated(new Date().getTime());
                            problemDetailChat.setBikeName(bikeName);
                            problemDetailChat.setDateCreated(new Date().getTime());
                            // A new message needs a bubble only when no message from today is
                            // last. If the list is empty, or the last message is from yesterday,
                            // the whole list is marked again and the new message gets "today".
                            // Otherwise it is appended with no bubble.
                            if (chatMessages.isEmpty()
                                    || new LocalDate(chatMessages.get(chatMessages.size() - 1).getDateCreated()).compareTo(nowLocaleDate) < 0) {
                                chatMessages.add(problemDetailChat);
                                // markDateBubbles returns a new list, so from here the field refers to a
                                // different instance than the one last handed to the view.
                                chatMessages = markDateBubbles(chatMessages);
                            } else {
                                chatMessages.add(problemDetailChat);
                            }
                            // The view is handed the current list, which can be a new instance
                            // after the marking branch.
                            mView.onAddChat(chatMessages);

                        } else {
                            // A status of false from the server is shown in a dialog instead of a
                            // toast.
                            new DialogBuilder(mContext, rr.getMessage()).show_and_dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(mContext, "Connection problem", Toast.LENGTH_SHORT).show();
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                        }
                    } else {
                        String data = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            Log.e("Error Status", status);
                            Log.e("Error Message", message);

                            if (networkResponse.statusCode == 404) {

                            } else if (networkResponse.statusCode == 401) {
                                message = message + " Please login again";
                                TbikeRequestQueue.getInstance(mContext).cancelPendingRequests(null);
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));

                            } else if (networkResponse.statusCode == 500) {
                                message = message + " Something is getting wrong";

                            } else {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    error.printStackTrace();
                }
            });

            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            TbikeRequestQueue.getInstance(mContext).addToRequestQueue(jsonObjReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Note the argument order: text first, then problem id, swapped when passed to
     * sendChatMessage.
     */
    public void addChat(String s, Long problemId) {
        sendChatMessage(problemId, s);
    }

    @Override
    public void onAttach(ChatView view, Context context) {
        mContext = context;
        mView = view;
    }

    @Override
    public void onDetach() {
        // Only the view reference is cleared, and the context and loaded messages remain.
        mView = null;
    }

    /**
     * Delegates to fetchChatHistory. Each call prepends one more page to the held messages.
     */
    public void showChat(Long problemId, PaginationParam paginationParam) {
        fetchChatHistory(problemId, paginationParam);
    }
}
