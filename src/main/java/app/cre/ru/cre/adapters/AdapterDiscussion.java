/*
 * Shows a mixed feed of discussion rows and ad slots from one untyped list. getItemViewType asks
 * each element, as a BaseItemModel, whether it is an ad, and returns 2 for ads and 0 otherwise.
 * onCreateViewHolder picks the ad container or the discussion layout by that type, and
 * onBindViewHolder tells them apart by holder class. Every element must therefore be a
 * BaseItemModel, and every non-ad must be an ItemDiscussion, or the casts fail. Binding a
 * discussion row fills its text, image and counters and wires clicks to the OnItemClickListener by
 * position. It also asks the fragment from setOnDownNextPageListener for the next page near the
 * end of the list.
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
import app.cre.ru.cre.items.ItemDiscussion;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.ads.AdViews;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterDiscussion extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList arrayList;
    private BaseListFragment downNextPage;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onClickDeleteViews(int position);
    }


    public AdapterDiscussion(Context context, ArrayList arrayList){
        this.arrayList=arrayList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnDownNextPageListener(BaseListFragment downNextPage){
        this.downNextPage=downNextPage;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // создаем новый вид
        RecyclerView.ViewHolder holder;

        if (viewType==2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.container, parent, false);

            holder= new ViewHolderAds(v);


        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_discussion, parent, false);
            holder= new ViewHolderDisc(v);

        }



        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {


        if (h instanceof ViewHolderAds) {

            ViewHolderAds viewHolderAds=(ViewHolderAds) h;

            // On the first bind an empty container gets an ad view from the AdViews singleton. If
            // none is returned, the container stays empty and the next bind tries again. Once a
            // child exists, later binds reuse it and load a new ad request into it. In both cases
            // the view is paused right after.
            if (viewHolderAds.main.getChildCount() == 0) {
                PublisherAdView view = (PublisherAdView) AdViews.getInstance().getListAdView(viewHolderAds.main.getContext());

                if (view != null) {
                    viewHolderAds.main.addView(view);
                    view.pause();
                }
            } else {
                PublisherAdView adView = (PublisherAdView) viewHolderAds.main.getChildAt(0);
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.pause();
            }
        }
        else {
            final ItemDiscussion item=(ItemDiscussion) arrayList.get(position);
            final ViewHolderDisc holder=(ViewHolderDisc) h;
            holder.tvTitle.setText(item.title);
            holder.tvDate.setText(item.date);
            String url=item.image;
            if (url!=null && !(url.startsWith("http://")||url.startsWith("https://"))){
                url="http://"+url;
            }

            if (url!=null && !url.isEmpty()) {
                Picasso.with(holder.imageView.getContext()).load(url).
                        placeholder(R.drawable.nophoto).into(holder.imageView);
            } else {
                Picasso.with(holder.imageView.getContext()).cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.drawable.nophoto);
            }

            // A zero count hides the whole parent container of txCount, while a zero all_count
            // hides only its own text view. Both branches set visibility, so recycled rows are
            // reset.
            if (item.count==0) ((View)holder.txCount.getParent()).setVisibility(View.GONE);
            else {
                holder.txCount.setText(item.count + "");
                ((View)holder.txCount.getParent()).setVisibility(View.VISIBLE);
            }

            if (item.all_count==0) holder.txAllCount.setVisibility(View.GONE);
            else {
                holder.txAllCount.setText("" + item.all_count);
                holder.txAllCount.setVisibility(View.VISIBLE);
            }

            // Paging starts at the third-from-last position, counted over the whole list including
            // ad slots. It runs only while the fragment reports neither an empty result nor a
            // download in progress.
            if (position==arrayList.size()-3 && downNextPage!=null)
                if (!downNextPage.getFlagOfEmptyArray() && !downNextPage.getFlagForDownloadingMas()) downNextPage.startDownload(false);


            // Both click handlers pass the position captured at bind time, not the holder's
            // current adapter position.
            holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickDeleteViews(position);
                }
            });



            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null) listener.onItemClick(position);
                }
            });


        }

    }

    @Override
    public int getItemViewType(int position) {

        // The value 2 must match the check in onCreateViewHolder, which inflates the ad container
        // only for that type.
        return ((BaseItemModel) arrayList.get(position)).isAds() ? 2 : 0;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolderDisc extends RecyclerView.ViewHolder {


        TextView tvTitle, tvDate,txCount,txAllCount;
        ImageView imageView, icon,btn_delete;
        View linearLayout;
        ProgressBar progressBar;
        ViewHolderDisc(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.title_item_news);
            tvDate = (TextView) v.findViewById(R.id.date_item_news);
            imageView = (ImageView) v.findViewById(R.id.myImageView_item_news);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_item_news);
            icon =(ImageView) v.findViewById(R.id.btn_share);
            btn_delete =(ImageView) v.findViewById(R.id.btn_fav);
            txCount =(TextView) v.findViewById(R.id.tx_count);
            txAllCount =(TextView) v.findViewById(R.id.tx_all_count);
            linearLayout = v.findViewById(R.id.layout_click_item_news);
        }
    }

    /**
     * Holds the LinearLayout that ad views are added into; at most its first child is read back on
     * later binds.
     */
    static class ViewHolderAds extends RecyclerView.ViewHolder {
        LinearLayout main;

        public ViewHolderAds(View itemView) {
            super(itemView);
            main = (LinearLayout) itemView.findViewById(R.id.ads_container);
        }
    }

}
