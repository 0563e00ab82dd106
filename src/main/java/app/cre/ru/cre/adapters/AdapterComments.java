/*
 * Shows a thread of comments. Each row has an avatar, an author name that opens the author's
 * profile, a relative date and a popup menu, and position 0 also carries a news header. Replies,
 * meaning items with a non-zero id_parent, are indented and get a small avatar. Several choices
 * read the next item at position+1: whether an own top-level comment may be deleted and whether
 * the thin divider shows. The list must therefore be ordered so each reply directly follows its
 * parent or sibling replies. Menu actions and the header click are passed to the
 * OnItemClickListener by bound position, so setOnItemClickListener must be called before the user
 * can tap.
 */
package app.cre.ru.cre.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.ItemComment;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.screens.gamers.OnePeopleActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.customviews.roundviews.CircleTransform;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AdapterComments extends RecyclerView.Adapter<AdapterComments.ViewHolder> {
    private Context context;
    private ArrayList<ItemComment> arrayList;
    private BaseListFragment downNextPage;
    private OnItemClickListener listener;
    private Transfers transfers;
    /**
     * Each callback gets the adapter position captured when the row was bound. onClickPaper fires
     * from the news title, and only for the Discussion transfer type.
     */
    public interface OnItemClickListener {
        void onItemClickEdit(int position);
        void onItemClickDelete(int position);
        void onItemClickAnswer(int position);
        void onClickPaper();
    }

    public AdapterComments(Context context, ArrayList<ItemComment> arrayList,Transfers transfers) {
        this.context=context;
        this.arrayList=arrayList;
        this.transfers = transfers;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnDownNextPageListener(BaseListFragment downNextPage){
        this.downNextPage=downNextPage;
    }

    // Создание новых View и ViewHolder элемента списка, которые впоследствии могут переиспользоваться.
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // создаем новый вид
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false);

        return new ViewHolder(v);
    }

    // Заполнение виджетов View данными из элемента списка с номером i

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        final ItemComment item=arrayList.get(position);

        String url=item.image;
        if (url!=null) {
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + url;
            }
        }

        // With a null or empty url no load starts: a load still pending for this view is
        // cancelled and the placeholder shown.
        if (url!=null && !url.isEmpty()) {
            Picasso.with(holder.imageView.getContext()).load(url)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.no_photo_user).into(holder.imageView);
        } else {
            Picasso.with(holder.imageView.getContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.no_photo_user);
        }

        // A comment with id 0 hides its whole data block, so such an item can show only the news
        // header when it sits at position 0.
        if (item.id == 0L) holder.layData.setVisibility(View.GONE);
        else holder.layData.setVisibility(View.VISIBLE);

        // Only the first row shows the news title and text taken from its own item. Every other
        // row hides the header explicitly, since holders are recycled.
        if (position == 0)
        {
            holder.layNews.setVisibility(View.VISIBLE);
            holder.txTitleNews.setText(item.titleNews);

            if (transfers== Transfers.Discussion){
                holder.txTitleNews.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickPaper();
                    }
                });
            }

            if (item.textNews!=null && !item.textNews.isEmpty()) {
                // Html.fromHtml turns the HTML news text into plain text, which is then trimmed of
                // surrounding whitespace.
                Spanned spDescr = Html.fromHtml(item.textNews);
                holder.txTextNews.setText("" + new String(spDescr.toString()).trim());
                holder.txTextNews.setVisibility(View.VISIBLE);
            }
            else
                holder.txTextNews.setVisibility(View.GONE);
        }
        else holder.layNews.setVisibility(View.GONE);

        holder.tvName.setText(item.title);
        // The date is kept in seconds and is multiplied by 1000 for milliseconds, so 1500000000
        // becomes 1500000000000.
        holder.tvDate.setText(getDate(item.date*1000l));
        holder.tvDescr.setText(item.text);
        // Tapping the name or the avatar opens the same profile screen for the author's id_user,
        // with the Comments transfer type and the same tag string.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnePeopleActivity.startActivity(context,Transfers.Comments,item.id_user,"people_comments");
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnePeopleActivity.startActivity(context, Transfers.Comments, item.id_user,"people_comments");
            }
        });

        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on every tap. Answer is always offered, while edit and delete
                // start hidden and are shown only for the user's own comments.
                PopupMenu popup = new PopupMenu(context, holder.menu);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());


                popup.getMenu().findItem(R.id.p_m_answer).setVisible(true);
                popup.getMenu().findItem(R.id.p_m_edit).setVisible(false);
                popup.getMenu().findItem(R.id.p_m_delete).setVisible(false);

                //если комментарий мой есть возможность удалить и изменить
                if (item.isMy){
                    popup.getMenu().findItem(R.id.p_m_edit).setVisible(true);

                    //если нет родителя то свой можно удалить только если он одиночный
                    if (item.id_parent == 0L){
                        // An own top-level comment can be deleted only when it is last in the list
                        // or the next item is not a reply to it. For example, an item with id 5
                        // followed by an item whose id_parent is 5 has delete hidden. An own reply
                        // can always be deleted.
                        if (position==arrayList.size() - 1 || arrayList.get(position+1).id_parent!=item.id || position==arrayList.size() - 1)
                            popup.getMenu().findItem(R.id.p_m_delete).setVisible(true);
                    }
                    else popup.getMenu().findItem(R.id.p_m_delete).setVisible(true);
                }




                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    // This parameter hides the outer comment item, so inside this block item is
                    // the tapped MenuItem.
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.p_m_answer:
                                listener.onItemClickAnswer(position);
                                break;
                            case R.id.p_m_edit:
                                listener.onItemClickEdit(position);
                                break;
                            case R.id.p_m_delete:
                                listener.onItemClickDelete(position);
                                break;
                            default:
                                break;
                        }
                        // Returning true marks every menu click as handled, including ids that
                        // match no case.
                        return true;
                    }
                });


                popup.show();//showing popup menu
            }
        }); //closing the setOnClickListener method


        // The casts assume layData and imageView sit directly inside LinearLayout parents;
        // otherwise a ClassCastException is thrown here.
        LinearLayout.LayoutParams paramsLay = (LinearLayout.LayoutParams) holder.layData.getLayoutParams();
        LinearLayout.LayoutParams paramsImage = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();

        int m_norm = context.getResources().getDimensionPixelOffset(R.dimen.margin_normal);
        int s_photo_small = context.getResources().getDimensionPixelOffset(R.dimen.comment_size_photo_small);
        int s_photo_big = context.getResources().getDimensionPixelOffset(R.dimen.comment_size_photo_big);


        // Replies are indented by one margin, the big photo's width and another margin, so that
        // with a margin of 16 px and a big photo of 48 px the offset is 80 px. This lines a
        // reply's content up past its parent's avatar.
        int m_big=m_norm+s_photo_big+m_norm;

        //если есть родитель сдвигаем на маленьку картинку если нет то на большую
        if (item.id_parent != 0){
            // Reply rows get the indent, the small avatar and no thick divider. Top-level rows get
            // plain margins, the big avatar and the thick divider. Both branches set every value,
            // so recycled holders are reset.
            paramsLay.setMargins(m_big, m_norm, m_norm, m_norm);
            paramsImage.width = s_photo_small;
            paramsImage.height = s_photo_small;
            holder.lineDeviderBig.setVisibility(View.GONE);
        }
        else {
            paramsLay.setMargins(m_norm, m_norm, m_norm, m_norm);
            paramsImage.width = s_photo_big;
            paramsImage.height = s_photo_big;
            holder.lineDeviderBig.setVisibility(View.VISIBLE);
        }

        //разделитель для маленьких строк виден всегла, если это не последний элемент и элемент не является самым крайним, но если есть его следующий последний то он видиим
        if (position==arrayList.size() - 1) holder.lineDeviderSmall.setVisibility(View.GONE);
        else if (item.id_parent != 0 && arrayList.get(position+1).id_parent==item.id_parent) holder.lineDeviderSmall.setVisibility(View.VISIBLE);
        else if (arrayList.get(position + 1).id_parent == item.id) holder.lineDeviderSmall.setVisibility(View.VISIBLE);

        else holder.lineDeviderSmall.setVisibility(View.GONE);




        // The changed params are set back on the views so the new sizes and margins are applied.
        holder.imageView.setLayoutParams(paramsImage);
        holder.layData.setLayoutParams(paramsLay);


    }

    // Возвращает количество элементов, хранящихся в источнике данных. Используется LayoutManager-ом для получения количества данных в источнике.
    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvDate, tvDescr, txTitleNews,txTextNews;
        ImageView imageView;
        LinearLayout layData, layNews;
        ImageButton menu;
        View lineDeviderBig, lineDeviderSmall;
        ViewHolder(View v){
            super(v);
            tvName = (TextView)v.findViewById(R.id.title_item_com);
            tvDate = (TextView)v.findViewById(R.id.date_item_com);
            imageView = (ImageView)v.findViewById(R.id.im_item_com);
            tvDescr = (TextView)v.findViewById(R.id.descr_item_com);
            layNews = (LinearLayout)v.findViewById(R.id.lay_news);
            txTitleNews = (TextView)v.findViewById(R.id.title_news_com);
            txTextNews = (TextView)v.findViewById(R.id.text_news_com);
            layData = (LinearLayout)v.findViewById(R.id.lay_data);
            lineDeviderBig = v.findViewById(R.id.line_devider);
            lineDeviderSmall = v.findViewById(R.id.view3);
            menu = (ImageButton) v.findViewById(R.id.btn_menu);
        }
    }


    /**
     * Turns a millisecond time into a label using Calendar and SimpleDateFormat in the device's
     * default time zone. The "today", "yesterday" and "two days ago" labels, followed by HH:mm,
     * are used only when year and month match the current ones and the day-of-month difference is
     * 0, 1 or 2. Anything else is shown as dd.MM.yyyy. If now is the 15th and the comment is from
     * the 13th at 09:05, the result is the two_days_ago string plus " 09:05". A comment from the
     * 31st viewed on the 1st gets the full date. If a step throws, the initial string s is
     * returned.
     */
    public String getDate(long smsTimeInMilis) {

        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        // relative labels only make sense within the same month of the same year
        boolean sameMonth = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH);

        Resources resources = context.getResources();
        String s="xx";
        try {




            if (sameMonth && now.get(Calendar.DATE) == smsTime.get(Calendar.DATE) ) {
                DateFormat sdf=new SimpleDateFormat("HH:mm");
                s=resources.getString(R.string.today_at)+" "+sdf.format(new Date(smsTimeInMilis));

            }
            else if (sameMonth && now.get(Calendar.DATE) - smsTime.get(Calendar.DATE) == 1  ){
                DateFormat sdf=new SimpleDateFormat("HH:mm");
                s=resources.getString(R.string.yesterday_in)+" "+sdf.format(new Date(smsTimeInMilis));
            }
            else if (sameMonth && now.get(Calendar.DATE) - smsTime.get(Calendar.DATE) == 2 ){
                DateFormat sdf=new SimpleDateFormat("HH:mm");
                s=resources.getString(R.string.two_days_ago)+" "+sdf.format(new Date(smsTimeInMilis));
            }
            else
            {
                DateFormat sdf=new SimpleDateFormat("dd.MM.yyyy");
                s=sdf.format(new Date(smsTimeInMilis));
            }
        }
        catch (Exception e){
        }


        return s;
    }


}
