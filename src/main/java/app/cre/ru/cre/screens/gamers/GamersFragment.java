package app.cre.ru.cre.screens.gamers;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

/**
 * Игроки рынка: вкладка 0 - люди, вкладка 1 - компании.
 * Списки грузятся только пока их вкладка текущая (numberTab), поэтому при смене вкладки
 * загрузку новой текущей запускаем отсюда.
 */
public class GamersFragment extends Fragment {

    public static int numberTab = 0;

    private String sTitleScreen;
    private ViewPager viewPager;

    public static GamersFragment newInstance(String titleForItem, int tab) {
        GamersFragment fragment = new GamersFragment();
        Bundle args = new Bundle();
        args.putString("titleForItem", titleForItem);
        args.putInt("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sTitleScreen = getArguments().getString("titleForItem");
        // после пересоздания остаётся вкладка, открытая последней
        if (savedInstanceState == null) numberTab = getArguments().getInt("tab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gamers, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0
                        ? PeopleFragment.newInstance(Transfers.GamersPeople, sTitleScreen, null)
                        : CompanyFragment.newInstance(Transfers.GamersCompany, sTitleScreen);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_gamers_people : R.string.tab_gamers_company);
            }
        });
        viewPager.setCurrentItem(numberTab, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == numberTab) return;
                numberTab = position;
                MyAnalitics.newInstance().sendScreenGamers(position);
                for (Fragment f : getChildFragmentManager().getFragments())
                    if (position == 0 ? f instanceof PeopleFragment : f instanceof CompanyFragment)
                        ((BaseListFragment) f).startDownload(true);
                // у вкладок разные пункты меню (добавление человека только у людей)
                getActivity().invalidateOptionsMenu();
            }
        });
        ((TabLayout) v.findViewById(R.id.tabs_gamers)).setupWithViewPager(viewPager);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        SpannableString s = new SpannableString(sTitleScreen);
        s.setSpan(new TypefaceSpan(getActivity(), "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActivity().setTitle(s);
        MyAnalitics.newInstance().sendScreenGamers(numberTab);
    }
}
