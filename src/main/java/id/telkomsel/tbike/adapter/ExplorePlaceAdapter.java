/*
 * Lists points of interest as RecyclerView rows showing name, address, closing time, an optional
 * promo teaser and the travel distance and time from one origin. Binding a row sets its text,
 * wires taps on the place to NavigateActivity and taps on the promo to PromoDetailActivity, then
 * starts a Distance Matrix web request through the queue from TbikeRequestQueue.getInstance. The
 * reply writes into that row's two text views later, and a tag set on the distance view lets a
 * recycled row ignore replies meant for the place it showed before.
 */
package id.telkomsel.tbike.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.activity.NavigateActivity;
import id.telkomsel.tbike.activity.PromoDetailActivity;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.model.POI;
import id.telkomsel.tbike.service.TbikeRequestQueue;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ExplorePlaceAdapter extends RecyclerView.Adapter<ExplorePlaceAdapter.ViewHolder> {

    private Context context;
    private List<POI> listPOI;
    /**
     * Origin for every distance request; set once at construction, so later movement is not
     * reflected.
     */
    private LatLng currentLatLng;
    private Long userId;
    private Locale locale;
    /**
     * Its locale string sets both the formatting locale and the language of the distance replies.
     */
    private SessionHandler session;

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_placename) TextView tvPlacename;
        @BindView(R.id.tv_time_calc) TextView tvTimeCalc;
        @BindView(R.id.tv_distance) TextView tvDistance;
        @BindView(R.id.tv_address) TextView tvAddress;
        @BindView(R.id.tv_time_open) TextView tvTimeOpen;
        @BindView(R.id.tv_promo_teaser) TextView tvPromoTeaser;
        @BindView(R.id.container_promo) LinearLayout containerPromo;
        @BindView(R.id.container_place) RelativeLayout containerPlace;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public ExplorePlaceAdapter(Context context, List<POI> listPOI, LatLng currentLatLng) {
        this.context = context;
        this.listPOI = listPOI;
        this.currentLatLng = currentLatLng;
        session = new SessionHandler(context);
        if (session.getLocale().equals("en")) {
            locale = Locale.ENGLISH;
        } else {
            locale = new Locale("in_ID");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_explore, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final POI poi = listPOI.get(position);
        holder.tvPlacename.setText(poi.getName());
        holder.tvAddress.setText(poi.getAddress());

        // A place with a promo shows the teaser container; the else branch hides it and blanks the
        // text, since a recycled holder would otherwise keep the last place's promo.
        if (poi.getPromo() != null) {
            holder.containerPromo.setVisibility(View.VISIBLE);
            // About text plus a red "See Detail >" label, rendered as HTML; API 24 and later take
            // the flags overload, older versions the one-argument form.
            String desc = poi.getAbout() + " <font color='#E21F27'> See Detail > </font>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvPromoTeaser.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT),
                        TextView.BufferType.SPANNABLE);
            } else {
                holder.tvPromoTeaser.setText(Html.fromHtml(desc),
                        TextView.BufferType.SPANNABLE);
            }

            // The listener captures this place's promo and rebinding replaces it, so a tap opens
            // the promo of the place now shown.
            holder.containerPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PromoDetailActivity.class);
                    intent.putExtra("promoImage", poi.getPromo().getImg());
                    intent.putExtra("promoDate", poi.getPromo().getCreatedDate());
                    intent.putExtra("promoTitle", poi.getPromo().getTitle());
                    intent.putExtra("promoDesc", poi.getPromo().getDesc());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.containerPromo.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvPromoTeaser.setText(Html.fromHtml("", Html.FROM_HTML_MODE_COMPACT),
                        TextView.BufferType.SPANNABLE);
            } else {
                holder.tvPromoTeaser.setText(Html.fromHtml(""),
                        TextView.BufferType.SPANNABLE);
            }
        }

        LatLng placeLatLng = new LatLng(poi.getLatitude(), poi.getLongitude());

        // Prefixing "0" and keeping the last two characters pads to two digits: hour 9 becomes
        // "09" and stays "09", hour 21 becomes "021" and is cut to "21".
        String closedHour = "0" + poi.getClosedHour();
        String closedMinute = "0" + poi.getClosedMinute();
        closedHour = closedHour.substring(closedHour.length() - 2, closedHour.length());
        closedMinute = closedMinute.substring(closedMinute.length() - 2, closedMinute.length());
        holder.tvTimeOpen.setText(context.getString(R.string.open_until) + " " + closedHour + "." + closedMinute);

        holder.containerPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NavigateActivity.class);
                intent.putExtra("destLat", poi.getLatitude());
                intent.putExtra("destLng", poi.getLongitude());
                intent.putExtra("destName", poi.getName());
                context.startActivity(intent);
            }
        });

        // Issued on every bind, so scrolling back to a row requests its distance again.
        requestGoogleMatrix(currentLatLng, placeLatLng, holder.tvDistance, holder.tvTimeCalc);
    }

    @Override
    public int getItemCount() {
        return listPOI.size();
    }

    /**
     * Results are written into the TextViews passed in at request time, once the response arrives
     * on the listener, unless the row was bound to another place meanwhile; until then they are
     * empty.
     */
    public void requestGoogleMatrix(LatLng currLocation, LatLng destinationLocation,
                                    final TextView tvDistance, final TextView tvTimeCalc) {

        String url = String.format(
                "https://maps.googleapis.com/maps/api/distancematrix/json?origins=%s&destinations=%s&key=YOUR_GOOGLE_MAPS_API_KEY&language=%s",
                currLocation.latitude + "," + currLocation.longitude,
                destinationLocation.latitude + "," + destinationLocation.longitude,
                session.getLocale());
        // Blanking first keeps a recycled row from showing the previous place's figures while the
        // request runs.
        tvDistance.setText("");
        tvTimeCalc.setText("");
        // The tag holds this call's LatLng object; a later bind of the same row stores a new
        // object, so the reference check below drops stale replies even for equal coordinates.
        tvDistance.setTag(destinationLocation);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("MATRIX_RESPONSE", "onResponse: " + response);
                if (tvDistance.getTag() != destinationLocation) return;
                try {
                    JSONObject object = new JSONObject(response);
                    // A top-level status other than OK shows N/A; a missing distance or duration
                    // in the first element throws, is caught and logged, and leaves both views
                    // blank.
                    if (object.getString("status").equals("OK")) {
                        JSONObject element = object.getJSONArray("rows").getJSONObject(0)
                                .getJSONArray("elements").getJSONObject(0);

                        JSONObject distanceObject = element.getJSONObject("distance");
                        JSONObject durationObject = element.getJSONObject("duration");
                        tvDistance.setText(distanceObject.getString("text"));

                        String textTime = durationObject.getString("text");
                        // Shortens English and Indonesian unit words, e.g. "2 hours 20 mins"
                        // becomes "2 h 20 m"; singular "hour" or "min" stays unchanged.
                        textTime = textTime.replace("hours", "h").replace("mins", "m")
                                .replace("jam", "j").replace("menit", "m");
                        tvTimeCalc.setText(textTime);
                    } else {
                        tvDistance.setText("N/A");
                        tvTimeCalc.setText("N/A");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        StringRequestAsJson mRequest = new StringRequestAsJson(
                context, null, Request.Method.GET, url, listener, DefaultResponseErrorListener.getInstance(context));
        // Each attempt waits up to 30 seconds, with up to 3 retries before the error listener
        // receives the failure and the views stay blank.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                3, 1.0f));
        TbikeRequestQueue.getInstance(context).addToRequestQueue(mRequest);
    }

    /**
     * Only replaces the reference; the caller must notify the RecyclerView for rows to refresh.
     */
    public void setListPOI(List<POI> listPOI) {
        this.listPOI = listPOI;
    }
}
