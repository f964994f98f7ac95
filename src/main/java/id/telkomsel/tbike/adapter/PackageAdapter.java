/*
 * Lists packages, each row showing the Indonesian name, the description, the price as "Rp. " plus
 * a thousand-separated whole number, and a nested two-column grid of the package's features.
 * Tapping a row stores that package's SKU in the sku field. The list can be read or replaced from
 * outside, and getSKU reads the SKU at a given position.
 */
package id.telkomsel.tbike.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.model.PackageProduct;
import id.telkomsel.tbike.utility.HelperUtil;

import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {

    private List<PackageProduct> listPackage;
    private Context context;
    private SessionHandler session;
    /**
     * Set to the SKU of the last package row tapped.
     */
    private String sku;

    public PackageAdapter(Context context, List<PackageProduct> listPackage) {
        this.context = context;
        this.listPackage = listPackage;
        session = new SessionHandler(context);
    }

    public List<PackageProduct> getListPackage() {
        return listPackage;
    }

    /**
     * Returns "" when no list is set; for a set list, the position must be in range, or get throws
     * IndexOutOfBoundsException.
     */
    public String getSKU(int position){
        if(listPackage != null){
            return listPackage.get(position).getPackageSKU();
        }else {
            return "";
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_package, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PackageProduct packageItem = listPackage.get(position);

        holder.packageTitle.setText(packageItem.getPackageNameID());
        holder.descText.setText(packageItem.getPackageDesc());
        // intValue drops any fractional part of the price before separators are added.
        holder.packagePrice.setText("Rp. "+HelperUtil.thousandSeparator(packageItem.getPackagePrice().intValue()));

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sku = packageItem.getPackageSKU();
            }
        });

        // Builds a new features adapter on every bind and keeps it on the holder, so the grid
        // always shows this package's features.
        holder.featuresAdapter = new PackageFeaturesAdapter(context, packageItem.getFeatures());
        holder.packageGrid.setAdapter(holder.featuresAdapter);
    }

    @Override
    public int getItemCount() {
        return listPackage.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout parentLayout;
        TextView packageTitle;
        TextView packageDesc;
        TextView packagePrice;
        RecyclerView packageGrid;
        PackageFeaturesAdapter featuresAdapter;
        TextView descText;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.parent);
            packageTitle = itemView.findViewById(R.id.current_package_title);
            descText = itemView.findViewById(R.id.tv_desc);
            packageDesc = itemView.findViewById(R.id.current_package_desc);
            packagePrice = itemView.findViewById(R.id.current_package_price);
            packageGrid = itemView.findViewById(R.id.recycler_grid_package);

            // The two-column layout manager is set once per holder; binding only swaps the grid's
            // adapter.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            packageGrid.setLayoutManager(gridLayoutManager);

        }
    }

    /**
     * Only replaces the reference; the RecyclerView shows the new list after the caller notifies
     * the adapter.
     */
    public void setListPackage(List<PackageProduct> listPackage) {
        this.listPackage = listPackage;
    }
}
