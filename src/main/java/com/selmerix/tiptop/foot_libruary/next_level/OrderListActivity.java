/*
 * Shows two order tabs over a ViewPager that holds a logistics fragment at page 0 and a
 * finished-order fragment at page 1. Tapping a tab header and swiping both end in the same
 * reset-then-highlight step. That step hides both underline views and greys both titles, then
 * colours the chosen title orange and shows its underline. The titles and views lists use the same
 * order as fragments, so one page index drives all three.
 */
package com.selmerix.tiptop.foot_libruary.next_level;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.foot_libruary.next_level.fragment.LogisticMessageFragment;
import com.selmerix.tiptop.foot_libruary.next_level.fragment.OrderFinishFragment;
import com.selmerix.tiptop.usermessage.BasicMessages;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private View view;
    private ViewPager order_viewPager;//parent
    RelativeLayout order_center_RL, order_finish_RL;
    private TextView order_center, order_finish;
    private View order_center_view, order_finish_view;//child_bottom
    /**
     * The order in which getAllWidget adds fragments sets the page indexes, and the pager adapter
     * reads this list directly.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();//viewPage的fragment
    private LogisticMessageFragment logisticMessageFragment = new LogisticMessageFragment();
    private OrderFinishFragment orderFinishFragment = new OrderFinishFragment();//fragment
    List<TextView> titles;
    List<View> views;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept so the same view can be handed to the status bar helper below.
        view = LayoutInflater.from(this).inflate(R.layout.activity_order_list, null);
        setContentView(view);
        BasicMessages.setToolStatusBarColor(this,view,R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this,true);
        BasicMessages.FlymeSetStatusBarLightMode(this.getWindow(),true);
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAllWidget();
    }
    public void getAllWidget(){
        order_center_RL = findViewById(R.id.order_center_RL);
        order_finish_RL = findViewById(R.id.order_finish_RL);

        order_center = findViewById(R.id.order_center);
        order_finish = findViewById(R.id.order_finish);

        order_center_view =findViewById(R.id.order_center_view);
        order_finish_view = findViewById(R.id.order_finish_view);

        order_viewPager = findViewById(R.id.order_viewPager);
        fragments.add( logisticMessageFragment);
        fragments.add( orderFinishFragment);
        // getItem and getCount read the activity's fragments field, so both fragments must be
        // added before the pager asks for pages.
        MyFragmentPageAdapter fragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragments);
        order_viewPager.setAdapter(fragmentPageAdapter);
        order_viewPager.addOnPageChangeListener(this);

        titles = new ArrayList<>();
        views = new ArrayList<>();
        titles.add(order_center);
        titles.add(order_finish);
        views.add(order_center_view);
        views.add(order_finish_view);
        order_center_RL.setOnClickListener(this);
        order_finish_RL.setOnClickListener(this);
        // A freshly set pager already sits on page 0, so setCurrentItem(0) fires no page-selected
        // event, and the first tab must be highlighted by hand here.
        resetWidget();
        order_viewPager.setCurrentItem(0);
        getCurrent(0);
    }

    /**
     * Clears the highlight of both tabs; callers run this before getCurrent so that only one tab
     * stays marked.
     */
    public void resetWidget(){
        order_center_view.setVisibility(View.INVISIBLE);
        order_finish_view.setVisibility(View.INVISIBLE);
        // getColor with a Theme argument exists from API 23; older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= 23){
            order_center.setTextColor(getResources().getColor(R.color.text_87,null));
            order_finish.setTextColor(getResources().getColor(R.color.text_87,null));
        }else{
            order_center.setTextColor(getResources().getColor(R.color.text_87));
            order_finish.setTextColor(getResources().getColor(R.color.text_87));
        }

    }
    /**
     * i must be 0 or 1 to match the list order; any other value throws IndexOutOfBoundsException
     * from the list.
     */
    public void getCurrent(int i){
        views.get(i).setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 23){
            titles.get(i).setTextColor(getResources().getColor(R.color.orange,null));
        }else{
            titles.get(i).setTextColor(getResources().getColor(R.color.orange));
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and for tab taps. The pager is already on this position, so the
        // setCurrentItem call does not move it, and only the headers change.
        resetWidget();
        order_viewPager.setCurrentItem(position);
        getCurrent(position);
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.order_center_RL:
                // Moving to a different page also fires onPageSelected, which repeats this reset
                // and highlight. Tapping the current tab fires nothing, so the calls here keep the
                // headers right in both cases.
                resetWidget();
                order_viewPager.setCurrentItem(0);
                getCurrent(0);
                break;
            case R.id.order_finish_RL:
                resetWidget();
                order_viewPager.setCurrentItem(1);
                getCurrent(1);
                break;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()){
            // The toolbar's up arrow closes this screen; other items go to the superclass, whose
            // result is returned.
            case android.R.id.home:
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }
    private class MyFragmentPageAdapter extends FragmentPagerAdapter {
        public MyFragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
