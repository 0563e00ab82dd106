/*
 * Shows an alphabetical list of objects where an entry whose title is exactly one character is
 * drawn as a letter header and every other entry as an object row. getItemViewType decides the row
 * kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills either the
 * header letter or the object's image, name, type2 text, city and click handler. getSectionName
 * gives the fast-scroll bubble the first character of each title. All titles must be non-null with
 * at least one character, since the header and section code read charAt(0).
 */
package app.cre.ru.cre.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.ItemObjects;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ObjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private ArrayList<ItemObjects> arrayList;
    private OnItemClickListener listener;

    /**
     * Row kinds returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public ObjectsAdapter(Context context, ArrayList<ItemObjects> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Remains null only for view types other than the two constants, which getItemViewType
        // does not return.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_alphabet, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_object, parent, false);
            holder = new ObjectsViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemObjects item = arrayList.get(position);

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // Shows the title's first character in upper case, so a header entry "a" is drawn as
            // "A".
            headerHolder.headerText.setText(String.valueOf(arrayList.get(position).getTitle().charAt(0)).toUpperCase());

        } else if (holder instanceof ObjectsViewHolder) {
            ObjectsViewHolder viewHolder = (ObjectsViewHolder) holder;

            String url = item.getPhoto();
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;


            // For a null photo, any pending Picasso request on the recycled view is cancelled
            // before the placeholder is set, so a late image from an earlier item cannot replace
            // it.
            if (url != null) {
                Picasso.with(viewHolder.imageView.getContext()).load(url)
                        .placeholder(R.drawable.img_obj_placeholder)
                        .into(viewHolder.imageView);
            } else {
                Picasso.with(viewHolder.imageView.getContext()).cancelRequest(viewHolder.imageView);
                viewHolder.imageView.setImageResource(R.drawable.img_obj_placeholder);
            }

            viewHolder.nameText.setText(item.getTitle());
            viewHolder.descriptionText.setText(item.getType2());
            viewHolder.cityText.setText(item.getCity());
            // The lambda captures the bound position and is replaced on each bind; the listener
            // itself is read at click time.
            viewHolder.linearLayout.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Length exactly 1 marks a header, so an object whose title is a single character is also
        // drawn as a header.
        return arrayList.get(position).getTitle().length() == 1 ? TYPE_HEADER : TYPE_ITEM;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.tx_a);

        }
    }

    static class ObjectsViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView imageView;
        TextView descriptionText;
        TextView cityText;
        LinearLayout linearLayout;

        ObjectsViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.text_item_object_name);
            imageView = (ImageView) v.findViewById(R.id.img_item_object);
            descriptionText = (TextView) v.findViewById(R.id.text_item_object_description);
            cityText = (TextView) v.findViewById(R.id.text_item_object_city);
            linearLayout = (LinearLayout) v.findViewById(R.id.layout_item_object);
        }
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // A letter is returned in its original case, unlike the upper-cased header; digits and
        // symbols map to "#", so "7 Towers" falls in the "#" section.
        return Character.isLetter(arrayList.get(position).getTitle().charAt(0)) ?
                String.valueOf(arrayList.get(position).getTitle().charAt(0)) :
                "#";
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
