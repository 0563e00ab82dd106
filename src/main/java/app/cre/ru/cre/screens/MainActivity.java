/*
 * The app's main screen: a navigation drawer, a toolbar search field and one content frame
 * (frameMain_cm) that shows one section fragment at a time. onCreate builds the drawer from
 * CommonUtilities.menuItemsArray and fills the currency header. It then either re-finds its
 * fragments by tag after recreation or places the first fragment chosen by the transfer type in
 * the launching intent, registers the push token on a worker thread, and handles a launch from a
 * push message. Drawer picks and push launches both go through openFragments, which maps a menu id
 * string to a fragment. onPrepareOptionsMenu then fits the toolbar items, search hint and
 * discussion badge to whatever fragment is in the frame. Search submissions go over EventBus to
 * the list fragments or open SearchActivity.
 */
package app.cre.ru.cre.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.comments.GetDiscussionCount;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.items.ItemValuta;
import app.cre.ru.cre.screens.account.AccountFragment;
import app.cre.ru.cre.screens.account.LoginFragment;
import app.cre.ru.cre.screens.comments.DiscussionFragment;
import app.cre.ru.cre.screens.gamers.EditPeopleActivity;
import app.cre.ru.cre.screens.gamers.GamersFragment;
import app.cre.ru.cre.screens.gamers.OnePeopleActivity;
import app.cre.ru.cre.screens.journals.JournalFragment;
import app.cre.ru.cre.screens.media.GalleryFragment;
import app.cre.ru.cre.screens.media.PhotoListActivity;
import app.cre.ru.cre.screens.media.VideoFragment;
import app.cre.ru.cre.screens.media.VideoPlayerActivity;
import app.cre.ru.cre.screens.objects.EditObjectActivity;
import app.cre.ru.cre.screens.objects.ObjectsFragment;
import app.cre.ru.cre.screens.papers.FavoritesFragment;
import app.cre.ru.cre.screens.papers.NewsFragment;
import app.cre.ru.cre.screens.papers.PaperActivity;
import app.cre.ru.cre.screens.papers.RadioActivity;
import app.cre.ru.cre.screens.papers.RubricActivity;
import app.cre.ru.cre.screens.search.SearchActivity;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.CommonUtilities;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.eventbus.QueryEvent;
import app.cre.ru.cre.utilities.eventbus.SystemEvent;
import app.cre.ru.cre.utilities.fontutils.FontsOverrideNavDrawer;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * Главное активити приложения с навигационнывм меню и прочим
 *
 * */

public class MainActivity extends BaseAdsActivity
        implements NavigationView.OnNavigationItemSelectedListener, MenuItemCompat.OnActionExpandListener {

    private final String TAG = "MainAct";
    private NavigationView navigationView;
    /**
     * Set in onCreateOptionsMenu, together with searchView below. The drawer listener,
     * onBackPressed and onPrepareOptionsMenu read searchView, so they depend on the options menu
     * having been created first.
     */
    private MenuItem myActionMenuItem;
    private SearchView searchView;

    /**
     * Static, so it is shared by every instance. It holds the time of the last back press made
     * with an empty back stack and marks the start of the 2000 ms window for a confirmed exit.
     */
    private static long back_pressed;

    /**
     * These references are set when openFragments or onCreate creates a fragment, or re-found by
     * tag after recreation. onOptionsItemSelected uses gamersFragment and objectsFragment to pick
     * an editor, and onActivityResult uses loginFragment.
     */
    private NewsFragment newsFragment;
    private GalleryFragment galleryFragment;
    private VideoFragment videoFragment;
    private GamersFragment gamersFragment;
    private ObjectsFragment objectsFragment;
    private JournalFragment journalFragment;
    private DiscussionFragment discussionFragment;
    private FavoritesFragment favoritesFragment;
    private OptionsFragment optionsFragment;
    private AccountFragment accountFragment;
    private LoginFragment loginFragment;

    /**
     * Each tag is the fragment's simple class name. The same constant is passed when a fragment is
     * added and when it is looked up in onCreate, so the two must stay paired. BUNDLE_TITLE keys
     * the toolbar title in the saved state.
     */
    private static final String
            TAG_NEWS_FRAGMENT = NewsFragment.class.getSimpleName(),
            TAG_GALLERY_FRAGMENT = GalleryFragment.class.getSimpleName(),
            TAG_VIDEO_FRAGMENT = VideoFragment.class.getSimpleName(),
            TAG_GAMERS_FRAGMENT = GamersFragment.class.getSimpleName(),
            TAG_OBJECTS_FRAGMENT = ObjectsFragment.class.getSimpleName(),
            TAG_JOURNAL_FRAGMENT = JournalFragment.class.getSimpleName(),
            TAG_DISCUSSION_FRAGMENT = DiscussionFragment.class.getSimpleName(),
            TAG_FAVORITES_FRAGMENT = FavoritesFragment.class.getSimpleName(),
            TAG_OPTIONS_FRAGMENT = OptionsFragment.class.getSimpleName(),
            TAG_ACCOUNT_FRAGMENT = AccountFragment.class.getSimpleName(),
            TAG_LOGIN_FRAGMENT = LoginFragment.class.getSimpleName(),
            BUNDLE_TITLE = "app.cre.ru.cre.screens.BUNDLE_TITLE";

    // by default it's false
    public static boolean OPEN_APP = false;

    /**
     * Stays Default unless the launching intent carries a transfer type. It decides the first
     * fragment and which drawer item starts checked.
     */
    private Transfers transferType = Transfers.Default;
    /**
     * These four push fields are filled by openFromPush from the "obj_type_push" and "id_push"
     * intent extras. They keep their defaults when the activity was not started from a push.
     */
    public Transfers transfersPush = null;
    public int intTransfersPush = 0;
    public long idPush = 0;
    public boolean notShowFirstPopapFromPush = false;

    /**
     * Index of the "Account" entry in menuItemsArray, which is also its drawer item id. It stays
     * -1 when the list has no such entry. Items added by fillNavigationTitles get ids 0 and up, so
     * none of them matches -1.
     */
    private int idAccount = -1;
    /**
     * Set true when a query is submitted and false when the search view collapses.
     */
    private boolean isstartsearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set true here and back to false in onDestroy, so it reads true while an instance of this
        // screen exists.
        OPEN_APP = true;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle is subclassed so that opening the drawer also collapses an expanded search
        // field and hides the soft keyboard.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            public void onDrawerOpened(View drawerView){
                super.onDrawerOpened(drawerView);
                if(!searchView.isIconified()){
                    searchView.setIconified(true);
                }
                hideKeyBoard();
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        FontsOverrideNavDrawer.setDefaultFont(this, "MONOSPACE", "fonts/SF-UI-Display-Light.ttf");

        // делаем название типа экрана, для уведомлений
        String transferStr = getIntent().getStringExtra(Transfers.TRANF_TYPE_ELEMENT);
        // Transfers.getEnum maps the extra to an enum value. Without the extra, transferType keeps
        // its Default value.
        if (transferStr != null) transferType = Transfers.getEnum(transferStr);

        // заполнение навигейшн ника заголовками меню
        fillNavigationTitles();

        // Заполняем навигейшн ник данными о валюте
        compliteValuteBar();

        // строим само меню
        navigationView.setNavigationItemSelectedListener(this);

        // After recreation, the fragment manager has already restored the fragments that were
        // added, so only the references are fetched again by tag. Tags that were never added come
        // back null. The title comes from the value stored in onSaveInstanceState.
        if(savedInstanceState != null){
            newsFragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag(TAG_NEWS_FRAGMENT);
            galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(TAG_GALLERY_FRAGMENT);
            videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag(TAG_VIDEO_FRAGMENT);
            gamersFragment = (GamersFragment) getSupportFragmentManager().findFragmentByTag(TAG_GAMERS_FRAGMENT);
            objectsFragment = (ObjectsFragment) getSupportFragmentManager().findFragmentByTag(TAG_OBJECTS_FRAGMENT);
            journalFragment = (JournalFragment) getSupportFragmentManager().findFragmentByTag(TAG_JOURNAL_FRAGMENT);
            discussionFragment = (DiscussionFragment) getSupportFragmentManager().findFragmentByTag(TAG_DISCUSSION_FRAGMENT);
            favoritesFragment = (FavoritesFragment) getSupportFragmentManager().findFragmentByTag(TAG_FAVORITES_FRAGMENT);
            optionsFragment = (OptionsFragment) getSupportFragmentManager().findFragmentByTag(TAG_OPTIONS_FRAGMENT);
            accountFragment = (AccountFragment) getSupportFragmentManager().findFragmentByTag(TAG_ACCOUNT_FRAGMENT);
            loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(TAG_LOGIN_FRAGMENT);
            setTitle(savedInstanceState.getString(BUNDLE_TITLE));

        } else {
            // если транфер тайп == дэф, то нужно разобраться с вариантами
            if(transferType == Transfers.Default) {
                // On a fresh start with the Default type, the main news feed is shown. Its title
                // is the first menu entry's title, or R.string.title_main when the menu list is
                // empty.
                String s_title = getString(R.string.title_main);
                if(CommonUtilities.menuItemsArray.size() > 0) s_title = CommonUtilities.menuItemsArray.get(0).getTitleForItem();
                newsFragment = NewsFragment.newInstance(Transfers.Main, s_title, null);
                getSupportFragmentManager().beginTransaction().replace(R.id.frameMain_cm, newsFragment, TAG_NEWS_FRAGMENT).commit();

            } else if(transferType == Transfers.MainLogin){

                // The MainLogin type opens the account screen for a signed-in user and the login
                // screen otherwise. Any other transfer type adds no fragment here, and
                // openFromPush may place one below.
                if(Users.checkUserAuth()){
                    accountFragment = AccountFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameMain_cm, accountFragment, TAG_ACCOUNT_FRAGMENT).commit();
                } else {
                    loginFragment = LoginFragment.newInstance(Transfers.Default);
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameMain_cm, loginFragment, TAG_LOGIN_FRAGMENT).commit();
                }
            }
        }

        // The token is concatenated into the POST body, so a null token is sent as the text
        // "null". platform is fixed at 1.
        String token_gsm = FirebaseInstanceId.getInstance().getToken();

        String post = "push_token="+token_gsm+"&platform=1";
        // The request runs on a separate thread because Android forbids network calls on the main
        // thread. Its result is not read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Make().getJsonObject("POST", "https://tokens.example/api10/TokenReg", post, "SET_TOKEN_GSM ");
            }
        }).start();

        // This runs last, after the menu is built and the initial fragment is committed, so a push
        // section replaces that fragment in the same frame.
        openFromPush();
    }

    private void openFromPush() {
        // открытие из push уведомлений, если getIntent().getIntExtra("obj_type_push", 0) имеет знаечниен отличное от 0,
        // тогда считаем что данные получением, в ином случае ее просто игнорируем, хотя данные могут быть, их игнорируем если
        // их id-push id открытия некорректен
        intTransfersPush = getIntent().getIntExtra("obj_type_push", 0);
        // Transfers.getEnumByIdByPush yields null for a code it does not know. The check below
        // then skips all push handling, as it does for code 0.
        transfersPush = Transfers.getEnumByIdByPush(intTransfersPush);
        idPush = getIntent().getLongExtra("id_push", 0);

        // Both conditions must hold: a known type and a nonzero code.
        if( transfersPush != null && intTransfersPush != 0) {
            // A nonzero id opens a single item. Codes below 500 are passed straight to
            // openScreenOneMaterial as the item's type. Codes of 500 and up are matched against
            // the journal, person and company types; for example, JournalListNews with id 42 opens
            // RubricActivity with the query "j_number_id=42". A code of 500 or more matching none
            // of these opens nothing.
            notShowFirstPopapFromPush = true;
            // Открыть из PUSH сообщение, список данных получаем из menuItemsArray, он наш заменитель до последующей загрузки данных навигейшн ника, которая происходит с опозданием
            if( idPush != 0 ) {
                //открыть тот или иной объект исходя из типа объекта
                if(intTransfersPush<500)
                    openScreenOneMaterial(this, null, Transfers.Main, transfersPush, idPush, "", "url");
                else if(transfersPush == Transfers.JournalListNews)
                    RubricActivity.startActivity(this, Transfers.Journal, "", "j_number_id=" + idPush, "1");
                else if(transfersPush == Transfers.JournalOneNews)
                    openScreenOneMaterial(this, null, Transfers.Main, Transfers.Journal, idPush, "", "url");
                else if(transfersPush == Transfers.GamersPeople)
                    OnePeopleActivity.startActivity(this, Transfers.Main, idPush, "m_people");
                else if(transfersPush == Transfers.GamersCompany)
                    OnePeopleActivity.startActivity(this, Transfers.Main, idPush, "m_company");

            } else {
                // Without an id, a whole section opens instead. The loop finds the menu entry
                // whose id string equals the push type's string, with the person and company types
                // mapped to Players. It takes that entry's title and checks the drawer item whose
                // id is the same index.
                String f_name_p = "";
                for(int x=0; x<CommonUtilities.menuItemsArray.size(); x++){
                    String enumName = transfersPush.getStringValue();
                    if(enumName.equals(Transfers.GamersCompany.getStringValue()) || enumName.equals(Transfers.GamersPeople.getStringValue()))
                        enumName = Transfers.Players.getStringValue();
                    if(CommonUtilities.menuItemsArray.get(x).getIdOfTiem().equals(enumName)){
                        f_name_p = CommonUtilities.menuItemsArray.get(x).getTitleForItem();
                        try {
                            // findItem returns null when no drawer item has that id, and the empty
                            // catch absorbs the resulting exception, leaving no item checked.
                            navigationView.getMenu().findItem(x).setChecked(true);
                        }catch (Exception e){ }
                    }
                }

                //открыть фрагмент с ленты данных
                if(intTransfersPush<500)
                    openFragments(transfersPush.getStringValue(), f_name_p, null);
                else if(transfersPush != Transfers.Main) {
                    // For codes of 500 and up, only Journal and the two player lists open a
                    // section. The part argument "0" or "1" becomes the GamersFragment page index
                    // in openFragments.
                    if (transfersPush == Transfers.Journal) // открытие Журнала
                        openFragments(transfersPush.getStringValue(), f_name_p, null);
                    else if(transfersPush == Transfers.GamersPeople) // открытие списка игроков, людей
                        openFragments("Players", f_name_p, "0");
                    else if(transfersPush == Transfers.GamersCompany) // открытие списка игроков, компаний
                        openFragments("Players", f_name_p, "1");
                }
            }
        }
    }

    // убрать всплывание клавы, когда открывается меню навигации
    private void hideKeyBoard(){
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // заполнение навигейшн ника значениями валют
    private void compliteValuteBar(){
        // Header view 0 is the drawer header holding two currency slots. Within this file this
        // runs only from onCreate, so it reflects arrayValuta as it was when the screen was
        // created.
        View hView =  navigationView.getHeaderView(0);
        TextView
                tvValute1 = (TextView) hView.findViewById(R.id.tvValute1_nav_header_main),
                tvValute2 = (TextView) hView.findViewById(R.id.tvValute2_nav_header_main),
                tvValue1 = (TextView) hView.findViewById(R.id.tvValue1_nav_header_main),
                tvValue2 = (TextView) hView.findViewById(R.id.tvValue2_nav_header_main),
                tvValFrom1 = (TextView) hView.findViewById(R.id.tvValFrom1_nav_header_main),
                tvValFrom2 = (TextView) hView.findViewById(R.id.tvValFrom2_nav_header_main),
                tvChanges1 = (TextView) hView.findViewById(R.id.tvChanges1_nav_header_main),
                tvChanges2 = (TextView) hView.findViewById(R.id.tvChanges2_nav_header_main),
                tvChanges1Triangle = (TextView) hView.findViewById(R.id.tvChangesTriangle1_nav_header),
                tvChanges2Triangle = (TextView) hView.findViewById(R.id.tvChangesTriangle2_nav_header);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue-Book.otf");

        // The header is filled only when at least two currencies are loaded, and it uses the first
        // two entries. The sign of the deviation picks the style: "+" is green with an up arrow, "-"
        // is red with a down arrow, and anything else keeps the layout defaults. Example: "+0.35"
        // shows green.
        if (CommonUtilities.arrayValuta.size() > 1) {
            ArrayList<ItemValuta> arrayList = CommonUtilities.arrayValuta;

            tvValute1.setText(arrayList.get(0).getName());
            tvValute2.setText(arrayList.get(1).getName());
            tvValue1.setText(arrayList.get(0).getValue());
            tvValue2.setText(arrayList.get(1).getValue());
            tvValFrom1.setText(arrayList.get(0).getText());
            tvValFrom2.setText(arrayList.get(1).getText());
            tvChanges1.setText(arrayList.get(0).getDeviation());
            tvChanges2.setText(arrayList.get(1).getDeviation());
            // The sign test reads back the text just set from the deviation, so it sees exactly
            // what is displayed.
            if (tvChanges1.getText().toString().startsWith("+")) {
                tvChanges1.setTextColor(getResources().getColor(R.color.text_color_valute_green));
                tvChanges1Triangle.setText(getResources().getString(R.string.triangle_up_valute));
                tvChanges1Triangle.setTextColor(getResources().getColor(R.color.text_color_valute_green));
            } else if (tvChanges1.getText().toString().startsWith("-")) {
                tvChanges1.setTextColor(getResources().getColor(R.color.text_color_valute_red));
                tvChanges1Triangle.setText(getResources().getString(R.string.triangle_down_valute));
                tvChanges1Triangle.setTextColor(getResources().getColor(R.color.text_color_valute_red));
            }
            if (tvChanges2.getText().toString().startsWith("+")) {
                tvChanges2.setTextColor(getResources().getColor(R.color.text_color_valute_green));
                tvChanges2Triangle.setText(getResources().getString(R.string.triangle_up_valute));
                tvChanges2Triangle.setTextColor(getResources().getColor(R.color.text_color_valute_green));
            } else if (tvChanges2.getText().toString().startsWith("-")) {
                tvChanges2.setTextColor(getResources().getColor(R.color.text_color_valute_red));
                tvChanges2Triangle.setText(getResources().getString(R.string.triangle_down_valute));
                tvChanges2Triangle.setTextColor(getResources().getColor(R.color.text_color_valute_red));
            }
        }
    }

    /**
     * Each entry of menuItemsArray becomes a drawer item whose id is its index i.
     * onNavigationItemSelected, openFromPush and onPrepareOptionsMenu rely on that to map a drawer
     * id back to the list.
     */
    private void fillNavigationTitles(){
        Menu menu  = navigationView.getMenu();
        for (int i=0; i<CommonUtilities.menuItemsArray.size(); i++ ){
            // для кнопки логина добавляем изображение
            if(CommonUtilities.menuItemsArray.get(i).getIdOfTiem().equals("Account")){
                // The account entry shows the signed-in user's name, or the sign-up label when the
                // name is null or empty.
                String name_menu_acc = getString(R.string.signup_menu);
                String nameUser = Users.getUserName();
                if(nameUser != null && !nameUser.isEmpty())
                    name_menu_acc = nameUser;

                idAccount = i;
                // The account entry goes into the second group with order 100, while the others
                // get order 0 in the first group, so it sorts after them whatever its index is.
                MenuItem next_menu_item = menu.add(R.id.second_group, i, 100, name_menu_acc).setIcon(R.drawable.ic_exit).setCheckable(true);
                if(transferType == Transfers.MainLogin){
                    next_menu_item.setChecked(true);
                }

            // для остальных строл - только название
            }else{
                String titleOfItem = CommonUtilities.menuItemsArray.get(i).getTitleForItem();
                MenuItem next_menu_item = menu.add(R.id.first_group, i, 0, titleOfItem).setCheckable(true);
                // Utils.loadMenuIconFromAPP picks the icon from the entry's id string.
                Utils.loadMenuIconFromAPP(next_menu_item, CommonUtilities.menuItemsArray.get(i).getIdOfTiem());

                // болванка для первой излюли
                if(i == 0 && transferType != Transfers.MainLogin) {
                    // Entry 0 starts checked unless the screen opened for login; in that case the
                    // account entry is checked above.
                    next_menu_item.setChecked(true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Menu menu  = navigationView.getMenu();
        // The account title is refreshed on every resume so that a login or logout on another
        // screen shows on return. The item is found by its id, as it sorts last; a menu without
        // an Account entry has no title to refresh.
        MenuItem item = menu.findItem(idAccount);
        if (item == null) return;

        // The sign-up label is the fallback when no user name is stored.
        String name_menu_acc = getString(R.string.signup_menu);
        String nameUser = Users.getUserName();
        if(nameUser != null && !nameUser.isEmpty())
            item.setTitle(nameUser);
        else
            item.setTitle(name_menu_acc);
    }

    @Override
    public void onBackPressed() {
        // This event is posted on every back press, before any of the choices below are made.
        EventBus.getDefault().post(new SystemEvent(1));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back presses are handled in priority order: close the open drawer, then collapse the
        // open search, then confirm an exit, then let the system pop the back stack.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(!searchView.isIconified()) {
            searchView.setIconified(true);
        } else if(getSupportFragmentManager().getBackStackEntryCount() == 0 ) {
            // The exit needs a second press within 2000 ms. For example, a press at t=10000 shows
            // the toast and stores 10000. A press at 11500 passes, because 12000 > 11500, and
            // exits. A press at 12500 instead shows the toast again. The stored time is updated on
            // every press that reaches this branch.
            if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
            else Toast.makeText(getBaseContext(), R.string.clickDoubleForExit, Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        } else super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        // The maximum width lets the expanded field take the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // These casts walk the SearchView's internal layout by fixed child positions (0, then 2,
        // then 1, then 0) to reach its text field. A SearchView with a different internal layout
        // would fail here.
        LinearLayout linearLayout1 = (LinearLayout) searchView.getChildAt(0);
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);

        // Осуществляю управение размером шрифта для Инпута строки поиска
        AutoCompleteTextView mEdit =  (AutoCompleteTextView) linearLayout3.getChildAt(0);
        mEdit.setTextSize(16);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                isstartsearch = true;

                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameMain_cm);
                if(currentFragment instanceof GamersFragment) {
                    if (query.length() == 0) EventBus.getDefault().post(new SystemEvent(2));
                    else {
                        MyAnalitics.newInstance().sendEventSearchPlayers(query);

                        // The lookup goes through the activity's view tree, which includes the
                        // views of the fragment now shown.
                        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                        EventBus.getDefault().post(new QueryEvent(query, viewPager.getCurrentItem()));
                    }
                } else if(currentFragment instanceof ObjectsFragment) {
                    if (query.length() == 0) EventBus.getDefault().post(new SystemEvent(2));
                    else {
                        MyAnalitics.newInstance().sendEventSearchObject(query);

                        EventBus.getDefault().post(new QueryEvent(query, 0));
                    }
                } else {
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    intent.putExtra("searchString", query);
                    startActivity(intent);
                }
                // Returning false leaves the default submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // This registers the expand and collapse callbacks below.
        MenuItemCompat.setOnActionExpandListener(myActionMenuItem, this);

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search item expand.
        return true;
    }

    // Восстановление исходного списка при закрытии поиска
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing over a list fragment posts SystemEvent(2) so that it shows its unfiltered
        // list again. Returning true lets the collapse go ahead.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameMain_cm);
        if(currentFragment instanceof GamersFragment || currentFragment instanceof ObjectsFragment) {
            EventBus.getDefault().post(new SystemEvent(2));
            searchView.clearFocus();
        }
        isstartsearch = false;
        return true;
    }

    @Override
    public void onStart() {super.onStart(); }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this value back under BUNDLE_TITLE when the activity is recreated.
        outState.putString(BUNDLE_TITLE, getTitle().toString());
    }

    @Override
    public void onStop() { super.onStop(); }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base result is discarded here; return_result decides what is reported.
        super.onOptionsItemSelected(item);

        boolean return_result = false;
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // The search item is consumed here, and its expandable action view handles the
            // interaction.
            return_result = true;
        }else if (id == R.id.action_add_people) {
            // The editor opens only when Users.showAlertAuth returns true. The visible fragment
            // picks it: the people editor over gamers, the object editor over objects. Both are
            // started with false and 0L. With neither fragment visible, nothing opens, but the
            // item still counts as handled.
            if(Users.showAlertAuth(MainActivity.this, null)) {
                if (gamersFragment != null && gamersFragment.isVisible()) {
                    EditPeopleActivity.startActivity(MainActivity.this, false, 0L);
                } else if (objectsFragment != null && objectsFragment.isVisible()) {
                    EditObjectActivity.startActivity(MainActivity.this, false, 0L);
                }
            }
            return_result = true;
        } else
            return_result = super.onOptionsItemSelected(item);

        return return_result;
    }

    /*
    Отпрвка запроса о заполнении списка оффтоп тем в которых имеются сообщения непрочитнаные
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer pick starts a discussion count request. Its callback invalidates the options
        // menu, which re-runs onPrepareOptionsMenu so the badge is redrawn from the stored count.
        new GetDiscussionCount(new RequestListnerJust() {
            @Override
            public void queryJustResult(int error, String message, String type) {
                MainActivity.this.invalidateOptionsMenu();
            }
        }).execute();

        int id = item.getItemId();
        // The item id is an index into menuItemsArray, as set in fillNavigationTitles. Ids past
        // the end of the list open nothing and leave the drawer open.
        if(id <= CommonUtilities.menuItemsArray.size()-1 ) {
            String f_name = CommonUtilities.menuItemsArray.get(id).getTitleForItem();
            String idItem = CommonUtilities.menuItemsArray.get(id).getIdOfTiem();

            openFragments(idItem, f_name, null);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

            invalidateOptionsMenu();
        }
        return true;
    }

    /**
     * The menu id string is mapped first to a number, then to a fragment; for example, "Analytics"
     * becomes 2, which becomes a NewsFragment for Transfers.Analytics. Each branch replaces the
     * frame's content without adding to the back stack, so the back stack stays empty and
     * onBackPressed falls through to the exit confirmation.
     */
    private void openFragments(String idItem, String fName, String part) {
        int selectFragment = -1;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        try{
            switch (idItem) {
                case "Main":    selectFragment = 0; break;
                case "News":    selectFragment = 1; break;
                case "Analytics":    selectFragment = 2; break;
                case "Interview":    selectFragment = 3; break;
                case "Photo":    selectFragment = 4; break;
                case "Video":    selectFragment = 5; break;
                case "Players":    selectFragment = 6; break;
                case "Objects":    selectFragment = 7; break;
                case "Journal":    selectFragment = 8; break;
                case "Discussion":    selectFragment = 9; break;
                case "Favorites":    selectFragment = 10; break;
                case "Settings":    selectFragment = 11; break;
                case "Account":    selectFragment = 12; break;
            }

            switch (selectFragment) {
                case 0:
                    newsFragment = NewsFragment.newInstance(Transfers.Main, fName, null);
                    fragmentTransaction.replace(R.id.frameMain_cm, newsFragment, TAG_NEWS_FRAGMENT).commit();
                    break;
                case 1:
                    newsFragment = NewsFragment.newInstance(Transfers.News, fName, null);
                    fragmentTransaction.replace(R.id.frameMain_cm, newsFragment, TAG_NEWS_FRAGMENT).commit();
                    break;
                case 2:
                    newsFragment = NewsFragment.newInstance(Transfers.Analytics, fName, null);
                    fragmentTransaction.replace(R.id.frameMain_cm, newsFragment, TAG_NEWS_FRAGMENT).commit();
                    break;
                case 3:
                    newsFragment = NewsFragment.newInstance(Transfers.Interview, fName, null);
                    fragmentTransaction.replace(R.id.frameMain_cm, newsFragment, TAG_NEWS_FRAGMENT).commit();
                    break;
                case 4:
                    galleryFragment = GalleryFragment.newInstance(fName);
                    fragmentTransaction.replace(R.id.frameMain_cm, galleryFragment, TAG_GALLERY_FRAGMENT).commit();
                    break;
                case 5:
                    videoFragment = VideoFragment.newInstance(fName);
                    fragmentTransaction.replace(R.id.frameMain_cm, videoFragment,  TAG_VIDEO_FRAGMENT).commit();
                    break;
                case 6:
                    // part selects the GamersFragment page. null gives 0, and openFromPush passes
                    // "0" or "1". Any other value must parse as an int.
                    gamersFragment = GamersFragment.newInstance(fName, part != null ? Integer.parseInt(part) : 0);
                    fragmentTransaction.replace(R.id.frameMain_cm, gamersFragment, TAG_GAMERS_FRAGMENT).commit();
                    break;
                case 7:
                    objectsFragment = ObjectsFragment.newInstance(fName, null);
                    fragmentTransaction.replace(R.id.frameMain_cm, objectsFragment, TAG_OBJECTS_FRAGMENT).commit();
                    break;
                case 8:
                    journalFragment = JournalFragment.newInstance(fName);
                    fragmentTransaction.replace(R.id.frameMain_cm, journalFragment, TAG_JOURNAL_FRAGMENT).commit();
                    break;
                case 9:
                    discussionFragment = DiscussionFragment.newInstance(fName);
                    fragmentTransaction.replace(R.id.frameMain_cm, discussionFragment, TAG_DISCUSSION_FRAGMENT).commit();
                    break;
                case 10:
                    favoritesFragment = FavoritesFragment.newInstance(fName);
                    fragmentTransaction.replace(R.id.frameMain_cm, favoritesFragment, TAG_FAVORITES_FRAGMENT).commit();
                    break;
                case 11:    // Настройки
                    optionsFragment = OptionsFragment.newInstance(fName);
                    fragmentTransaction.replace(R.id.frameMain_cm, optionsFragment, TAG_OPTIONS_FRAGMENT).commit();
                    break;
                case 12:    // Аккаунт
                    // Whether the user is signed in is checked each time this entry opens, so
                    // signing in or out changes the next opening.
                    if(Users.checkUserAuth()){
                        accountFragment = AccountFragment.newInstance();
                        fragmentTransaction.replace(R.id.frameMain_cm, accountFragment, TAG_ACCOUNT_FRAGMENT).commit();
                    }else{
                        loginFragment = LoginFragment.newInstance(Transfers.Default);
                        fragmentTransaction.replace(R.id.frameMain_cm, loginFragment, TAG_LOGIN_FRAGMENT).commit();
                    }
                    break;
                // An unknown id is resolved by name as
                // app.cre.ru.cre.screens.fragments.<id>Fragment through a separate transaction. If
                // that class is missing or cannot be created, the exception is printed and the
                // frame is left unchanged.
                default:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frameMain_cm, (Fragment)Class.forName("app.cre.ru.cre.screens.fragments."+idItem+"Fragment").newInstance())
                            .commit();
            }
        } catch (InstantiationException e) { e.printStackTrace();
        } catch (IllegalAccessException e) { e.printStackTrace();
        } catch (ClassNotFoundException e) { e.printStackTrace(); }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // This reruns after each invalidateOptionsMenu, so the toolbar follows the fragment now in
        // the frame.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameMain_cm);

        // Скрывает элемент поиска
        MenuItem menuSearch = menu.findItem(R.id.action_search);
        MenuItem menuAddPeople = menu.findItem(R.id.action_add_people);
        MenuItem menuFilter = menu.findItem(R.id.action_filter); // filter icon

        // Отображение уведомления - оффтоп, сколько  имеется сообщений для чтения
        for(int i=0; i < navigationView.getMenu().size(); i++)
            if(CommonUtilities.menuItemsArray.get(i).getIdOfTiem().equals("Discussion")) {
                // The drawer item with the Discussion entry's index carries an action view, the
                // badge. It shows the "count_disc" value from the "dop_params" preferences only
                // when that value is above 0 and a user is signed in; otherwise it is hidden.
                MenuItem menuDisc = navigationView.getMenu().findItem(i);
                View v = MenuItemCompat.getActionView(menuDisc);
                int countMessage = ApplicationContext.getAppContext()
                        .getSharedPreferences("dop_params", Context.MODE_PRIVATE)
                        .getInt("count_disc", 0);
                if(countMessage > 0 && Users.checkUserAuth()) {
                    v.setVisibility(View.VISIBLE);
                    ((TextView)v.findViewById(R.id.tx_count)).setText(""+countMessage);
                } else v.setVisibility(View.GONE);
            }

        // The settings, login, account and favorites screens hide both search and add. The gamers
        // and objects screens show add, objects also shows the filter, and both leave the search
        // item's visibility as it is.
        if(currentFragment instanceof OptionsFragment || currentFragment instanceof LoginFragment
            || currentFragment instanceof AccountFragment || currentFragment instanceof FavoritesFragment) {
            menuSearch.setVisible(false);
            menuAddPeople.setVisible(false);
            searchView.setQueryHint( getResources().getString(R.string.action_search) );

        }else if(currentFragment instanceof GamersFragment) {
            menuAddPeople.setVisible(true);
            searchView.setQueryHint(getString(R.string.search_by_any_fields));

        } else if(currentFragment instanceof ObjectsFragment) {
            menuAddPeople.setVisible(true);
            menuFilter.setVisible(true);
            searchView.setQueryHint(getString(R.string.search_by_any_fields));

        } else {
            menuSearch.setVisible(true);
            menuAddPeople.setVisible(false);
            searchView.setQueryHint( getResources().getString(R.string.action_search) );
        }

        // Dropping focus on each refresh keeps the search field from holding the keyboard after
        // the menu changes.
        searchView.setFocusable(false);
        searchView.clearFocus();

        return true;
    }

    /*
     * Class start screen for one material
     * @act - link to parent Activity
     * @fragment - fragment for POP-UP
     * @fromType - from where material come from ( Main, News, etc)
     * @elType - current material type
     * @idElement - id of material
     *
     */
    public static void openScreenOneMaterial(AppCompatActivity act, Fragment fragment, Transfers fromType,
                                             Transfers elType, long idElement, String name, String url ){

        // The item type picks the screen: radio, photo list, video player, or an article page for
        // every other type. Radio and article take the overloads with a fragment when one is
        // given, and photo and video do not use the fragment. The article screen receives
        // Transfers.Main only when fromType is Main and null for any other source.
        if(elType == Transfers.Radio) {
            if(fragment == null) RadioActivity.startActivity(act, idElement, fromType);
            else RadioActivity.startActivity(act, fragment, idElement, fromType);

        }else if(elType == Transfers.Photo)
            // фото и видео
            PhotoListActivity.startActivity(act, fromType, idElement, name);

        else if(elType == Transfers.Video) {
            VideoPlayerActivity.startActivity(act, fromType, url, idElement, name);

        }else if(fragment == null) {
            // Остальное
            PaperActivity.startActivity(act, idElement, fromType == Transfers.Main? Transfers.Main: null, elType);
        }else
            PaperActivity.startActivity(act, fragment, idElement, fromType == Transfers.Main? Transfers.Main: null, elType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen has gone, so the flag is reset.
        OPEN_APP = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of screens that fragments started reach them through super; the login fragment,
        // when one was created or restored by tag, also gets the results started for the activity.
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes whose upper 16 bits are zero reach loginFragment. For example, 100 >> 16 is
        // 0, so 100 is forwarded, while 0x10064 >> 16 is 1, so 0x10064 is not; codes from
        // fragment-started requests carry a nonzero high part in the support library.
        if(loginFragment != null && (requestCode >> 16) == 0) loginFragment.onActivityResult(requestCode, resultCode, data);
    }
}
