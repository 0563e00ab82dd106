/*
 * Shows search results in a RecyclerView whose row layout is fixed by the type given to the
 * constructor: 1 inflates the papers layout and any other value the photo layout. Each bind loads
 * the image through Picasso, sets the title, adjusts margins from the item's own type and its
 * position, and attaches a click listener that reports the position and the adapter type. Type 3
 * shows the video icon and type 2 hides it.
 */
package app.cre.ru.cre.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.ItemSearch;
import app.cre.ru.cre.utilities.Transfers;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterSearch extends RecyclerView.Adapter<AdapterSearch.ViewHolder> {

    private Context context;
    private ArrayList<ItemSearch> arrayList;
    private OnItemClickListener listener;

    /**
     * Chosen once per adapter; besides picking the layout, it is passed back with every click.
     * Values other than 2 and 3 leave the video icon as the recycled holder had it.
     */
    private int type;

    public AdapterSearch(Context context, ArrayList<ItemSearch> arrayList, int type) {
        this.arrayList = arrayList;
        this.context = context;
        this.type = type;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (type == 1){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_papers_search, parent, false);
        }else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photo_search, parent, false);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ItemSearch item = arrayList.get(position);

        String url = item.getImage();
        // A null image skips loading: a pending load is cancelled and the placeholder shown.
        if (url != null) {
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            try {
                Picasso.with(holder.imageView.getContext()).load(url)
                        .placeholder(R.drawable.nophoto)
                        .into(holder.imageView);
            } catch (IllegalArgumentException e) {
                Picasso.with(holder.imageView.getContext()).load(R.drawable.nophoto).fit()
                        .centerCrop().into(holder.imageView);
            }
        } else {
            Picasso.with(holder.imageView.getContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.nophoto);
        }
        holder.tvName.setText("" + item.getTitle());

        // Photo and video rows get horizontal margins that are wider at the list edges. With 3
        // items, position 0 gets normal-left and small-right, position 2 small-left and
        // normal-right, and position 1 small on both sides; a single item takes the position-0
        // case.
        if (item.getType() == Transfers.Photo || item.getType() == Transfers.Video) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.linearLayout.getLayoutParams();

            int norm = context.getResources().getDimensionPixelSize(R.dimen.margin_normal);
            int small = context.getResources().getDimensionPixelSize(R.dimen.margin_small);
            if (position == 0) {
                params.setMargins(norm, 0, small, 0);
            } else if (position == getItemCount() - 1) {
                params.setMargins(small, 0, norm, 0);
            } else {
                params.setMargins(small, 0, small, 0);
            }
            holder.linearLayout.setLayoutParams(params);

        }else {
            // Other rows get vertical spacing: no top margin on the first title, a normal margin
            // above every later one.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvName.getLayoutParams();
            int norm = context.getResources().getDimensionPixelSize(R.dimen.margin_normal);
            if (position == 0) {
                params.topMargin = 0;
            } else {
                params.topMargin = norm;
            }

            holder.tvName.setLayoutParams(params);
        }

        // A new listener is attached on every bind and captures the bound position, replacing the
        // one from the holder's previous item.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener field is read at click time, so a listener set after binding
                    // still receives clicks.
                    listener.onItemClick(position, type);
                }
            }
        });

        if (type == 3){
            holder.iconVideo.setVisibility(View.VISIBLE);
        }else if (type == 2){
            holder.iconVideo.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView imageView;
        View linearLayout;
        ImageView iconVideo;

        ViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tx_name);
            imageView = (ImageView) v.findViewById(R.id.image);
            linearLayout = v.findViewById(R.id.lay_search);
            iconVideo = (ImageView) v.findViewById(R.id.icon_video);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int type);
    }
}
