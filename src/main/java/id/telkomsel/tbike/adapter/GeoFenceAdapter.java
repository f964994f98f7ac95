/*
 * Binds geofence records to cards that show the name, an area label for type 1, 2 or 3, a
 * non-interactive map of the fence polygon, an on/off switch and a delete button. Toggling the
 * switch and confirming a deletion each post a JSON body through StringRequestAsJson on the
 * TbikeRequestQueue singleton. A non-cancelable progress dialog is shown for each request and
 * closed in both the success and the error listener. A deleted fence leaves the shared list only
 * after the server answers with status true. Tapping a card opens GeoFenceCreateActivity in detail
 * mode.
 */
package id.telkomsel.tbike.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.activity.GeoFenceCreateActivity;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.object.GeoFenceObject;
import id.telkomsel.tbike.object.LatLngObject;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.CommonHandler;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceAdapter extends RecyclerView.Adapter<GeoFenceAdapter.ViewHolder> {
    private Context context;
    /**
     * Set in every onMapReady callback, so it holds whichever row's map became ready last.
     */
    private GoogleMap mMap;
    private List<GeoFenceObject> geoFenceObjects;
    /**
     * Overwritten each time onCreateViewHolder runs, so it refers only to the newest wrapper.
     */
    private GeoFenceMapAdapter geoFenceMapAdapter;

    public GeoFenceAdapter(Context context, List<GeoFenceObject> geoFenceObjects) {
        this.context = context;
        this.geoFenceObjects = geoFenceObjects;
    }

    /**
     * Caches the views found inside a GeoFenceMapAdapter item view, which is the holder's item
     * view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout parentLayout;
        MapView mapView;
        TextView name, area;
        Switch switchEngine;
        ImageView deleteButton;

        public ViewHolder(GeoFenceMapAdapter itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
            name = itemView.findViewById(R.id.name);
            switchEngine = itemView.findViewById(R.id.switch_engine);
            mapView = itemView.findViewById(R.id.map);
            deleteButton = itemView.findViewById(R.id.delete);
            area = itemView.findViewById(R.id.area);
        }

        /**
         * Forwards a resume to the GeoFenceMapAdapter that is this holder's item view.
         */
        public void mapViewListItemViewOnResume() {
            ((GeoFenceMapAdapter) itemView).mapViewOnResume();
        }
    }

    /**
     * Posts bike_geofence_id and is_active to the change_status endpoint. A response with status
     * true shows a data_saved toast, and status false shows the server's message in a dialog.
     * Unparsable JSON shows an Exception toast, and a Volley error shows a connection-problem
     * toast. The progress dialog is dismissed first in both listeners.
     */
    private void changeGeoFenceStatus(final Switch switchEngine, final int geofenceid, final int status){
        // With cancelable false the user cannot close the dialog, so it stays until one of the
        // listeners dismisses it.
        final ProgressDialog pDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait), true, false);

        JSONObject params = new JSONObject();
        try {
            params.put("bike_geofence_id", geofenceid);
            params.put("is_active", status);
        }catch (JSONException e){
            e.printStackTrace();
        }

        StringRequestAsJson jsonRequest = new StringRequestAsJson(context, params, Request.Method.POST,
                "https://backend.example:443/tbike/mobile_geofence/change_status", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.d("xxxxx", response);

                try {
                    JSONObject jsObject_message = new JSONObject(response);
                    if(jsObject_message.getBoolean("status")){
                        Toast.makeText(context, context.getString(R.string.data_saved), Toast.LENGTH_SHORT).show();
                    }else{
                        new DialogBuilder(context, jsObject_message.getString("message")).show_and_dismiss();
                    }

                }  catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Exception", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show();
            }
        });
        TbikeRequestQueue.getInstance(context).addToRequestQueue(jsonRequest);
    }

    /**
     * Posts bike_geofence_id to the delete endpoint. With status true it confirms in a dialog and
     * drops the fence from the shared list; with status false it shows the server's message.
     * position is the value captured when the row was last bound.
     */
    private void deleteGeoFence(final int geofenceid, final GeoFenceObject geoFenceObject, final int position){
        JSONObject params = new JSONObject();
        try {
            params.put("bike_geofence_id", geofenceid);
        }catch (JSONException e){
            e.printStackTrace();
        }

        final ProgressDialog pDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait), true, false);

        StringRequestAsJson jsonRequest = new StringRequestAsJson(context, params, Request.Method.POST,
                "https://backend.example:443/tbike/mobile_geofence/delete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.d("xxxxx", response);

                try {
                    JSONObject jsObject_message = new JSONObject(response);
                    if(jsObject_message.getBoolean("status")){
                        new DialogBuilder(context, context.getString(R.string.data_saved)).show_and_dismiss();
                        // The object is removed by reference rather than by index, and the adapter
                        // is then told which slot vanished.
                        geoFenceObjects.remove(geoFenceObject);
                        notifyItemRemoved(position);
                        // Rebinding every row from the removed slot onward refreshes the positions
                        // captured by their delete listeners. For example, deleting index 0 of
                        // three fences calls notifyItemRemoved(0) and notifyItemRangeChanged(0,
                        // 2), so the two remaining rows bind again as 0 and 1.
                        notifyItemRangeChanged(position, geoFenceObjects.size());
                    }else{
                        new DialogBuilder(context, jsObject_message.getString("message")).show_and_dismiss();
                    }

                }  catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                new DialogBuilder(context, context.getString(R.string.connection_problem_try)).show_and_dismiss();
            }
        });
        TbikeRequestQueue.getInstance(context).addToRequestQueue(jsonRequest);
    }

    /**
     * Draws the fence as a polygon filled with opacity_red and stroked with colorAccent at width
     * 2. Once the map has loaded, it fits the camera to the vertices with
     * CommonHandler.dpToPx(context, 40) padding. An empty list draws nothing, which also keeps
     * build() from running on an empty builder.
     */
    private void setMapPolygon(GoogleMap googleMaps, final List<LatLngObject> lat_lng){
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int lenghts = lat_lng.size();

        if(lenghts != 0){
            PolygonOptions rectOptions = new PolygonOptions();
            rectOptions.fillColor(ContextCompat.getColor(context, R.color.opacity_red));
            rectOptions.strokeColor(ContextCompat.getColor(context, R.color.colorAccent));
            rectOptions.strokeWidth(2);
            LatLng lat;
            for (int i = 0; i < lenghts; i++) {
                lat = new LatLng(lat_lng.get(i).lat, lat_lng.get(i).lng);
                builder.include(lat);
                rectOptions.add(lat);
            }

            final LatLngBounds bounds = builder.build();
            // Waits for the map to load because a bounds update with padding needs the map to be
            // laid out first.
            googleMaps.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    CameraUpdate track = CameraUpdateFactory.newLatLngBounds(bounds,
                            CommonHandler.dpToPx(context, 40));
                    googleMaps.moveCamera(track);
                    googleMaps.animateCamera(track);
                }
            });
            googleMaps.addPolygon(rectOptions);
        }
    }

    @Override
    public int getItemCount() {
        return geoFenceObjects.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GeoFenceObject geoFence = geoFenceObjects.get(position);
        holder.name.setText(geoFence.name);

        // Any areaType other than 1, 2 or 3 leaves the label as it was, which on a recycled holder
        // is the previous fence's label.
        switch (geoFence.areaType) {
            case 1:
                holder.area.setText(R.string.area_in);
                break;

            case 2:
                holder.area.setText(R.string.area_out);
                break;

            case 3:
                holder.area.setText(R.string.area_in_out);
                break;
        }

        // The map arrives asynchronously. clear() removes any polygon left by the fence this
        // holder showed before, and gestures are disabled so the map stays a static preview.
        holder.mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMaps) {
                mMap = googleMaps;
                mMap.clear();
                mMap.getUiSettings().setAllGesturesEnabled(false);
                setMapPolygon(mMap, geoFence.latLngs);
            }
        });

        // Resumes this row's map wrapper on every bind.
        holder.mapViewListItemViewOnResume();

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only from the yes button of the confirmation dialog; the no button
                // is given a null callback.
                new DialogBuilder(context, context.getString(R.string.are_you_sure),
                        context.getString(R.string.geo_fence_delete_warning))
                        .show_styled_dualbutton_horizontal(context.getString(R.string.yes),
                                new Callable<Void>() {
                                    @Override
                                    public Void call() {
                                        deleteGeoFence(geoFence.id, geoFence, position);
                                        return null;
                                    }
                                }, context.getString(R.string.no), null);
            }
        });

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create screen receives the fence's id and name with action set to detail.
                Intent intent = new Intent(context, GeoFenceCreateActivity.class);
                intent.putExtra("geofence_id", geoFence.id);
                intent.putExtra("geofence_name", geoFence.name);
                intent.putExtra("action", "detail");
                context.startActivity(intent);
            }
        });

        // Detach the listener of a recycled holder so setting the state does not send a request
        holder.switchEngine.setOnCheckedChangeListener(null);
        if(geoFence.status) {
            holder.switchEngine.setChecked(true);
        } else {
            holder.switchEngine.setChecked(false);
        }

        // Writes the new state into the model before the request, so a later rebind of this row
        // shows it, then posts 1 for on or 0 for off.
        holder.switchEngine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int enable;

                if(isChecked) {
                    enable = 1;
                } else {
                    enable = 0;
                }

                geoFence.status = isChecked;
                changeGeoFenceStatus(holder.switchEngine, geoFence.id, enable);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a new map wrapper whose mapViewOnCreate runs with null; parent and
        // viewType are not used.
        geoFenceMapAdapter = new GeoFenceMapAdapter(context);
        geoFenceMapAdapter.mapViewOnCreate(null);
        return new ViewHolder(geoFenceMapAdapter);
    }
}
