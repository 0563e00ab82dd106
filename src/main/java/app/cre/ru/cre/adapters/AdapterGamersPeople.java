/*
 * Lists people alphabetically in a RecyclerView and reports a section letter for each position to
 * the fast-scroll bar. The constructor inserts one-character header entries into the caller's
 * list, one before each group that shares the first character of fio. After that, getItemViewType
 * and header binding treat any entry whose fio has length one as a header. Person rows show a
 * photo or a sex-specific placeholder, the name and the company, and pass taps to an
 * OnItemClickListener.
 */
package app.cre.ru.cre.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.ItemGamersPeople;
import app.cre.ru.cre.utilities.customviews.roundviews.CircleTransform;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterGamersPeople extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;
    private ArrayList<ItemGamersPeople> arrayList;
    private OnItemClickListener listener;

    /**
     * Every fio must be non-empty, and the list should be sorted so that each initial forms one
     * group. For [Anna, Alex, Boris] the result is [A, Anna, Alex, B, Boris]. Each header goes in
     * at index i, and the next loop step returns to the shifted entry, which now matches. The
     * caller's own list grows by one entry for each group.
     */
    public AdapterGamersPeople(Context context, ArrayList<ItemGamersPeople> arrayList) {
        this.arrayList = arrayList;
        String header = "";
        for (int i = 0; i < arrayList.size(); i++) {
            if (!header.equals(String.valueOf(arrayList.get(i).fio.charAt(0)))) {
                header = String.valueOf(arrayList.get(i).fio.charAt(0));
                ItemGamersPeople gamers = new ItemGamersPeople();
                gamers.setFio(header);
                arrayList.add(i, gamers);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alphabet, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gamers_people, parent, false);
            holder = new ViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemGamersPeople item = arrayList.get(position);

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // The header shows the first character in upper case as it is; unlike getSectionName,
            // it does not replace non-letters with #.
            headerHolder.headerText.setText(String.valueOf(arrayList.get(position).fio.charAt(0)).toUpperCase());
        } else if (holder instanceof ViewHolder) {

            final ViewHolder viewHolder = (ViewHolder) holder;
            String url = item.getPhoto();
            if (url!=null&&(!url.startsWith("http://") && !url.startsWith("https://")))
                url = "http://" + url;
            // With a null photo no load is started: a pending one is cancelled and the placeholder
            // shown. getSex() must not be null: "1" picks the man placeholder and anything else the
            // woman one.
            if (url != null) {
                Picasso.with(viewHolder.imageView.getContext()).load(url)
                        .transform(new CircleTransform())
                        .placeholder(item.getSex().equals("1") ? R.drawable.no_photo_gamers_man : R.drawable.no_photo_gamers_woman)
                        .into(viewHolder.imageView);
            } else {
                Picasso.with(viewHolder.imageView.getContext()).cancelRequest(viewHolder.imageView);
                viewHolder.imageView.setImageResource(item.getSex().equals("1") ? R.drawable.no_photo_gamers_man : R.drawable.no_photo_gamers_woman);
            }
            viewHolder.tvFio.setText("" + item.fio);
            viewHolder.tvCompany.setText("" + item.company);

            // The callback receives the position from this bind.
            viewHolder.linearLayout.setOnClickListener((v) -> {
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
        // A fio of one character marks a header, so a person with such a name would also be drawn
        // as a header.
        if (arrayList.get(position).fio.length() == 1)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }


    @Override
    @NonNull
    public String getSectionName(int position) {
        // Non-letter initials map to #, and letters keep their case.
        if (!Character.isLetter(arrayList.get(position).fio.charAt(0))){
            return "#";
        }
        return String.valueOf(arrayList.get(position).fio.charAt(0));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerText = (TextView) itemView.findViewById(R.id.tx_a);
        }
    }


    /**
     * Holds a person row's views, looked up once when the view is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFio;
        ImageView imageView;
        TextView tvCompany;
        View linearLayout;

        ViewHolder(View v) {
            super(v);
            tvFio = (TextView) v.findViewById(R.id.fio_people_items);
            imageView = (ImageView) v.findViewById(R.id.img_people_item);
            tvCompany = (TextView) v.findViewById(R.id.company_people_item);
            linearLayout = v.findViewById(R.id.lay_people_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
