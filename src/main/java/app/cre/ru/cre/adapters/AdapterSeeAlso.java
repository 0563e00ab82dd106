/*
 * Fills see-also cells with an item's image, title and date, and passes taps on the whole cell to
 * an optional listener as the adapter position. Unlike the other adapters here, it keeps the
 * constructor's Context and hands it to Picasso for every load. The item list is held by reference
 * and is read on each bind and count.
 */
package app.cre.ru.cre.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.ItemNews;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Сетка "Смотрите также" под статьёй: картинка, заголовок, дата.
 */
public class AdapterSeeAlso extends RecyclerView.Adapter<AdapterSeeAlso.ViewHolder> {

    /**
     * Used for both Picasso calls in this adapter instead of the image view's own context.
     */
    private Context context;
    private ArrayList<ItemNews> arrayList;
    private OnItemClickListener listener;

    public AdapterSeeAlso(Context context, ArrayList<ItemNews> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_also, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ItemNews item = arrayList.get(position);
        // A null title or date is shown as empty text by TextView.
        holder.tvTitle.setText(item.getTitle());
        holder.tvDate.setText(item.getDate());

        try {
            Picasso.with(context).load(item.getImage())
                    .placeholder(R.drawable.nophoto)
                    .into(holder.imageView);
        } catch (IllegalArgumentException e) {
            // fit() and centerCrop() resize the fallback drawable to the image view's measured
            // size and crop it to fill, which the main load does not request.
            Picasso.with(context).load(R.drawable.nophoto).fit().centerCrop().into(holder.imageView);
        }

        // The listener field is read at tap time, so one set after binding still receives the tap.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvTitle, tvDate;

        ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.img_see_also);
            tvTitle = (TextView) v.findViewById(R.id.tv_title_see_also);
            tvDate = (TextView) v.findViewById(R.id.tv_date_see_also);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
