/*
 * Shows a paged list of photo and video directories in a RecyclerView, interleaving content rows
 * with ad rows according to each item's isAds flag. Content rows load a cover image through
 * Picasso and show the title, the date, a photo count or a video icon, the favourite state and a
 * grey or black text colour depending on whether the id is in Utils.see. Binding a row near the
 * end of the list asks the BaseListFragment set through setOnDownNextPageListener to fetch the
 * next page. Ad rows keep a single PublisherAdView that is added on the first bind and reloaded on
 * each later bind. Row clicks go to a listener held in a static field, so the listener set most
 * recently serves every instance of this adapter.
 */
package app.cre.ru.cre.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.BaseItemModel;
import app.cre.ru.cre.items.ItemPhotoAndVideoDirectories;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.ads.AdViews;
import app.cre.ru.cre.utilities.customviews.roundviews.MediaImageView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterPhotosAndVideosDir extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<? extends BaseItemModel> photoDirArrayList;
    /**
     * Static, so calling setOnItemClickListener on any instance replaces the listener that row
     * holders of all instances call.
     */
    static private OnItemClickListener listener;
    /**
     * Optional paging callback; while it is null, no next page is requested and the footer
     * progress bar stays hidden.
     */
    private BaseListFragment downNextPage;
    private Context context;

    private final static String TAG = "PhotoAdapterTag";

    public AdapterPhotosAndVideosDir(Context context, ArrayList<? extends BaseItemModel> photoDirArrayList) {
        this.photoDirArrayList = photoDirArrayList;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        AdapterPhotosAndVideosDir.listener = listener;
    }

    public void setOnDownNextPageListener(BaseListFragment downNextPage) {
        this.downNextPage = downNextPage;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // 1 - material item, 2 - ad item
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photos_dir, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.container, parent, false);
            vh = new ViewHolderAds(v);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 2 for ad items and 1 for all others; onCreateViewHolder and onBindViewHolder
        // rely on these same two values to pick and cast the holder.
        return photoDirArrayList.get(position).isAds() ?
                2 :
                1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder simpleHolder, final int position) {

        if (getItemViewType(position) == 2) {
            ViewHolderAds viewHolderAds = (ViewHolderAds) simpleHolder;
            // An empty container means the holder is new, so it receives an ad view from AdViews.
            // If none is returned, the container stays empty and the next bind of this holder
            // tries again.
            if (viewHolderAds.main.getChildCount() == 0) {
                PublisherAdView view = (PublisherAdView) AdViews.getInstance()
                        .getListAdView(viewHolderAds.main.getContext());
                if (view != null) {
                    viewHolderAds.main.addView(view);
                    view.pause();
                }
            } else {
                // A recycled ad holder keeps its view, so only a fresh request is built and
                // loaded; the view is then paused, as on the first bind.
                PublisherAdView adView = (PublisherAdView) viewHolderAds.main.getChildAt(0);
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.pause();

            }

        } else {
            final ViewHolder holder = (ViewHolder) simpleHolder;

            ItemPhotoAndVideoDirectories item = (ItemPhotoAndVideoDirectories) photoDirArrayList.get(position);
            String url = item.getImage();

            if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            // If Picasso rejects the URL with IllegalArgumentException, the placeholder drawable
            // is loaded instead, fitted and centre-cropped.
            try {
                Picasso.with(holder.imageView.getContext()).load(url)
                        .placeholder(R.drawable.nophoto)
                        .into(holder.imageView);
            } catch (IllegalArgumentException e) {
                Picasso.with(holder.imageView.getContext()).load(R.drawable.nophoto).fit()
                        .centerCrop().into(holder.imageView);
            }

            holder.tvTitle.setText(item.getTitle());
            holder.tvDate.setText(item.getDate());

            // A positive count shows the count block and hides the video icon; a count of zero or
            // less is drawn as a video row.
            if (item.getCount() > 0) {
                ((View) holder.tvPhotoCount.getParent()).setVisibility(View.VISIBLE);
                holder.tvPhotoCount.setText(item.getCount() + " " + context.getString(R.string.photo_item_photos_dir));
                holder.imgYoutube.setVisibility(View.GONE);
            } else {
                ((View) holder.tvPhotoCount.getParent()).setVisibility(View.GONE);
                holder.imgYoutube.setVisibility(View.VISIBLE);
            }

            if (item.isFavorite)
                holder.btn_fav.setImageResource(R.drawable.ic_fav_act_black);
            else
                holder.btn_fav.setImageResource(R.drawable.ic_fav_black);


            // Requests the next page when fewer than 3 rows remain after this one: with 20 items,
            // position 18 leaves 2 and triggers it, while position 17 leaves 3 and does not. The
            // two fragment flags stop the request once the source reports it is empty and while a
            // download is already running.
            if (photoDirArrayList.size()-position <3 && downNextPage != null && !downNextPage.getFlagOfEmptyArray() && !downNextPage.getFlagForDownloadingMas())
                downNextPage.startDownload(false);

            // The spinner appears only on the last row while a download is running; other rows
            // hide it explicitly so recycled holders don't keep showing it.
            if ((position == photoDirArrayList.size() - 1) && (downNextPage != null && downNextPage.getFlagForDownloadingMas()))
                holder.progressBar.setVisibility(View.VISIBLE);
            else
                holder.progressBar.setVisibility(View.GONE);

            // Both branches set all three colours, so a holder recycled from a seen item does not
            // stay grey.
            if (Utils.see.contains(item.getId())) {
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color.color_see_gray));
                holder.tvDate.setTextColor(context.getResources().getColor(R.color.color_see_gray));
                holder.tvPhotoCount.setTextColor(context.getResources().getColor(R.color.color_see_gray));
            } else {
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color.text_color_black));
                holder.tvDate.setTextColor(context.getResources().getColor(R.color.text_color_black));
                holder.tvPhotoCount.setTextColor(context.getResources().getColor(R.color.text_color_black));
            }
        }
    }

    @Override
    public int getItemCount() {
        return photoDirArrayList.size();
    }

    static class ViewHolderAds extends RecyclerView.ViewHolder {
        LinearLayout main;

        public ViewHolderAds(View itemView) {
            super(itemView);

            main = (LinearLayout) itemView.findViewById(R.id.ads_container);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDate;
        TextView tvPhotoCount;
        MediaImageView imageView;
        ProgressBar progressBar;
        View linearLayout;
        ImageView imgYoutube;
        ImageView btn_share;
        ImageView btn_fav;


        ViewHolder(View v) {
            super(v);

            tvTitle = (TextView) v.findViewById(R.id.title_item_news);
            tvDate = (TextView) v.findViewById(R.id.date_item_news);
            tvPhotoCount = (TextView) v.findViewById(R.id.photos_item_news);
            imageView = (MediaImageView) v.findViewById(R.id.myImageView_item_news);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_item_news);
            linearLayout = v.findViewById(R.id.layout_click_item_news);
            imgYoutube = (ImageView) v.findViewById(R.id.img_youtube_item_photos);
            btn_share = (ImageView) v.findViewById(R.id.btn_share);
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at click time, so the reported index matches the
                    // row's current place even after the list changes.
                    listener.onClickShare(getLayoutPosition());
                }
            });
            btn_fav = (ImageView) v.findViewById(R.id.btn_fav);
            btn_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClickAddFavorites(getLayoutPosition());
                }
            });

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row clicks pass the whole item view along with its current layout position.
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onClickShare(int position);
        void onClickAddFavorites(int position);
    }
}
