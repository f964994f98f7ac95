/*
 * Renders a package's features as one text row each, showing only the feature's name.
 * PackageAdapter creates one of these per package row and places it in a two-column grid.
 */
package id.telkomsel.tbike.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.model.PackageFeatures;

import java.util.List;

public class PackageFeaturesAdapter extends RecyclerView.Adapter<PackageFeaturesAdapter.ViewHolder> {
    /**
     * Held by reference, so changes to the caller's list show up on the next bind; a null list
     * throws NullPointerException in getItemCount.
     */
    List<PackageFeatures> features;
    Context context;

    public PackageFeaturesAdapter(Context context, List<PackageFeatures> features) {
        this.context = context;
        this.features = features;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_package_features, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PackageFeatures feature = features.get(position);
        // Shows only the feature's name, taken from the position RecyclerView asks for.
        holder.featureText.setText(feature.getName());
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView featureText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            featureText = itemView.findViewById(R.id.tvFeature);
        }
    }
}
