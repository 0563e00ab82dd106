/*
 * Shows companies in an alphabetical RecyclerView with one-letter header rows, and gives the
 * fast-scroll bar a section letter for each position. The constructor inserts the header entries
 * straight into the caller's list. From then on, a header is told apart from a company only by its
 * title being one character long. Company rows show a name, a city, an activity and a logo loaded
 * through Picasso, and pass taps to an OnItemClickListener.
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
import app.cre.ru.cre.items.ItemGamersCompany;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterGamersCompany extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;
    /**
     * This is the list the caller passed in; it holds the inserted headers once the constructor
     * returns.
     */
    private ArrayList<ItemGamersCompany> arrayList;
    private OnItemClickListener listener;

    /**
     * Inserts a header whenever the first character of a title differs from the previous one, so
     * titles must be non-empty and should already be sorted. For example, [Alpha, Beta] becomes
     * [A, Alpha, Beta] at i=0; i=1 matches A; i=2 inserts B before Beta; i=3 matches; the result
     * is [A, Alpha, B, Beta]. The comparison is case-sensitive, so a and A each get their own
     * header.
     */
    public AdapterGamersCompany(Context context, ArrayList<ItemGamersCompany> arrayList) {
        this.arrayList = arrayList;
        String header = "";
        for (int i = 0; i < arrayList.size(); i++) {
            // Inserting at i pushes the current entry to i+1. The next loop step lands on it while
            // header already equals its initial, so nothing more is inserted, and the loop
            // re-reads the growing size on each pass.
            if (!header.equals(String.valueOf(arrayList.get(i).title.charAt(0)))) {
                header = String.valueOf(arrayList.get(i).title.charAt(0));
                ItemGamersCompany gamers = new ItemGamersCompany();
                gamers.title = header;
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
        ItemGamersCompany item = arrayList.get(position);

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // Non-letter initials such as digits show as #, the same as in getSectionName.
            char section = arrayList.get(position).title.charAt(0);
            if (!Character.isLetter(section)){
                section = '#';
            }
            headerHolder.headerText.setText(String.valueOf(section).toUpperCase());

        } else if (holder instanceof ViewHolder) {

            final ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.tvFio.setText("" + item.title);
            // Both optional lines are hidden when null or empty. VISIBLE is set again in the other
            // branch because a recycled row may have been hidden for an earlier company.
            if (item.city==null||item.city.isEmpty()) {
                viewHolder.tvCompany.setVisibility(View.GONE);
            }else{
                viewHolder.tvCompany.setVisibility(View.VISIBLE);
                viewHolder.tvCompany.setText("" + item.city);
            }
            if (item.activity==null||item.activity.isEmpty()) {
                viewHolder.company.setVisibility(View.GONE);
            }else{
                viewHolder.company.setVisibility(View.VISIBLE);
                viewHolder.company.setText(item.activity);
            }

            // The callback receives the position from this bind, not the row's current one.
            viewHolder.linearLayout.setOnClickListener((v) -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            String url = item.logo;
            if (url !=null&&(!url.startsWith("http://") && !url.startsWith("https://")))
                url = "http://" + url;

            // Shows not_photo_company while loading and nophoto if the load fails, scaled to fit
            // inside the view.
            Picasso.with(viewHolder.imageView.getContext()).load(url)
                    .fit().centerInside()
                    .placeholder(R.drawable.not_photo_company)
                    .error(R.drawable.nophoto)
                    .into(viewHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry whose title is exactly one character is drawn as a header, including a company
        // with a one-letter name.
        if (arrayList.get(position).title.length() == 1)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }


    @Override
    @NonNull
    public String getSectionName(int position) {
        // Letters are returned in their own case and any other initial as #, so a header and the
        // companies under it give the same section.
        if (!Character.isLetter(arrayList.get(position).title.charAt(0))){
            return "#";
        }
        return String.valueOf(arrayList.get(position).title.charAt(0));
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


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFio;
        ImageView imageView;
        TextView tvCompany;
        View linearLayout;
        TextView company;

        ViewHolder(View v) {
            super(v);
            tvFio = (TextView) v.findViewById(R.id.fio_people_items);
            imageView = (ImageView) v.findViewById(R.id.img_people_item);
            tvCompany = (TextView) v.findViewById(R.id.company_people_item);
            linearLayout = v.findViewById(R.id.lay_people_item);
            company = (TextView) v.findViewById(R.id.company_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
