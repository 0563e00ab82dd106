/*
 * Lists items as switches and keeps each item's checked flag in step with its switch, writing
 * straight into the list given by the caller. The list is shared, so the caller sees toggles
 * without any callback. Binding also drives paging: when the third-from-last row is bound, the
 * adapter asks the fragment set through setOnDownNextPageListener to load the next page. It also
 * uses that fragment's download flag to show or hide a progress spinner on the last row.
 */
package app.cre.ru.cre.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.ItemActivityList;
import app.cre.ru.cre.screens.download_base.BaseListFragment;

import java.util.ArrayList;

public class AdapterActivityList extends RecyclerView.Adapter<AdapterActivityList.ViewHolder> {
    /**
     * Held by reference, not copied; onCheckedChanged writes the checked field of these same
     * objects.
     */
    private ArrayList<ItemActivityList> arrayList;
    private BaseListFragment downNextPage;
    public AdapterActivityList(Context context, ArrayList<ItemActivityList> arrayList){
        this.arrayList=arrayList;
    }
    public void setOnDownNextPageListener(BaseListFragment downNextPage){
        this.downNextPage=downNextPage;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // создаем новый вид
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_activity_list, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        ItemActivityList item=arrayList.get(position);

        holder.aSwitch.setText(item.name);
        // A recycled holder still carries the listener from its previous bind when setChecked
        // runs, and the next statement replaces it.
        holder.aSwitch.setChecked(item.checked);

        holder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The holder's current adapter position is read at click time instead of the bound
                // position, so a toggle lands on the item the row shows now even if rows shifted
                // after binding.
                arrayList.get(holder.getAdapterPosition()).checked=isChecked;
            }
        });


        // Paging starts three rows before the end. With 20 items, binding position 17 calls
        // startDownload, but only while the fragment reports neither an empty result nor a
        // download in progress.
        if (position == arrayList.size() - 3 && downNextPage != null)
            if (!downNextPage.getFlagOfEmptyArray() && !downNextPage.getFlagForDownloadingMas())
                downNextPage.startDownload(false);


        // Only the last row can show the spinner, and only while a page is loading. Every other
        // branch sets GONE, because a recycled holder may still show it.
        if (position == arrayList.size() - 1 && downNextPage != null) {
            if (downNextPage.getFlagForDownloadingMas())
            {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
               holder.progressBar.setVisibility(View.GONE);
            }

        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {


        SwitchCompat aSwitch;
        ProgressBar progressBar;

        ViewHolder(View v){
            super(v);
            aSwitch = (SwitchCompat) v.findViewById(R.id.switch_activity_list);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_activity_list);
        }
    }

     public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

}
