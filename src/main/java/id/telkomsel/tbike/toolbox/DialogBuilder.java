package id.telkomsel.tbike.toolbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.service.TbikeRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * Builds and shows the app's message dialogs. An empty or null title is not shown. Every button
 * dismisses its dialog first and then runs its action, if any; an exception thrown by an action
 * is only printed.
 */
public class DialogBuilder {

    private Context context;
    private String title;
    private String message;

    public DialogBuilder(Context context, String message) {
        this(context, null, message);
    }

    public DialogBuilder(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    private AlertDialog.Builder builder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        return builder;
    }

    /**
     * Dismisses the dialog, then runs the action. A null action only dismisses.
     */
    private static void dismissAndRun(DialogInterface dialog, Callable<Void> action) {
        dialog.dismiss();
        if (action != null) {
            try {
                action.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The activity behind the context, unwrapping ContextWrappers; null when there is none.
     */
    private Activity hostActivity() {
        Context ctx = context;
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    /**
     * Message with a single OK button that closes the dialog.
     */
    public void show_and_dismiss() {
        builder().setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Message with a single OK button that closes the dialog and finishes the host activity. The
     * dialog cannot be cancelled, so the activity always closes through the button.
     */
    public void show_and_finish() {
        builder().setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Activity activity = hostActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }).show();
    }

    /**
     * Standard dialog with a positive and a negative button.
     */
    public void show_with_dualbutton(String positiveLabel, final Callable<Void> positiveAction,
                                     String negativeLabel, final Callable<Void> negativeAction) {
        builder().setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissAndRun(dialog, positiveAction);
            }
        }).setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissAndRun(dialog, negativeAction);
            }
        }).show();
    }

    /**
     * Custom dialog with the two buttons stacked, the positive one on top.
     */
    public void show_styled_dualbutton(String positiveLabel, Callable<Void> positiveAction,
                                       String negativeLabel, Callable<Void> negativeAction) {
        showStyled(LinearLayout.VERTICAL, message, positiveLabel, positiveAction, negativeLabel, negativeAction);
    }

    /**
     * Custom dialog with the two buttons side by side, the positive one on the left.
     */
    public void show_styled_dualbutton_horizontal(String positiveLabel, Callable<Void> positiveAction,
                                                  String negativeLabel, Callable<Void> negativeAction) {
        showStyled(LinearLayout.HORIZONTAL, message, positiveLabel, positiveAction, negativeLabel, negativeAction);
    }

    /**
     * Confirms an engine lock/unlock. The title names the bike; the warning depends on the bike
     * status (1 = active). "ok" sends the command, "cancel" only closes.
     */
    public void show_warning_switch_engine(int status, Callable<Void> ok, Callable<Void> cancel) {
        String warning = context.getString(status == 1
                ? R.string.engine_switch_warning_active
                : R.string.engine_switch_warning_inactive);
        showStyled(LinearLayout.HORIZONTAL, warning,
                context.getString(R.string.engine_switch_confirm), ok,
                context.getString(android.R.string.cancel), cancel);
    }

    private void showStyled(int orientation, String text,
                            String positiveLabel, final Callable<Void> positiveAction,
                            String negativeLabel, final Callable<Void> negativeAction) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_dual_button, null);
        TextView titleView = view.findViewById(R.id.dialog_title);
        TextView messageView = view.findViewById(R.id.dialog_message);
        LinearLayout buttonContainer = view.findViewById(R.id.button_container);
        Button positiveButton = view.findViewById(R.id.positive_button);
        Button negativeButton = view.findViewById(R.id.negative_button);

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(text)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(text);
        }

        buttonContainer.setOrientation(orientation);
        LinearLayout.LayoutParams positiveParams;
        LinearLayout.LayoutParams negativeParams;
        if (orientation == LinearLayout.HORIZONTAL) {
            positiveParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            negativeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        } else {
            positiveParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            negativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        positiveButton.setLayoutParams(positiveParams);
        negativeButton.setLayoutParams(negativeParams);
        positiveButton.setText(positiveLabel);
        negativeButton.setText(negativeLabel);

        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndRun(dialog, positiveAction);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndRun(dialog, negativeAction);
            }
        });
        dialog.show();
    }

    /**
     * Posts the form and shows the server's message: on success its dialog closes the screen,
     * otherwise it only dismisses. Sent once, since a repeated request would repeat the change.
     */
    public static void postAndShowMessage(final Activity activity, String url, JSONObject param) {
        final ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), true, false);
        StringRequestAsJson request = new StringRequestAsJson(activity, param, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject result = new JSONObject(response);
                    DialogBuilder dialogBuilder = new DialogBuilder(activity, result.optString("message"));
                    if (result.getBoolean("status")) {
                        dialogBuilder.show_and_finish();
                    } else {
                        dialogBuilder.show_and_dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                DefaultResponseErrorListener.getInstance(activity).onErrorResponse(error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TbikeRequestQueue.getInstance(activity).addToRequestQueue(request);
    }
}
