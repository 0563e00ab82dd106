/*
 * Settings screen fragment: it loads option data from the network and fills a phone row and a list
 * of social links. It also wires fixed rows for font size, about, advertising, feedback and ad
 * removal to their screens. startDownload hides the content and shows progress, then starts
 * GetOptionItems, which reports back through finishDownload. That method stores the ItemOption
 * later read by the click handlers, or shows an error. The ad-removal row is hidden up front for
 * ad-free, switched-off or signed-out users, and again when the disable-ads screen returns result
 * 890.
 */
package app.cre.ru.cre.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterOptions;
import app.cre.ru.cre.internet.GetOptionItems;
import app.cre.ru.cre.items.ItemOption;
import app.cre.ru.cre.listeners.DownloadOptionsListener;
import app.cre.ru.cre.screens.disable_ads.DisableAdsActivity;
import app.cre.ru.cre.utilities.IsConnectingToInternet;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.ads.AdModel;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.customviews.ProgressImage;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

public class OptionsFragment extends Fragment implements DownloadOptionsListener, AdapterOptions.OnItemClickListener, View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for the disable-ads screen and checked again
     * in onActivityResult.
     */
    public static final int DISABLE_ADS_REQUEST_CODE = 125;
    private RecyclerView recyclerView;
    private TextView tvError;
    private NestedScrollView scrollView;
    private ProgressImage progressError;
    private ProgressImage progressBar;
    private AdapterOptions adapter;
    private LinearLayout ltSwitchAds;
    private Switch switchAds;
    private LinearLayout ltFontSize;
    private LinearLayout ltJoinUs;
    private LinearLayout ltInfo;
    private LinearLayout ltAbout;
    private LinearLayout ltAdsPosibilities;
    private LinearLayout ltSendComplaint;
    private LinearLayout ltTel;
    private TextView tvTel;
    private GetOptionItems getOptionItems;
    /**
     * Set in onAttach by casting the context, so the host must be an AppCompatActivity or
     * attaching throws ClassCastException.
     */
    private AppCompatActivity act;
    /**
     * Null until a successful finishDownload; onItemClick and navigateToFeedback read it.
     */
    private ItemOption itemOption;
    private String sTitleScreen;

    public OptionsFragment() {
    }

    /**
     * The title travels in the arguments under "titleForItem", so it survives fragment recreation
     * and is read back in onCreate.
     */
    public static OptionsFragment newInstance(String titleScreen) {
        OptionsFragment fragment = new OptionsFragment();

        Bundle args = new Bundle();
        args.putString("titleForItem", titleScreen);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sTitleScreen = getArguments().getString("titleForItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_option, container, false);

        recyclerView = v.findViewById(R.id.rv_fr_opt);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));
        scrollView = v.findViewById(R.id.scroll_fr_opt);
        tvError = v.findViewById(R.id.tv_error_fr_news);
        progressError = v.findViewById(R.id.progress_fr_news);
        progressBar = v.findViewById(R.id.progress_fr_news);
        ltSwitchAds = v.findViewById(R.id.lt_switch_ads_fr_opt);
        switchAds = v.findViewById(R.id.switch_ads_fr_opt);
        ltFontSize = v.findViewById(R.id.lt_font_size_fr_opt);
        ltJoinUs = v.findViewById(R.id.lt_join_us_fr_opt);
        ltInfo = v.findViewById(R.id.lt_info_fr_opt);
        ltAbout = v.findViewById(R.id.lt_about_fr_opt);
        ltAdsPosibilities = v.findViewById(R.id.lt_ads_posibilities_fr_opt);
        ltSendComplaint = v.findViewById(R.id.lt_send_complaint_fr_opt);
        ltTel = v.findViewById(R.id.lt_tel_fr_opt);
        tvTel = v.findViewById(R.id.tv_tel_fr_opt);

        // The ad-removal row is hidden if the user is already ad-free, the global ad switch is 0,
        // or no user is signed in.
        if (AdModel.getInstance().getUserAdvFree() == 1
                || AdModel.getInstance().getMainSwitch() == 0
                || !Users.checkUserAuth()) {
            ltSwitchAds.setVisibility(View.GONE);
        }

        // The row and the switch share one handler, so either of them opens the disable-ads
        // screen.
        ltSwitchAds.setOnClickListener(this);
        switchAds.setOnClickListener(this);
        ltFontSize.setOnClickListener(this);
        ltSendComplaint.setOnClickListener(this);
        ltAbout.setOnClickListener(this);
        ltAdsPosibilities.setOnClickListener(this);
        ltTel.setOnClickListener(this);

        // A download starts every time the view is created, including after returning from the
        // back stack.
        startDownload();
        return v;
    }

    private void openUrl(String url) {
        Intent i = new Intent(act, BrowserActivity.class);
        i.putExtra("url", url);
        startActivity(i);
    }

    /**
     * All content views are hidden and progress is shown first, so only one state is visible.
     * Without a connection it goes straight to showError and no request is made.
     */
    public void startDownload() {
        scrollView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (IsConnectingToInternet.check()) {
            getOptionItems = new GetOptionItems(this);
            getOptionItems.execute();
        } else {
            showError(getString(R.string.text_error_no_internet));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        act.invalidateOptionsMenu();
        // The title is rebuilt on each resume because another screen may have replaced the
        // activity title. A span over the whole text, 0 to length, applies the custom font.
        SpannableString s = new SpannableString(sTitleScreen);
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        act.setTitle(s);
        MyAnalitics.newInstance().sendScreenSetting();
    }

    /**
     * The same hide-everything-else rule as startDownload, but the error text becomes the only
     * visible view; the "" prefix turns a null message into the text "null" instead of throwing.
     */
    public void showError(String text_error) {
        tvError.setText("" + text_error);
        scrollView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        tvError.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressError.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops a late finishDownload from touching views of a destroyed
        // fragment.
        if (getOptionItems != null) {
            getOptionItems.setListenerToNull();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lt_tel_fr_opt:
                // An empty phone field means no number came from the server, so the row does
                // nothing.
                if (!tvTel.getText().equals("")) {
                    navigateToCall(tvTel.getText().toString());
                }
                break;
            case R.id.lt_ads_posibilities_fr_opt:
                navigateToAdsPosibilities();
                break;
            case R.id.lt_about_fr_opt:
                navigateToAbout();
                break;
            case R.id.lt_send_complaint_fr_opt:
                navigateToFeedback();
                break;
            case R.id.lt_switch_ads_fr_opt:
            case R.id.switch_ads_fr_opt:
                navigateToDisableAds();
                break;
            case R.id.lt_font_size_fr_opt:
                navigateToFontSize();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Entries with an empty URL are skipped; otherwise the lower-cased title goes to analytics
        // before the link opens in the in-app browser.
        if (itemOption.socialArrayList != null) {
            if (!itemOption.socialArrayList.get(position).getUrl().equals("")) {
                MyAnalitics.newInstance().sendEventSocialClick(itemOption.socialArrayList.get(position).getTitle().toLowerCase());
                openUrl(itemOption.socialArrayList.get(position).getUrl());
            }
        }

    }

    @Override
    public void finishDownload(String textError, ItemOption itemOption) {
        progressBar.setVisibility(View.GONE);
        if (textError != null) {
            showError(textError);
        } else {
            this.itemOption = itemOption;
            tvError.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            // The phone text is only replaced when the server sent a non-empty number, so the
            // layout's default text stays otherwise.
            if (itemOption.getNumberPhone() != null && !itemOption.getNumberPhone().equals("")) {
                tvTel.setText("" + itemOption.getNumberPhone());
            }
            // The adapter is only created when there are social links; with an empty list the
            // RecyclerView keeps whatever adapter it had.
            if (itemOption.socialArrayList.size() != 0) {
                this.itemOption = itemOption;
                adapter = new AdapterOptions(act, itemOption.socialArrayList);
                adapter.setOnItemClickListener(this);
                recyclerView.setAdapter(adapter);
                scrollView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            // advert_on of 0 hides the advertising row; it is never made visible again here.
            if (itemOption.getAdvert_on() == 0) {
                ltAdsPosibilities.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 890 from the disable-ads screen hides the ad-removal row; any other result
        // leaves it visible.
        if (requestCode == DISABLE_ADS_REQUEST_CODE
                && resultCode == 890) {
            ltSwitchAds.setVisibility(View.GONE);
        }
    }

    private void navigateToDisableAds() {
        // The switch is set checked before the screen opens and is not reset here when the screen
        // returns.
        switchAds.setChecked(true);
        startActivityForResult(new Intent(getActivity(),DisableAdsActivity.class),DISABLE_ADS_REQUEST_CODE);
    }

    private void navigateToFontSize() {
        startActivity(new Intent(act, ActivityFontSize.class));
    }

    /**
     * Both about screens use AboutActivity, told apart only by the id extra ("about" or
     * "advert_opps") and the title.
     */
    private void navigateToAbout() {
        Intent intent = new Intent(act, AboutActivity.class);
        intent.putExtra("id", "about");
        intent.putExtra("title", getString(R.string.about_app));
        startActivity(intent);
    }

    private void navigateToAdsPosibilities() {
        Intent intent = new Intent(act, AboutActivity.class);
        intent.putExtra("id", "advert_opps");
        intent.putExtra("title", getString(R.string.advertising_opt));
        startActivity(intent);
    }

    /**
     * Needs itemOption from a finished download; an empty or null app id does nothing.
     */
    private void navigateToFeedback() {

        if (itemOption.getAppUrl() != null && !itemOption.getAppUrl().equals("")) {
            // The market: scheme opens a store app; if none handles it, ActivityNotFoundException
            // falls back to the same page over https.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + itemOption.getAppUrl())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + itemOption.getAppUrl())));
            }
        }
    }

    private void navigateToCall(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed. resolveActivity guards devices without a dialer, which get a toast instead of a
        // crash.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        if (callIntent.resolveActivity(act.getPackageManager()) != null) {
            startActivity(callIntent);
        } else {
            Toast.makeText(act
                    , R.string.error_no_available_call_activity, Toast.LENGTH_SHORT).show();
        }
    }
}
