/*
 * Offers a subscription on entry. setData fills the logo, the HTML start text and the button label
 * from saved ItemInfo values. Subscribing opens SubscribeActivity for a logged-in user and
 * LoginActivity otherwise, both passed Transfers.Information. Skipping opens MainActivity and
 * closes this screen. Each choice and each resume sends an analytics event.
 */
package app.cre.ru.cre.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.ItemInfo;
import app.cre.ru.cre.screens.account.LoginActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;

import com.squareup.picasso.Picasso;

public class InfoActivity extends BaseActivity {

    private TextView txSub;
    private ImageView imgLogo;
    private ItemInfo itemInfo;
    private Button btnSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);


        txSub = (TextView) findViewById(R.id.tx_sb);
        imgLogo = (ImageView) findViewById(R.id.img_logo);


        btnSub = (Button) findViewById(R.id.btn_sub);



        findViewById(R.id.btn_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSub();
            }
        });
        findViewById(R.id.btn_no_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNoSub();
            }
        });

        setData();

    }

    private void setData() {
        // Assigned during onCreate, so itemInfo is set before either button can be tapped.
        itemInfo = new ItemInfo();


        String urlLogo = itemInfo.getLogo();
        // A null or empty logo URL leaves the layout's own image in place.
        if (!(urlLogo == null || urlLogo.isEmpty()))
            Picasso.with(this)
                    .load(urlLogo)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.logo22)
                    .into(imgLogo);

        txSub.setText(Html.fromHtml(itemInfo.getStart_text()));

        // A partner_id above 1 selects the free-subscription label; the default 0 and 1 get the
        // paid one.
        if (itemInfo.getPartner_id() > 1) {
            btnSub.setText(getString(R.string.btn_free_subscribe));
        } else {
            btnSub.setText(getString(R.string.btn_do_subscribe));
        }

    }

    public void onClickSub() {


        if (Users.checkUserAuth())
            SubscribeActivity.startActivity(InfoActivity.this, Transfers.Information);
         else
            LoginActivity.startActivity(InfoActivity.this, Transfers.Information);
        // The same partner_id test chooses between the gift and the subscribe event, sent after
        // navigation starts.
        if(itemInfo.getPartner_id()>1){
            MyAnalitics.newInstance().sendEventGetGift();
        }else{
            MyAnalitics.newInstance().sendEventGetSubscribe();
        }
    }

    public void onClickNoSub() {
        MyAnalitics.newInstance().sendEventSkipSubscribe();
        startActivity(new Intent(this, MainActivity.class));
        // finish removes this screen, so back from MainActivity does not return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyAnalitics.newInstance().sendScreenInfo();
    }
}
