/*
 * Shows journal issues as cells with a cover image and a caption built from the issue's number,
 * month and year, and forwards taps on a cell to an optional listener by adapter position. The
 * cover load falls back to the placeholder drawable when Picasso rejects the path. The list passed
 * in is held by reference and read on every bind and count.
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
import app.cre.ru.cre.items.ItemJournals;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Горизонтальная лента номеров журнала: обложка и подпись "#номер месяц год".
 */
public class AdapterJournals extends RecyclerView.Adapter<AdapterJournals.ViewHolder> {

    /**
     * Held by reference, so changes the caller makes show after the adapter is notified.
     */
    private ArrayList<ItemJournals> arrayList;
    private OnItemClickListener listener;

    /**
     * The Context argument is neither stored nor used; the inflater and Picasso take their context
     * from the parent and the image view instead.
     */
    public AdapterJournals(Context context, ArrayList<ItemJournals> arrayList) {
        this.arrayList = arrayList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journal_issue, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ItemJournals item = arrayList.get(position);
        // String concatenation does not skip nulls, so a missing month or year appears in the
        // caption as the word null.
        holder.tvNumber.setText("#" + item.number + " " + item.mounth + " " + item.year);

        // Пустой путь Picasso не принимает - тогда заглушка
        try {
            Picasso.with(holder.imageView.getContext()).load(item.image)
                    .placeholder(R.drawable.nophoto)
                    .into(holder.imageView);
        } catch (IllegalArgumentException e) {
            // The fallback loads the drawable by resource id, with no placeholder, so it does not
            // go through the string path that threw.
            Picasso.with(holder.imageView.getContext()).load(R.drawable.nophoto).into(holder.imageView);
        }

        // The listener is attached to itemView, so a tap anywhere on the cell counts, and the
        // position is looked up when the tap happens.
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
        TextView tvNumber;

        ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.img_journal_issue);
            tvNumber = (TextView) v.findViewById(R.id.tv_journal_issue);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
