/*
 * Binds a RecyclerView list of news rows and inline ad containers. When a person, company or
 * object profile is passed to the constructor, a profile header takes the place of the row at
 * position 0. getItemViewType returns code 1 for that header, 2 for items whose isAds() is true
 * and 0 for news; onCreateViewHolder inflates the matching layout and onBindViewHolder fills it.
 * News binding also drives paging through the attached BaseListFragment: it asks for the next page
 * near the end of the list and shows a spinner on the last row while a download runs. Header taps
 * go out through PeopleInfoListener and OnItemClickListenerPeople, news taps through
 * OnItemClickListener, and contact fields open the mail, call or site helpers and log analytics
 * events.
 */
package app.cre.ru.cre.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.BaseItemModel;
import app.cre.ru.cre.items.ItemAttrs;
import app.cre.ru.cre.items.ItemGamersCompany;
import app.cre.ru.cre.items.ItemGamersPeople;
import app.cre.ru.cre.items.ItemNews;
import app.cre.ru.cre.items.ItemObjects;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.screens.gamers.OnePeopleActivity;
import app.cre.ru.cre.screens.media.SliderImageActivity;
import app.cre.ru.cre.utilities.CommonUtilities;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.ads.AdViews;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.customviews.fontviews.CustomFontTextView;
import app.cre.ru.cre.utilities.customviews.roundviews.CircleTransform;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Apart from its listeners, the adapter keeps only the list reference and the profile object set
 * by the constructor that was used, and that profile decides which header, if any, is shown.
 */
public class AdapterNews extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "adapterNewsTag";

    /**
     * Used for resources and Picasso. It is cast to Activity for the mail, call and site helpers,
     * and to AppCompatActivity to read the screen width, so it must be such an activity whenever
     * an object header with extra photos is bound.
     */
    private Context context;
    /**
     * Backs getItemCount. When a header is shown, the element at index 0 still counts toward the
     * size but is never bound as news, because position 0 becomes the header.
     */
    private ArrayList<? extends BaseItemModel> arrayList;

    private OnItemClickListener listener;
    /**
     * Shared by the edit links of the people header and the object header; both check it for null
     * before calling onClickEdit.
     */
    private OnItemClickListenerPeople listenerPeopleEdit;
    /**
     * Paging source read in the news branch for its empty and downloading flags. While it is null,
     * no next page is requested and the spinner stays hidden.
     */
    private BaseListFragment baseListFragment;

    /**
     * Each shown constructor sets at most one of these three profiles. onCreateViewHolder tests
     * them in the order people, company, object.
     */
    private ItemGamersPeople itemGamersPeople;
    private ItemGamersCompany itemGamersCompany;
    private ItemObjects itemObjects;


    /**
     * Compared against "people" and "company" to decide whether header fields are underlined and
     * clickable. The first constructor keeps the default "people".
     */
    private String type = "people";
    /**
     * Receives taps on header fields; what its two strings mean differs by header, as the onClick
     * calls in onBindViewHolder show.
     */
    private PeopleInfoListener peopleInfoListener;

    /**
     * Set by the Picasso success callback of either the person photo or the company logo, and read
     * by the header image click, so the slider opens only after an image has loaded through this
     * adapter.
     */
    private boolean loadImagePerson = false;
    private boolean isFirstShow = true;


    /**
     * The people header passes a value plus a fixed tag ("company" or "activity"), while the
     * company and object headers pass an id as text followed by the display name.
     */
    public interface PeopleInfoListener{
        public void onClick(View v, String idName, String messageTx);
    }

    /**
     * No profile is set here, so getItemViewType never returns 1 and every row is a news item or
     * an ad.
     */
    public AdapterNews(Context context, ArrayList<ItemNews> arrayList){
        this.context=context;
        this.arrayList=arrayList;
    }



    /**
     * Shows a company header at position 0; city and activity become links only when type is
     * "company".
     */
    public AdapterNews(Context context, ArrayList<ItemNews> arrayList, ItemGamersCompany itemGamersCompany, String type) {
        this.context=context;
        this.arrayList=arrayList;
        this.itemGamersCompany = itemGamersCompany;
        this.type = type;
    }

    /**
     * Shows a person header at position 0; with type "people" the company and activity lines can
     * become links.
     */
    public AdapterNews(Context context, ArrayList<ItemNews> arrayList, ItemGamersPeople itemGamersPeople, String type) {
        this.context=context;
        this.arrayList=arrayList;
        this.itemGamersPeople = itemGamersPeople;
        this.type = type;
    }

    /**
     * Shows an object header at position 0; its city and type links do not depend on type.
     */
    public AdapterNews(Context context, ArrayList<ItemNews> arrayList, ItemObjects itemObjects, String type){
        this.context=context;
        this.arrayList=arrayList;
        this.itemObjects = itemObjects;
        this.type = type;
    }


    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener=listener;
    }

    /**
     * The fragment passed here is asked to startDownload(false) when one of the last two rows is
     * bound.
     */
    public void setOnDownNextPageListener(BaseListFragment baseListFragment)
    {
        this.baseListFragment=baseListFragment;
    }

    public void setOnClickListenerPeople(OnItemClickListenerPeople listener)
    {
        this.listenerPeopleEdit=listener;
    }

    public void setPeopleInfoListener(PeopleInfoListener peopleInfoListener){
        this.peopleInfoListener = peopleInfoListener;
    }


    /**
     * Maps the codes from getItemViewType to layouts. Code 1 picks the header layout by whichever
     * profile is set, people first; code 2 inflates the ad container; any other code inflates
     * item_news.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder=null;

        // Code 1 comes only from position 0 with a profile set, so one of the three inner branches
        // always matches.
        if (viewType == 1) {


            if (itemGamersPeople != null) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.include_lay_people, parent, false);

                viewHolder = new ViewHolderPeople(v);
            } else if (itemGamersCompany != null) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.include_lay_company, parent, false);

                viewHolder = new ViewHolderCompany(v);
            } else if (itemObjects != null) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.include_lay_object, parent, false);

                viewHolder = new ViewHolderObject(v);
            }
        }
        else if (viewType == 2) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.container, parent, false);
            viewHolder = new ViewHolderAds(view);
        } else {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news, parent, false);
            viewHolder = new ViewHolderNews(v);
        }
        return viewHolder;
    }

    /** Подключим все элементы из макета item_news */
    static class ViewHolderNews extends RecyclerView.ViewHolder  {
        CustomFontTextView tvName,tvDate;
        ImageView imageView;
        ProgressBar progressBar;
        /**
         * The whole clickable area of a news row; the tap reports onItemClick, while ltRubric
         * reports onItemRubricClick separately.
         */
        View linearLayout;
        CustomFontTextView tvRubric;
        LinearLayout ltRubric;
        LinearLayout mainContainer;
        View data;
        View triangle;


        ViewHolderNews(View v) {
            super(v);
            tvName= (CustomFontTextView) v.findViewById(R.id.title_item_news);
            tvDate= (CustomFontTextView) v.findViewById(R.id.date_item_news);
            imageView= (ImageView) v.findViewById(R.id.myImageView_item_news);
            progressBar=(ProgressBar) v.findViewById(R.id.progress_item_news);
            linearLayout= v.findViewById(R.id.layout_click_item_news);
            tvRubric= (CustomFontTextView) v.findViewById(R.id.rubric_item_news);
            ltRubric= (LinearLayout) v.findViewById(R.id.lt_rubric_item_news);
            mainContainer = (LinearLayout) v.findViewById(R.id.container);
            data = v.findViewById(R.id.data);
            triangle = v.findViewById(R.id.triangle);
        }

    }

    /**
     * Branches on position and holder class: position 0 with a profile fills the header, and
     * anything else binds an ad or a news row. Colors and visibilities are set in both arms of
     * several checks because RecyclerView reuses holders across positions.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (position == 0 && (itemGamersPeople != null || itemGamersCompany != null || itemObjects != null)) {

            if (holder instanceof ViewHolderPeople) {

                final ViewHolderPeople holderPeople = (ViewHolderPeople) holder;

                // Header values are read straight from the profile object's fields; company, post,
                // email, phone and activityNames have equals called on them, so they must be
                // non-null.
                holderPeople.tvName.setText(itemGamersPeople.fio);

                holderPeople.tvYear.setText(itemGamersPeople.year);
                // Null, empty or "0" hides the whole age row, so setAgeWord only receives a year
                // it can parse. The setText just above is then replaced by the age text.
                if (itemGamersPeople.year == null || itemGamersPeople.year.isEmpty() || itemGamersPeople.year.equals("0")) {
                    ((View) holderPeople.tvYear.getParent()).setVisibility(View.GONE);
                } else {
                    setAgeWord(itemGamersPeople.year, holderPeople.tvYear);
                }

                holderPeople.txCompany.setText(itemGamersPeople.company);
                // An empty value hides the parent row, not just the text view, so the label next
                // to it disappears too.
                if (itemGamersPeople.company.equals(""))
                    ((View) holderPeople.txCompany.getParent()).setVisibility(View.GONE);
                // The company name becomes an underlined link only on the people screen and when
                // getActualCompany() returns 1; in every other case it is drawn in plain black.
                if (type.equals("people") && itemGamersPeople.getActualCompany() == 1) {
                    spannableString(holderPeople.txCompany);
                } else {
                    holderPeople.txCompany.setTextColor(context.getResources().getColor(R.color.text_color_black));
                }

                // Sends the company name tagged "company". No null check is made here, so
                // setPeopleInfoListener must be called before the user can tap.
                if (type.equals("people") && itemGamersPeople.getActualCompany() == 1)
                    holderPeople.txCompany.setOnClickListener(v -> peopleInfoListener.onClick(v, itemGamersPeople.company, "company"));


                holderPeople.txPosition.setText(itemGamersPeople.post);
                if (itemGamersPeople.post.equals(""))
                    ((View) holderPeople.txPosition.getParent()).setVisibility(View.GONE);

                holderPeople.txEmail.setText(itemGamersPeople.email);
                if (itemGamersPeople.email.equals(""))
                    ((View) holderPeople.txEmail.getParent()).setVisibility(View.GONE);
                // Email and phone are underlined and clickable whatever the type. Each tap opens
                // the helper and logs an analytics event that carries the type string.
                spannableString(holderPeople.txEmail);
                holderPeople.txEmail.setOnClickListener(v -> {
                    Utils.mail((Activity) context, itemGamersPeople.email);
                    MyAnalitics.newInstance().sendEventEmailPlayers(type);
                });

                holderPeople.txPhone.setText(itemGamersPeople.phone);
                if (itemGamersPeople.phone.equals(""))
                    ((View) holderPeople.txPhone.getParent()).setVisibility(View.GONE);
                spannableString(holderPeople.txPhone);
                holderPeople.txPhone.setOnClickListener(v -> {
                    Utils.call((Activity) context, itemGamersPeople.phone);
                    MyAnalitics.newInstance().sendEventCallPlayers(type);
                });

                holderPeople.txActivity.setText(itemGamersPeople.activityNames);
                if (itemGamersPeople.activityNames.equals(""))
                    ((View) holderPeople.txActivity.getParent()).setVisibility(View.GONE);
                // Activity names follow the same link rule as the company, but without the
                // getActualCompany condition.
                if (type.equals("people")) {
                    spannableString(holderPeople.txActivity);
                } else {
                    holderPeople.txActivity.setTextColor(context.getResources().getColor(R.color.text_color_black));
                }

                if (type.equals("people"))
                    holderPeople.txActivity.setOnClickListener(v -> peopleInfoListener.onClick(v, itemGamersPeople.activityNames, "activity"));

                // The photo loads only for a non-empty URL and is clipped by CircleTransform. The
                // placeholder is the man drawable when getSex() is "1" and the woman drawable for
                // any other value.
                if (itemGamersPeople.getPhoto() != null && !itemGamersPeople.getPhoto().isEmpty())
                    Picasso.with(context)
                            .load(itemGamersPeople.getPhoto())
                            .transform(new CircleTransform())
                            .placeholder(itemGamersPeople.getSex().equals("1") ? R.drawable.no_photo_gamers_man : R.drawable.no_photo_gamers_woman)
                            .into(holderPeople.imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    loadImagePerson = true;
                                }

                                @Override
                                public void onError() {
                                    Log.e("Fd", "fd");
                                }
                            });

                holderPeople.imageView.setOnClickListener(v -> {
                    if (loadImagePerson == true) {
                        // The slider's section is GamersPeople when the header sits inside
                        // OnePeopleActivity and Main elsewhere; the person's id and sex are sent
                        // along with the photo URL.
                        Transfers sectionType = Transfers.Main;
                        if (holderPeople.imageView.getContext() instanceof OnePeopleActivity) {
                            sectionType = Transfers.GamersPeople;
                        }
                        SliderImageActivity.startActivity(holderPeople.imageView.getContext(), itemGamersPeople
                                .getPhoto(), sectionType, itemGamersPeople.id, itemGamersPeople.sex);
                    }
                });

                // Same underline as spannableString, applied to the edit link text that comes from
                // the layout.
                SpannableString content = new SpannableString(holderPeople.txEdit.getText().toString());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                holderPeople.txEdit.setText(content);
                holderPeople.txEdit.setOnClickListener(v -> {
                    if (listenerPeopleEdit != null) listenerPeopleEdit.onClickEdit();
                });

                // The edit link is shown only when isMy is true; the listener above is attached
                // either way.
                if (itemGamersPeople.isMy) {
                    holderPeople.txEdit.setVisibility(View.VISIBLE);
                } else {
                    holderPeople.txEdit.setVisibility(View.GONE);
                }

                // A present description is rendered as HTML; an empty or null one hides its whole
                // row.
                if (itemGamersPeople.descr == null || itemGamersPeople.descr.isEmpty()) {
                    ((View) holderPeople.txDescrText.getParent()).setVisibility(View.GONE);
                } else {
                    holderPeople.txDescrText.setText(Html.fromHtml(itemGamersPeople.descr));
                }
            } else if (holder instanceof ViewHolderCompany) {

                final ViewHolderCompany holderCompany = (ViewHolderCompany) holder;

                // Unlike the other fields, an empty city hides only the city text view itself, not
                // its parent.
                holderCompany.textCompanyCity.setText(itemGamersCompany.city);
                if (itemGamersCompany.city.equals(""))
                    holderCompany.textCompanyCity.setVisibility(View.GONE);

                holderCompany.textActivityCompany.setText(itemGamersCompany.activity);
                holderCompany.tvName.setText(itemGamersCompany.title);

                // City and activity are clickable only on the company screen. Their numeric ids
                // are turned into text with + "" and sent together with the display name.
                if (type.equals("company"))
                    holderCompany.textCompanyCity.setOnClickListener(v -> {
                        peopleInfoListener.onClick(v, itemGamersCompany.city_id + "", itemGamersCompany.city);
                    });

                if (type.equals("company"))
                    holderCompany.textActivityCompany.setOnClickListener(v -> {
                        peopleInfoListener.onClick(v, itemGamersCompany.activity_id + "", itemGamersCompany.activity);
                    });

                if (type.equals("company")) {
                    spannableString(holderCompany.textActivityCompany);
                } else {
                    holderCompany.textActivityCompany.setTextColor(context.getResources().getColor(R.color.text_color_black));
                }

                if (type.equals("company")) {
                    spannableString(holderCompany.textCompanyCity);
                } else {
                    holderCompany.textCompanyCity.setTextColor(context.getResources().getColor(R.color.text_color_black));
                }


                // The logo is fitted and centered inside the view. Success sets the same flag as
                // the person photo, so the two headers share it.
                if (itemGamersCompany.logo != null && !itemGamersCompany.logo.isEmpty())
                    Picasso.with(context)
                            .load(itemGamersCompany.logo)
                            .fit()
                            .centerInside()
                            .placeholder(R.drawable.not_photo_company)
                            .into(holderCompany.imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    loadImagePerson = true;
                                }

                                @Override
                                public void onError() {
                                }
                            });

                holderCompany.imageView.setOnClickListener(v -> {
                    if (loadImagePerson == true) {
                        Transfers sectionType = Transfers.Main;
                        // The section becomes GamersCompany when the context is OnePeopleActivity.
                        // The fixed "3" takes the argument slot where the people header passes
                        // sex.
                        if (holderCompany.imageView.getContext() instanceof OnePeopleActivity) {
                            sectionType = Transfers.GamersCompany;
                        }
                        SliderImageActivity.startActivity(holderCompany.imageView.getContext(),
                                itemGamersCompany.logo, sectionType, itemGamersCompany.id, "3");
                    }
                });

                // The company description follows the same HTML and hide rule as the person's.
                if (itemGamersCompany.descr == null || itemGamersCompany.descr.isEmpty()) {
                    ((View) holderCompany.txDescrText.getParent()).setVisibility(View.GONE);
                } else {
                    holderCompany.txDescrText.setText(Html.fromHtml(itemGamersCompany.descr));
                }

                // Phone and site are always underlined and clickable; taps go to Utils.call or
                // Utils.urlInner and log company analytics events.
                holderCompany.txPhone.setText(itemGamersCompany.phone);
                if (itemGamersCompany.phone.equals("")) {
                    ((View) holderCompany.txPhone.getParent()).setVisibility(View.GONE);
                }
                spannableString(holderCompany.txPhone);
                holderCompany.txPhone.setOnClickListener(view -> {

                    Utils.call((Activity) context, itemGamersCompany.phone);
                    MyAnalitics.newInstance().sendEventCallCompany();
                });

                holderCompany.txSite.setText(itemGamersCompany.site);
                if (itemGamersCompany.site.equals("")) {
                    ((View) holderCompany.txSite.getParent()).setVisibility(View.GONE);
                }
                spannableString(holderCompany.txSite);
                holderCompany.txSite.setOnClickListener(view -> {
                    Utils.urlInner((Activity) context, itemGamersCompany.site);
                    MyAnalitics.newInstance().sendEventSiteCompany();
                });
            } else if (holder instanceof ViewHolderObject) {

                ViewHolderObject viewHolderObject = (ViewHolderObject) holder;

                // Shared by all five object photos. It reads the 1-based number stored in the
                // clicked view's tag and subtracts 1 to get the slider position. A missing or
                // non-numeric tag falls back to 0.
                View.OnClickListener photoClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int positionSlider;
                        try {
                            positionSlider = Integer.parseInt(view.getTag().toString()) - 1;
                        } catch (Exception ignored) {
                            positionSlider = 0;
                        }

                        // The gallery list reaches the slider through the static
                        // CommonUtilities.arrayListGallery, which is assigned right before the
                        // activity starts.
                        CommonUtilities.arrayListGallery = itemObjects.getFotoArray();
                        SliderImageActivity.startActivity(context, Transfers.Objects,
                                itemObjects.getId(), positionSlider);
                    }
                };

                // The edit link is underlined and wired only for the user's own object; otherwise
                // it is hidden.
                if(itemObjects.isMy){
                    viewHolderObject.txEdit.setVisibility(View.VISIBLE);
                    spannableString(viewHolderObject.txEdit);
                    viewHolderObject.txEdit.setOnClickListener(v -> {
                        if (listenerPeopleEdit != null) listenerPeopleEdit.onClickEdit();
                    });
                } else {
                    viewHolderObject.txEdit.setVisibility(View.GONE);
                }

                // countImage numbers only the non-empty photos, in slot order, so the tags stay
                // consecutive. Example: photo and photo3 are set and photo2 is empty, so photo
                // gets tag 1 and photo3 tag 2, which open slider positions 0 and 1.
                boolean hasAdditionalPhoto = false;
                int countImage = 0;

                // An empty URL is turned into null, which makes Picasso show only the nophoto
                // placeholder.
                Picasso.with(context).load(itemObjects.getPhoto().equals("") ? null : itemObjects.getPhoto())
                        .placeholder(R.drawable.nophoto)
                        .into(viewHolderObject.photoImage);

                // The main photo stays visible even when empty, but then it gets neither a click
                // listener nor a tag.
                if (!itemObjects.getPhoto().equals("")) {
                    viewHolderObject.photoImage.setOnClickListener(photoClick);
                    ++countImage;
                    viewHolderObject.photoImage.setTag(countImage);
                }

                Picasso.with(context).load(itemObjects.getPhoto2().equals("") ? null : itemObjects.getPhoto2())
                        .placeholder(R.drawable.nophoto)
                        .into(viewHolderObject.photoImage2);

                // Visibility is reset to VISIBLE first because a reused holder may still carry
                // INVISIBLE. INVISIBLE, not GONE, is used for empty slots so they keep their space
                // in the row.
                viewHolderObject.photoImage2.setVisibility(View.VISIBLE);

                if (!itemObjects.getPhoto2().equals("")) {
                    viewHolderObject.photoImage2.setOnClickListener(photoClick);
                    hasAdditionalPhoto = true;
                    ++countImage;
                    viewHolderObject.photoImage2.setTag(countImage);
                } else {
                    viewHolderObject.photoImage2.setVisibility(View.INVISIBLE);
                }


                // Slots three to five repeat the second slot's steps; each non-empty one advances
                // countImage and sets hasAdditionalPhoto.
                Picasso.with(context).load(itemObjects.getPhoto3().equals("") ? null : itemObjects.getPhoto3())
                        .placeholder(R.drawable.nophoto)
                        .into(viewHolderObject.photoImage3);

                viewHolderObject.photoImage3.setVisibility(View.VISIBLE);

                if (!itemObjects.getPhoto3().equals("")) {
                    viewHolderObject.photoImage3.setOnClickListener(photoClick);
                    hasAdditionalPhoto = true;
                    ++countImage;
                    viewHolderObject.photoImage3.setTag(countImage);
                } else {
                    viewHolderObject.photoImage3.setVisibility(View.INVISIBLE);
                }


                Picasso.with(context).load(itemObjects.getPhoto4().equals("") ? null : itemObjects.getPhoto4())
                        .placeholder(R.drawable.nophoto)
                        .into(viewHolderObject.photoImage4);

                viewHolderObject.photoImage4.setVisibility(View.VISIBLE);

                if (!itemObjects.getPhoto4().equals("")) {
                    viewHolderObject.photoImage4.setOnClickListener(photoClick);
                    hasAdditionalPhoto = true;
                    ++countImage;
                    viewHolderObject.photoImage4.setTag(countImage);
                } else {
                    viewHolderObject.photoImage4.setVisibility(View.INVISIBLE);
                }


                Picasso.with(context).load(itemObjects.getPhoto5().equals("") ? null : itemObjects.getPhoto5())
                        .placeholder(R.drawable.nophoto)
                        .into(viewHolderObject.photoImage5);

                viewHolderObject.photoImage5.setVisibility(View.VISIBLE);

                if (!itemObjects.getPhoto5().equals("")) {
                    viewHolderObject.photoImage5.setOnClickListener(photoClick);
                    hasAdditionalPhoto = true;
                    ++countImage;
                    viewHolderObject.photoImage5.setTag(countImage);
                } else {
                    viewHolderObject.photoImage5.setVisibility(View.INVISIBLE);
                }

                // The extra photo row is shown and resized only when at least one of slots two to
                // five has a URL. Its height is a fifth of the screen width, e.g. 1080 px wide
                // gives 216 px.
                if (hasAdditionalPhoto) {
                    viewHolderObject.additionalPhotoLayout.setVisibility(View.VISIBLE);

                    Display display = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                            viewHolderObject.additionalPhotoLayout.getLayoutParams();

                    layoutParams.height = size.x / 5;

                    viewHolderObject.additionalPhotoLayout.setLayoutParams(layoutParams);
                }

                // An empty title hides only the title view.
                viewHolderObject.titleText.setText(itemObjects.getTitle());
                if (itemObjects.getTitle().equals("")) {
                    viewHolderObject.titleText.setVisibility(View.GONE);
                }

                viewHolderObject.cityText.setText(itemObjects.getCity());
                spannableString(viewHolderObject.cityText);
                // The city tap sends the city name twice, once as the id argument and once as the
                // label.
                viewHolderObject.cityText.setOnClickListener(v -> peopleInfoListener.onClick(v, itemObjects.getCity() + "", itemObjects.getCity()));
                if (itemObjects.getCity().equals("")) {
                    ((View) viewHolderObject.cityText.getParent()).setVisibility(View.GONE);
                }

                viewHolderObject.typeText.setText(itemObjects.getType2());
                spannableString(viewHolderObject.typeText);
                // The type tap sends the type id as text, then the type name.
                viewHolderObject.typeText.setOnClickListener(v -> peopleInfoListener.onClick(v, itemObjects.getType2Id() + "", itemObjects.getType2()));

                if (itemObjects.getType2().equals("")) {
                    ((View) viewHolderObject.typeText.getParent()).setVisibility(View.GONE);
                }

                // Email, phone and site of the object are always underlined and clickable, and
                // each tap logs its own object analytics event.
                viewHolderObject.emailText.setText(itemObjects.getEmail());
                if (itemObjects.getEmail().equals("")) {
                    ((View) viewHolderObject.emailText.getParent()).setVisibility(View.GONE);
                }
                spannableString(viewHolderObject.emailText);
                viewHolderObject.emailText.setOnClickListener(v -> {
                    Utils.mail((Activity) context, itemObjects.getEmail());
                    MyAnalitics.newInstance().sendEventEmailObject();
                });


                viewHolderObject.phoneText.setText(itemObjects.getPhone());
                if (itemObjects.getPhone().equals("")) {
                    ((View) viewHolderObject.phoneText.getParent()).setVisibility(View.GONE);
                }

                spannableString(viewHolderObject.phoneText);
                viewHolderObject.phoneText.setOnClickListener(view -> {
                    Utils.call((Activity) context, itemObjects.getPhone());
                    MyAnalitics.newInstance().sendEventCallObject();
                });

                viewHolderObject.siteText.setText(itemObjects.getSite());
                if (itemObjects.getSite().equals("")) {
                    ((View) viewHolderObject.siteText.getParent()).setVisibility(View.GONE);
                }
                spannableString(viewHolderObject.siteText);
                viewHolderObject.siteText.setOnClickListener(view -> {
                    Utils.urlInner((Activity) context, itemObjects.getSite());
                    MyAnalitics.newInstance().sendEventSiteObject();
                });

                // With no attributes, both the info block and its divider are hidden.
                if (itemObjects.getAttrsMap() == null) {
                    viewHolderObject.additionalInfoLayout.setVisibility(View.GONE);
                    viewHolderObject.view_devider_object.setVisibility(View.GONE);
                } else {
                    // attribute rows are added only once, while the layout holds just its initial child
                    if (viewHolderObject.additionalInfoLayout.getChildCount() == 1) {

                        // A throwaway 16sp TextView with sample text is never added to any layout;
                        // it exists only to read the font metrics used for bullet alignment.
                        TextView myTextView = new TextView(context);
                        myTextView.setText(Html.fromHtml("<b>K</b> - А"));
                        myTextView.setTextColor(Color.BLACK);
                        myTextView.setTextSize(16);

                        // Bottom minus top of the font metrics gives the full pixel height of one
                        // text line at that size.
                        float lineHeight = myTextView.getPaint().getFontMetrics().bottom - myTextView.getPaint().getFontMetrics().top;

                        for (ItemAttrs entry : itemObjects.getAttrsMap()) {

                            LinearLayout linearLayout = new LinearLayout(context);
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));

                            ImageView imageView = new ImageView(context);
                            imageView.setImageResource(R.drawable.object_attrs_circle);
                            // The top padding places the bullet near the middle of the first text
                            // line: half the line height minus 3.5dp. With a 60 px line and a
                            // conversion result of 10.5 px, 30 − 10.5 = 19.5, cast to 19 px. The
                            // 16 px right padding separates the bullet from the text.
                            imageView.setPadding(0, (int) (lineHeight / 2 - Utils.convertDpToPixel(3.5f, context)), 16, 0);

                            TextView attrText = new TextView(context);
                            attrText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            attrText.setGravity(Gravity.TOP);
                            // Each row shows the key in bold, a dash, then the value, parsed as
                            // HTML.
                            attrText.setText(Html.fromHtml("<b>" + entry.getKey() + "</b>" + " - " + entry.getValue()));
                            attrText.setTextColor(Color.BLACK);
                            attrText.setTextSize(16);


                            linearLayout.addView(imageView);
                            linearLayout.addView(attrText);

                            // A non-null but empty list adds no rows and leaves the info block's
                            // visibility unchanged.
                            viewHolderObject.additionalInfoLayout.addView(linearLayout);
                            viewHolderObject.additionalInfoLayout.setVisibility(View.VISIBLE);
                        }

                    }
                }

            }
        }
        else {

            if (holder instanceof ViewHolderAds) {
                ViewHolderAds viewHolderAds = (ViewHolderAds) holder;

                // An empty container gets a new ad view from AdViews, which is paused right after
                // it is added. A container that already holds an ad reuses its first child:
                // a fresh request, then pause. Nothing else may be added to
                // ads_container, because child 0 is cast to PublisherAdView.
                if (viewHolderAds.main.getChildCount() == 0) {
                    // getListAdView may return null; the container then stays empty and the next
                    // bind of this holder tries again.
                    PublisherAdView view = (PublisherAdView) AdViews.getInstance().getListAdView(viewHolderAds.main.getContext());
                    if (view != null) {
                        viewHolderAds.main.addView(view);
                        view.pause();
                    }
                } else {
                    PublisherAdView adView = (PublisherAdView) viewHolderAds.main.getChildAt(0);

                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                    adView.loadAd(adRequest);

                    adView.pause();
                }
            } else if (holder instanceof ViewHolderNews) {
                final ViewHolderNews holderNews = (ViewHolderNews) holder;
                // The cast assumes every non-ad, non-header element is an ItemNews.
                final ItemNews item = (ItemNews) arrayList.get(position);

                String url = item.getImage();
                if (url != null) {
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                }

                if (url != null && !url.isEmpty())
                    Picasso.with(holderNews.imageView.getContext()).load(url)
                            .placeholder(R.drawable.nophoto)
                            .into(holderNews.imageView);


                // The title is shown prefixed with a fixed run of spaces.
                holderNews.tvName.setText("                   " + item.getTitle());


                // With a journal number, the date line is "#", the number, then month and year
                // separated by spaces, so number 5 gives "#5" followed by month and year. Without
                // one, getDate() is shown.
                if (item.getJournalNumber() != null && !item.getJournalNumber().isEmpty())
                    holderNews.tvDate.setText("#" + item.getJournalNumber()
                            + " " + item.getMounth() + " " + item.getYear());
                else
                    holderNews.tvDate.setText(item.getDate());

                // getRubric must be non-null. An empty rubric hides the badge, and a non-empty one
                // shows both the text and its container again.
                if (!item.getRubric().equals("")) {
                    holderNews.tvRubric.setText("" + item.getRubric());
                    holderNews.tvRubric.setVisibility(View.VISIBLE);
                    holderNews.ltRubric.setVisibility(View.VISIBLE);
                } else {
                    holderNews.ltRubric.setVisibility(View.GONE);
                }

                // Fires for the last two positions: with 20 items, positions 18 and 19 satisfy
                // position > 17. A page is requested only when the fragment has not flagged an
                // empty result, and the downloading-flag check keeps a bind during a running
                // download from starting another.
                if (position > arrayList.size() - 3) {
                    if (baseListFragment != null) {
                        if (!baseListFragment.getFlagOfEmptyArray()) {
                            if (!baseListFragment.getFlagForDownloadingMas()) {
                                baseListFragment.startDownload(false);
                            }
                        }
                    }
                }


                // The spinner appears only on the last position and only while the fragment
                // reports a download. Every other path hides it, which also clears it from reused
                // holders.
                if (position >= arrayList.size() - 1) {
                    if (baseListFragment != null) {
                        if (baseListFragment.getFlagForDownloadingMas()) {
                            holderNews.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            holderNews.progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        holderNews.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    holderNews.progressBar.setVisibility(View.GONE);
                }

                // Items whose id is in Utils.see are drawn gray, and the else arm restores black
                // for reused holders.
                if (Utils.see.contains(item.getId())) {
                    holderNews.tvName.setTextColor(context.getResources().getColor(R.color.color_see_gray));
                    holderNews.tvDate.setTextColor(context.getResources().getColor(R.color.color_see_gray));
                    holderNews.tvRubric.setTextColor(context.getResources().getColor(R.color.color_see_gray));
                } else {
                    holderNews.tvName.setTextColor(context.getResources().getColor(R.color.text_color_black));
                    holderNews.tvDate.setTextColor(context.getResources().getColor(R.color.text_color_black));
                    holderNews.tvRubric.setTextColor(context.getResources().getColor(R.color.text_color_black));
                }

                // getAdapterPosition is read at tap time rather than using the bound position, so
                // the reported index reflects later inserts or removals.
                holderNews.linearLayout.setOnClickListener(v -> {
                    if (listener != null) listener.onItemClick(holderNews.getAdapterPosition());
                });

                holderNews.ltRubric.setOnClickListener(v -> {
                    if (listener != null) listener.onItemRubricClick(holderNews.getAdapterPosition());
                });
            }
        }
    }


    /**
     * Replaces the view's current text with an underlined copy of the whole string. Because it
     * reads getText, it must run after setText, and any later setText drops the underline.
     */
    private void spannableString(TextView textView){
        SpannableString content = new SpannableString(textView.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);
    }


    @Override
    public int getItemViewType(int position) {
        // Code 1 wins at position 0 whenever a profile is set, even if the list's first element is
        // an ad. Otherwise ads get 2 and news gets 0.
        return position == 0 && (itemGamersPeople != null || itemGamersCompany != null || itemObjects != null) ? 1 : arrayList.get(position).isAds() ? 2 : 0;
    }

    @Override
    public int getItemCount() {
        // Includes the slot at index 0 that the header covers.
        return arrayList.size();
    }

    static class ViewHolderAds extends RecyclerView.ViewHolder {
        LinearLayout main;

        public ViewHolderAds(View itemView) {
            super(itemView);
            // ads_container must be a LinearLayout; it receives the ad view on first bind.
            main = (LinearLayout) itemView.findViewById(R.id.ads_container);
        }
    }

    /**
     * Считает возраст в зависимости от года
     */
    private void setAgeWord(String year, TextView txYear) {
        // Also returns early on null or empty input, leaving the view's text as set by the caller.
        if (year == null || year.equals("")) return;

        Calendar calendar = Calendar.getInstance();
        // The age is the current calendar year minus the birth year; year must parse as an int.
        int age = calendar.get(Calendar.YEAR) - Integer.parseInt(year);

        String yearText = "";
        // Chooses the noun form by the last digit: 1 gives "год", 2 to 4 "года", 0 and 5 to 9
        // "лет".
        int ageLastNumber = age % 10;
        // Ages whose last two digits are 11 to 14 always take "лет" and override the last-digit
        // choice. Examples: 21 → "21 год", 23 → "23 года", 12 → "12 лет", 112 → "112 лет".
        boolean isExclusion = age % 100 >= 11 && age % 100 <= 14;
        if (ageLastNumber == 1) {
            yearText = "год";
        } else if (ageLastNumber == 0 || ageLastNumber >= 5 && ageLastNumber <= 9) {
            yearText = "лет";
        } else if (ageLastNumber >= 2 && ageLastNumber <= 4) {
            yearText = "года";
        }

        if (isExclusion) {
            yearText = "лет";
        }

        // The final text is the number, a space, then the chosen word.
        txYear.setText(age + " " + yearText);
    }

    static class ViewHolderObject extends RecyclerView.ViewHolder {
        ImageView photoImage, photoImage2, photoImage3, photoImage4, photoImage5;
        TextView titleText, cityText, typeText, emailText, phoneText, siteText, txEdit;
        LinearLayout additionalPhotoLayout, additionalInfoLayout;
        View view_devider_object;

        public ViewHolderObject(View itemView) {
            super(itemView);

            photoImage = (ImageView) itemView.findViewById(R.id.image_object_photo);
            photoImage2 = (ImageView) itemView.findViewById(R.id.image_object_photo2);
            photoImage3 = (ImageView) itemView.findViewById(R.id.image_object_photo3);
            photoImage4 = (ImageView) itemView.findViewById(R.id.image_object_photo4);
            photoImage5 = (ImageView) itemView.findViewById(R.id.image_object_photo5);

            titleText = (TextView) itemView.findViewById(R.id.text_object_title);
            cityText = (TextView) itemView.findViewById(R.id.text_object_city);
            typeText = (TextView) itemView.findViewById(R.id.text_object_type);
            emailText = (TextView) itemView.findViewById(R.id.text_object_email);
            phoneText = (TextView) itemView.findViewById(R.id.text_object_phone);
            siteText = (TextView) itemView.findViewById(R.id.text_object_site);

            additionalPhotoLayout = (LinearLayout) itemView.findViewById(R.id.layout_object_additional_photo);
            additionalInfoLayout = (LinearLayout) itemView.findViewById(R.id.layout_object_additional_info);

            view_devider_object = itemView.findViewById(R.id.view_devider_object);

            txEdit = (TextView) itemView.findViewById(R.id.tx_edit_object);
        }
    }


    /**
     * Company and person header layouts both use the ids im_people and tx_descr_text for their
     * image and description.
     */
    static class ViewHolderCompany extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textCompanyCity, textActivityCompany, tvName, txPhone, txSite, txDescrText;

        ViewHolderCompany(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.im_people);
            textCompanyCity = (TextView) v.findViewById(R.id.tx_city_company);
            textActivityCompany = (TextView) v.findViewById(R.id.tx_activity_company);
            tvName = (TextView) v.findViewById(R.id.tx_name_company);
            txPhone = (TextView) v.findViewById(R.id.tx_phone_company);
            txSite = (TextView) v.findViewById(R.id.tx_site_company);
            txDescrText = (TextView) v.findViewById(R.id.tx_descr_text);
        }
    }

    static class ViewHolderPeople extends RecyclerView.ViewHolder {
        TextView tvName, tvYear, txCompany, txPosition, txEmail, txPhone, txActivity, txEdit, txDescrText;
        ImageView imageView;

        ViewHolderPeople(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tx_name_people);
            tvYear = (TextView) v.findViewById(R.id.tx_year_people);
            txCompany = (TextView) v.findViewById(R.id.tx_company_people);
            txPosition = (TextView) v.findViewById(R.id.tx_position_people);
            txEmail = (TextView) v.findViewById(R.id.tx_email_people);
            txPhone = (TextView) v.findViewById(R.id.tx_phone_people);
            txActivity = (TextView) v.findViewById(R.id.tx_activity_people);
            imageView = (ImageView) v.findViewById(R.id.im_people);
            txEdit = (TextView) v.findViewById(R.id.tx_edit_people);
            txDescrText = (TextView) v.findViewById(R.id.tx_descr_text);
        }
    }

    /**
     * Positions passed here are adapter positions, so they count the header slot when one is
     * shown.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemRubricClick(int position);
    }

    /**
     * Fired by the edit link of both the people header and the object header.
     */
    public interface OnItemClickListenerPeople {
        void onClickEdit();
    }


}
