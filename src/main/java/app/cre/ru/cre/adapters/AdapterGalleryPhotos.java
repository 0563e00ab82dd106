/*
 * Binds a list of gallery photo paths to grid cells loaded through Picasso, reports taps to an
 * optional click listener by adapter position, and asks an optional page loader for more data as
 * binding nears the end of the list. The adapter keeps the caller's list itself rather than a
 * copy, so items the caller appends appear once the adapter is notified. Both listeners may be set
 * at any time and are checked for null on each use.
 */
package app.cre.ru.cre.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.ItemGallery;
import app.cre.ru.cre.listeners.DownNextPage;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Сетка фотографий одной галереи. У конца списка просит следующую страницу.
 */
public class AdapterGalleryPhotos extends RecyclerView.Adapter<AdapterGalleryPhotos.ViewHolder> {

    /**
     * The caller's own list; getItemCount and every bind read it directly.
     */
    private ArrayList<ItemGallery> arrayList;
    private OnItemClickListener listener;
    private DownNextPage downNextPage;

    public AdapterGalleryPhotos(ArrayList<ItemGallery> arrayList) {
        this.arrayList = arrayList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnDownNextPageListener(DownNextPage downNextPage) {
        this.downNextPage = downNextPage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_grid, parent, false));
    }

    /**
     * With 20 items, binding positions 17, 18 or 19 gives a difference of 3, 2 or 1, which is
     * below 4, so startDownload runs on each of those binds. Positions up to 16 give 4 or more and
     * trigger nothing.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Picasso.with(holder.imageView.getContext()).load(arrayList.get(position).getImage())
                .placeholder(R.drawable.nophoto)
                .into(holder.imageView);

        // The position is read when the tap happens, not captured from the bind argument, so it
        // stays right after items shift. Only the image, not the whole cell, takes the tap.
        holder.imageView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });

        // последний ряд показан - пора за следующей страницей (повторные вызовы отсекает экран)
        if (arrayList.size() - position < 4 && downNextPage != null)
            downNextPage.startDownload(false);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.img_photo_grid);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
