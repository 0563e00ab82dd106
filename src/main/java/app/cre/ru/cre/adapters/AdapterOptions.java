/*
 * Shows social links in a RecyclerView; each row has a picture loaded through Picasso, a title,
 * and a divider that is hidden on the last row. Clicks are wired once per holder, in its
 * constructor. They report the holder's current layout position to a listener kept in a static
 * field, so every instance of this adapter shares that listener.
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
import app.cre.ru.cre.items.ItemSocial;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterOptions extends RecyclerView.Adapter<AdapterOptions.ViewHolder> {

    private ArrayList<ItemSocial> arrayList;
    /**
     * Static: setting a listener through any instance replaces it for all instances, and
     * ViewHolder reads it only at click time.
     */
    private static OnItemClickListener listener;
    private String TAG = "Adap.Option";

    public AdapterOptions(Context context, ArrayList<ItemSocial> arrayList) {
        this.arrayList = arrayList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        AdapterOptions.listener = listener;
    }

    @Override
    public AdapterOptions.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_options, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterOptions.ViewHolder holder, int position) {
        ItemSocial item = arrayList.get(position);
        String url = item.getImage();
        if (url !=null && (!url.startsWith("http://") && !url.startsWith("https://")))
            url = "http://" + url;
        try {
            Picasso.with(holder.imgSocial.getContext()).load(url)
                    .fit().centerCrop().placeholder(R.drawable.not_image_social)
                    .into(holder.imgSocial);

        } catch (IllegalArgumentException e) {
            Picasso.with(holder.imgSocial.getContext()).load(url)
                    .fit().centerCrop().placeholder(R.drawable.not_image_social)
                    .into(holder.imgSocial);
        }

        holder.tvTitle.setText(item.getTitle());
        // Only the last row hides its divider. INVISIBLE keeps the divider's space, and the else
        // branch shows it again on a view recycled from the last position.
        if (position == arrayList.size() - 1)
            holder.viewLineDown.setVisibility(View.INVISIBLE);
        else
            holder.viewLineDown.setVisibility(View.VISIBLE);

    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ltSocial;
        TextView tvTitle;
        ImageView imgSocial;

        View viewLineDown;

        ViewHolder(View v) {
            super(v);

            tvTitle = (TextView) v.findViewById(R.id.title_social_option);
            imgSocial = (ImageView) v.findViewById(R.id.img_social_option);
            ltSocial = (LinearLayout) v.findViewById(R.id.lt_social_option);
            viewLineDown = v.findViewById(R.id.view_linedown_item_social_option);

            // The click handler is set once per holder rather than on each bind, so
            // getLayoutPosition() is read at click time and reflects the row's current place.
            ltSocial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });

        }
    }

    /**
     * Receives the holder's itemView and its layout position at the moment of the click.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
