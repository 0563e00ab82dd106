/*
 * Feeds a RecyclerView from a list that mixes favorites entries with ad slots, and picks the row
 * type from each entry's isAds() flag. Favorites rows show a title, a date, a remote picture, a
 * type icon and a filled or empty favorite mark. Taps on the row or on the mark go to an
 * OnItemClickListener with the position captured at bind time. Ad rows take a banner from
 * AdViews.getInstance() on their first bind and reload it on later binds. Binding the row three
 * from the end asks the attached BaseListFragment for the next page, and that fragment's flags
 * stop repeated requests.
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
import app.cre.ru.cre.items.ItemFavorites;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.ads.AdViews;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterFavorites extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list by reference, so changes the owner makes show after a notify call.
     * Every element must be a BaseItemModel, and every entry whose isAds() is false must be an
     * ItemFavorites, because the casts below depend on it.
     */
    private ArrayList arrayList;
    private OnItemClickListener listener;
    /**
     * Optional pager; while it is null, this adapter never starts a next-page load.
     */
    private BaseListFragment downNextPage;

    public AdapterFavorites(Context context, ArrayList arrayList) {
        this.arrayList = arrayList;

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnDownNextPageListener(BaseListFragment downNextPage) {
        this.downNextPage = downNextPage;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // view type 2 is an ad slot, anything else is a favorites item
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.container, parent, false);
            holder = new ViewHolderAds(v);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorites, parent, false);
            holder = new ViewHolderFav(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        if (h instanceof ViewHolderAds) {
            final ViewHolderAds viewHolderAds = (ViewHolderAds) h;
            // First bind of this holder: the container is empty, so a banner is taken from AdViews
            // and added in a paused state. If AdViews returns null, the container stays empty and
            // the next bind tries again.
            if (viewHolderAds.main.getChildCount() == 0) {
                PublisherAdView view = (PublisherAdView) AdViews.getInstance().getListAdView(viewHolderAds.main.getContext());
                if (view != null) {
                    viewHolderAds.main.addView(view);
                    view.pause();
                }
            } else {
                // A recycled ad holder keeps its ad view as child 0. That view is loaded again
                // with a fresh request and paused.
                PublisherAdView adView = (PublisherAdView) viewHolderAds.main.getChildAt(0);
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
                adView.pause();
            }
        } else {
            // Entries that reach this branch are not ads, because getItemViewType routed ads to
            // the other holder type.
            ItemFavorites item = (ItemFavorites) arrayList.get(position);
            final ViewHolderFav holder = (ViewHolderFav) h;
            holder.tvTitle.setText(item.title);
            holder.tvDate.setText(item.date);
            String url = item.image;
            if (url != null && (!url.startsWith("http://") && !url.startsWith("https://")))
                url = "http://" + url;
            // If Picasso rejects the path with IllegalArgumentException, the bundled nophoto
            // drawable is loaded instead, fitted and center-cropped.
            try {
                Picasso.with(holder.imageView.getContext()).load(url).placeholder(R.drawable.nophoto).into(holder.imageView);
            } catch (IllegalArgumentException e) {
                Picasso.with(holder.imageView.getContext()).load(R.drawable.nophoto).fit().centerCrop().into(holder.imageView);
            }
            // Each of the six Transfers types maps to its own icon; any other type leaves the icon
            // view as it was in this bind.
            if (item.getType() == Transfers.News) {
                holder.icon.setImageResource(R.drawable.ic_f_news);
            } else if (item.getType() == Transfers.Analytics) {
                holder.icon.setImageResource(R.drawable.ic_f_analit);
            } else if (item.getType() == Transfers.Interview) {
                holder.icon.setImageResource(R.drawable.ic_f_interv);
            } else if (item.getType() == Transfers.Journal) {
                holder.icon.setImageResource(R.drawable.ic_f_jurnal);
            } else if (item.getType() == Transfers.Photo) {
                holder.icon.setImageResource(R.drawable.ic_f_photo);
            } else if (item.getType() == Transfers.Video) {
                holder.icon.setImageResource(R.drawable.ic_f_video);
            }
            // The mark follows isFavorite on every bind, so a recycled row never keeps the
            // previous entry's state.
            if (item.isFavorite) {
                holder.btn_fav.setImageResource(R.drawable.ic_fav_act_black);
            } else {
                holder.btn_fav.setImageResource(R.drawable.ic_fav_black);
            }
            // Prefetch trigger: with 20 entries it fires when position 17 binds, unless the pager
            // reports no more data or a load already running. It sits only in the favorites
            // branch, so an ad at that position triggers nothing, and a list of two or fewer
            // entries never reaches it.
            if (position == arrayList.size() - 3 && downNextPage != null && !downNextPage.getFlagOfEmptyArray() && !downNextPage.getFlagForDownloadingMas()) {
                downNextPage.startDownload(false);
            }

            // Both click handlers keep the position from this bind. The listener gets that value
            // even if the list has shifted since, until the row is bound again.
            holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickAddFavorites(position);
                    }
                }
            });

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 2 for ad entries, which is the value onCreateViewHolder checks, and 0 for
        // everything else.
        BaseItemModel item = (BaseItemModel) arrayList.get(position);
        return item.isAds() ?
                2 :
                0;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Caches the favorites row's child views, looked up once for each inflated view.
     */
    static class ViewHolderFav extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDate;
        ImageView icon;
        ImageView btn_fav;
        ImageView imageView;
        ProgressBar progressBar;
        View linearLayout;

        ViewHolderFav(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.title_item_news);
            tvDate = (TextView) v.findViewById(R.id.date_item_news);
            imageView = (ImageView) v.findViewById(R.id.myImageView_item_news);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_item_news);
            icon = (ImageView) v.findViewById(R.id.btn_share);
            btn_fav = (ImageView) v.findViewById(R.id.btn_fav);
            linearLayout = v.findViewById(R.id.layout_click_item_news);
        }
    }

    /**
     * Wraps the LinearLayout that holds at most one banner; onBindViewHolder uses its child count
     * to tell whether a banner is already attached.
     */
    static class ViewHolderAds extends RecyclerView.ViewHolder {
        LinearLayout main;

        public ViewHolderAds(View itemView) {
            super(itemView);
            main = (LinearLayout) itemView.findViewById(R.id.ads_container);
        }
    }


    /**
     * Both callbacks receive the adapter position as it was when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onClickAddFavorites(int position);
    }
}
