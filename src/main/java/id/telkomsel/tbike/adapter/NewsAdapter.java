/*
 * Shows news items as rows with a date formatted in the session's locale, a title, a description
 * and an image that Glide loads without a disk cache. Each row's "try now" button opens the promo
 * detail screen with that item's image, title, description and raw date.
 */
package id.telkomsel.tbike.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.activity.PromoDetailActivity;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.object.NewsObject;
import id.telkomsel.tbike.utility.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
  private Context context;
  private List<NewsObject> newsList;

  /**
   * Read on every bind to get the locale code used to format dates.
   */
  SessionHandler sessionHandler;

  public NewsAdapter(Context context, List<NewsObject> newsList) {
    this.context = context;
    this.newsList = newsList;
    sessionHandler = new SessionHandler(context);
  }

  @NonNull
  @Override public NewsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.adapter_news, parent, false);
    return new ViewHolder(view);
  }

  @Override public int getItemCount() {
    return newsList.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout parentLayout;
    ImageView newsImage;
    TextView newsDate;
    TextView newsTitle;
    TextView newsDescription;
    Button tryNowButton;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      parentLayout = itemView.findViewById(R.id.parent);
      newsImage = itemView.findViewById(R.id.news_image);
      newsDate = itemView.findViewById(R.id.news_date);
      newsTitle = itemView.findViewById(R.id.news_title);
      newsDescription = itemView.findViewById(R.id.news_description);
      tryNowButton = itemView.findViewById(R.id.news_try_now);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull final NewsAdapter.ViewHolder holder, int position) {

    final NewsObject newsItem = newsList.get(position);

    // Builds a Date from the item's stored news date value.
    Date date = new Date(newsItem.getNewsDate());

    // Formats the date as day/month/year, using a Locale built from the code the session holds.
    holder.newsDate.setText(
        DateUtil.formatStringDate(date, "dd/MM/yyyy", new Locale(sessionHandler.getLocale())));
    holder.newsTitle.setText(newsItem.getNewsTitle());
    holder.newsDescription.setText(newsItem.getNewsDescription());

    // With DiskCacheStrategy.NONE, the image is not cached on disk, so it is fetched again
    // whenever it is not already in memory.
    Glide.with(context)
        .load(newsItem.getNewsImg())
        .crossFade()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .into(holder.newsImage);

    // A new listener is set on each bind so that a recycled holder always opens the item it is
    // currently showing.
    holder.tryNowButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(context, PromoDetailActivity.class);
        intent.putExtra("promoImage", newsItem.getNewsImg());
        intent.putExtra("promoTitle", newsItem.getNewsTitle());
        intent.putExtra("promoDesc", newsItem.getNewsDescription());
        // Passes the raw date value rather than the formatted text, so the detail screen formats
        // it itself.
        intent.putExtra("promoDate", newsItem.getNewsDate());
        context.startActivity(intent);
      }
    });
  }
}
