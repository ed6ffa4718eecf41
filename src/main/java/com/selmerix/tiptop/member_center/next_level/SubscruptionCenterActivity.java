/*
 * Hosts four order-status pages in a ViewPager, with a row of tab TextViews above it and an
 * indicator view under each tab. The pages are All, PreparedToSend, PreparedToReceive and
 * PreparedToAppraise. Tapping a tab only moves the pager. The pager's onPageSelected callback then
 * recolours the tabs and shows one indicator, so swipes and taps share one highlighting path. The
 * arrays textViews and views and the list mFragments must stay in the same order, because a single
 * page index selects from all three. The first tab is highlighted directly in onCreate to match
 * the pager's starting page.
 */
package com.selmerix.tiptop.member_center.next_level;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.member_center.next_level.subscruption_center.AllFragment;
import com.selmerix.tiptop.member_center.next_level.subscruption_center.PreparedToAppraiseFragment;
import com.selmerix.tiptop.member_center.next_level.subscruption_center.PreparedToReceiveFragment;
import com.selmerix.tiptop.member_center.next_level.subscruption_center.PreparedToSendFragment;

import java.util.ArrayList;

public class SubscruptionCenterActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * subscruptioncenter_back closes the screen; the other four TextViews are the tabs, in page
     * order All, PreparedToSend, PreparedToReceive, PreparedToAppraise.
     */
    private TextView subscruptioncenter_back;
    private TextView subscruptioncenter_All;
    private TextView subscruptioncenter_PreparedToSend;
    private TextView subscruptioncenter_PreparedToReceive;
    private TextView subscruptioncenter_PreparedToAppraise;
    private ViewPager subscruptioncenter_viewpager;

    /**
     * After each onPageSelected exactly one of these indicators is VISIBLE and the rest are
     * INVISIBLE, which still reserves their layout space so the tab row does not shift.
     */
    private View subscruptioncenter_All_show;
    private View subscruptioncenter_PreparedToSend_show;
    private View subscruptioncenter_PreparedToReceive_show;
    private View subscruptioncenter_PreparedToAppraise_show;

    /**
     * Each page fragment is created once in onCreate and reaches the adapter only through
     * mFragments.
     */
    private AllFragment allFragment;
    private PreparedToAppraiseFragment appraiseFragment;
    private PreparedToReceiveFragment receiveFragment;
    private PreparedToSendFragment sendFragment;

    /**
     * Arrays indexed by page position: 0 All, 1 PreparedToSend, 2 PreparedToReceive, 3
     * PreparedToAppraise.
     */
    private TextView[] textViews;
    private View[] views;
    private ArrayList<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscruptioncenter);

        subscruptioncenter_back = findViewById(R.id.subscruptioncenter_back);
        subscruptioncenter_All = findViewById(R.id.subscruptioncenter_All);
        subscruptioncenter_PreparedToSend = findViewById(R.id.subscruptioncenter_PreparedToSend);
        subscruptioncenter_PreparedToReceive = findViewById(R.id.subscruptioncenter_PreparedToReceive);
        subscruptioncenter_PreparedToAppraise = findViewById(R.id.subscruptioncenter_PreparedToAppraise);
        subscruptioncenter_viewpager = findViewById(R.id.subscruptioncenter_viewpager);

        subscruptioncenter_All_show = findViewById(R.id.subscruptioncenter_All_show);
        subscruptioncenter_PreparedToSend_show = findViewById(R.id.subscruptioncenter_PreparedToSend_show);
        subscruptioncenter_PreparedToReceive_show = findViewById(R.id.subscruptioncenter_PreparedToReceive_show);
        subscruptioncenter_PreparedToAppraise_show = findViewById(R.id.subscruptioncenter_PreparedToAppraise_show);

        allFragment = new AllFragment();
        appraiseFragment = new PreparedToAppraiseFragment();
        receiveFragment = new PreparedToReceiveFragment();
        sendFragment = new PreparedToSendFragment();

        subscruptioncenter_back.setOnClickListener(this);
        subscruptioncenter_All.setOnClickListener(this);
        subscruptioncenter_PreparedToSend.setOnClickListener(this);
        subscruptioncenter_PreparedToReceive.setOnClickListener(this);
        subscruptioncenter_PreparedToAppraise.setOnClickListener(this);

        // The add order fixes the page indexes and must match textViews, views and the
        // setCurrentItem indexes in onClick; sendFragment goes second even though appraiseFragment
        // was created second.
        mFragments = new ArrayList<>();
        mFragments.add(allFragment);
        mFragments.add(sendFragment);
        mFragments.add(receiveFragment);
        mFragments.add(appraiseFragment);

        textViews = new TextView[]{subscruptioncenter_All,subscruptioncenter_PreparedToSend,subscruptioncenter_PreparedToReceive,subscruptioncenter_PreparedToAppraise};
        views = new View[]{subscruptioncenter_All_show,subscruptioncenter_PreparedToSend_show,subscruptioncenter_PreparedToReceive_show,subscruptioncenter_PreparedToAppraise_show};

        // The adapter holds the same list object, so mFragments defines both the page count and
        // the page contents.
        MyFragmentPageAdapter fragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), mFragments);
        subscruptioncenter_viewpager.setAdapter(fragmentPageAdapter);
        // Registered after setAdapter; from here on this listener is the only code that changes
        // the tab highlight.
        subscruptioncenter_viewpager.addOnPageChangeListener(this);

        // getColor(int, Theme) exists only from API 23 (M), so older devices use the one-argument
        // form, which is deprecated from that level on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            subscruptioncenter_All.setTextColor(getResources().getColor(R.color.orange,null));
        }else {
            subscruptioncenter_All.setTextColor(getResources().getColor(R.color.orange));
        }
        // Marks page 0 as selected, matching the pager's default current item of 0.
        subscruptioncenter_All_show.setVisibility(View.VISIBLE);
    }

    /**
     * Puts every tab back to the unselected colour and hides every indicator; onPageSelected calls
     * this first so that only the new page's tab ends up highlighted.
     */
    public void resetAllWidgetColor(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            subscruptioncenter_All.setTextColor(getResources().getColor(R.color.black_not_enough,null));
            subscruptioncenter_PreparedToSend.setTextColor(getResources().getColor(R.color.black_not_enough,null));
            subscruptioncenter_PreparedToReceive.setTextColor(getResources().getColor(R.color.black_not_enough,null));
            subscruptioncenter_PreparedToAppraise.setTextColor(getResources().getColor(R.color.black_not_enough,null));
        }else {
            subscruptioncenter_All.setTextColor(getResources().getColor(R.color.black_not_enough));
            subscruptioncenter_PreparedToSend.setTextColor(getResources().getColor(R.color.black_not_enough));
            subscruptioncenter_PreparedToReceive.setTextColor(getResources().getColor(R.color.black_not_enough));
            subscruptioncenter_PreparedToAppraise.setTextColor(getResources().getColor(R.color.black_not_enough));
        }
        subscruptioncenter_All_show.setVisibility(View.INVISIBLE);
        subscruptioncenter_PreparedToSend_show.setVisibility(View.INVISIBLE);
        subscruptioncenter_PreparedToReceive_show.setVisibility(View.INVISIBLE);
        subscruptioncenter_PreparedToAppraise_show.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Tabs only change the pager position and rely on onPageSelected for the highlight;
        // tapping the tab that is already current reports no page change, so nothing is redrawn.
        switch (v.getId()){
            case R.id.subscruptioncenter_back:
                // Back finishes the activity without setting any result.
                finish();
                break;
            case R.id.subscruptioncenter_All:
                subscruptioncenter_viewpager.setCurrentItem(0);
                break;
            case R.id.subscruptioncenter_PreparedToSend://待发货
                subscruptioncenter_viewpager.setCurrentItem(1);
                break;
            case R.id.subscruptioncenter_PreparedToReceive://待收货
                subscruptioncenter_viewpager.setCurrentItem(2);
                break;
            case R.id.subscruptioncenter_PreparedToAppraise://待评价
                subscruptioncenter_viewpager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        resetAllWidgetColor();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            textViews[position].setTextColor(getResources().getColor(R.color.orange,null));
        }else {
            textViews[position].setTextColor(getResources().getColor(R.color.orange));
        }
        views[position].setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * FragmentPagerAdapter asks getItem only for a page whose fragment the FragmentManager does
     * not already hold; here getItem returns the prebuilt instance at that index.
     */
    private class MyFragmentPageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;

        public MyFragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Equals the list size, which is four here; positions beyond it would overrun
            // textViews and views in onPageSelected.
            return fragments.size();
        }
    }
}
