/*
 * Fills a BaseAdapter-driven list or grid of explore categories, each row an icon and a name.
 * getView inflates a row only when no recycled view is given, caches its two views in a ViewHolder
 * kept as the row's tag, and binds the category's name and icon. loadImage fetches the icon by
 * appending its name to a fixed server resources path.
 */
package id.telkomsel.tbike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.custom.CircleImageView;
import id.telkomsel.tbike.model.ExploreCategory;

import java.util.List;

public class ExploreAdapter extends BaseAdapter {

    Context context;
    List<ExploreCategory> listCategory;

    public ExploreAdapter(Context context, List<ExploreCategory> listCategory) {
        this.context = context;
        this.listCategory = listCategory;
    }

    @Override
    public int getCount() {
        return listCategory.size();
    }

    @Override
    public Object getItem(int position) {
        return listCategory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return listCategory.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ExploreCategory data = (ExploreCategory) getItem(position);

        // A null convertView means there is no row to recycle, so inflate and cache the lookups;
        // otherwise reuse the holder stored in the tag and skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_explore_category, parent, false);
            holder.ivCategory = convertView.findViewById(R.id.iv_category);
            holder.tvCategory = convertView.findViewById(R.id.tv_category);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both views are set on every call, recycled or not, so a reused row never shows the
        // previous category.
        loadImage(data.getIcon(), holder.ivCategory);
        holder.tvCategory.setText(data.getName());

        return convertView;
    }

    public List<ExploreCategory> getListCategory() {
        return listCategory;
    }

    public void setListCategory(List<ExploreCategory> listCategory) {
        this.listCategory = listCategory;
    }

    /**
     * Glide first shows a half-resolution thumbnail, fades to the full image, and falls back to
     * the default red circle drawable on failure.
     */
    public void loadImage(String image, CircleImageView civ) {
        Glide.with(context)
                .load("https://bikeshare.example:443/api/resources/" + image)
                .thumbnail(0.5f)
                .crossFade()
                .error(R.drawable.img_default_circle_red)
                .into(civ);
    }

    static class ViewHolder {
        CircleImageView ivCategory;
        TextView tvCategory;
    }
}
