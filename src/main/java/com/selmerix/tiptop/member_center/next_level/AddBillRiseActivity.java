/*
 * Lets the user fill in a company or a personal billing header by switching a pager between two
 * fragments with a pair of image toggles. onCreate builds the fragment list in a fixed order, with
 * company at position 0 and person at 1, and the inner adapter serves pages straight from that
 * list. onClick keeps the two toggle images and the pager position in step, marking exactly one
 * image as selected.
 */
package com.selmerix.tiptop.member_center.next_level;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.member_center.next_level.billrise_center.CompanyRiseFragment;
import com.selmerix.tiptop.member_center.next_level.billrise_center.PersonRiseFragment;
import com.selmerix.tiptop.mywidget.MyViewPagerNoTouch;
import com.selmerix.tiptop.usermessage.BasicMessages;

import java.util.ArrayList;

public class AddBillRiseActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "AddBillRiseActivity";
    private View view;
    private ImageView addbillrise_compary_rb;
    private ImageView addbillrise_person_rb;
    private MyViewPagerNoTouch addbillrise_VP;
    private CompanyRiseFragment companyRiseFragment;
    private PersonRiseFragment personRiseFragment;
    private ArrayList<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.activity_addbillrise,null);
        setContentView(view);
        BasicMessages.setToolStatusBarColor(this,view,R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this,true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(),true);
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        addbillrise_compary_rb = findViewById(R.id.addbillrise_compary_rb);
        addbillrise_person_rb = findViewById(R.id.addbillrise_person_rb);
        addbillrise_VP = findViewById(R.id.addbillrise_VP);
        // Asks the pager's parents not to intercept its touch events, so gestures inside it are
        // not taken over by enclosing views.
        addbillrise_VP.requestDisallowInterceptTouchEvent(true);

        companyRiseFragment = new CompanyRiseFragment();
        personRiseFragment = new PersonRiseFragment();
        mFragments =new ArrayList<Fragment>();
        // The order of these adds fixes the page indices: onClick relies on company being 0 and
        // person being 1.
        mFragments.add(companyRiseFragment);
        mFragments.add(personRiseFragment);

        MyFragmentPageAdapter fragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(),mFragments);
        addbillrise_VP.setAdapter(fragmentPageAdapter);

        addbillrise_compary_rb.setOnClickListener(this);
        addbillrise_person_rb.setOnClickListener(this);

        // Starts on the company page; only the company image is set here, so the person image
        // shows whatever the layout gives it until a toggle is clicked.
        addbillrise_VP.setCurrentItem(0);
        addbillrise_compary_rb.setImageResource(R.mipmap.xuanzhong);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addbillrise_compary_rb:
                // Each branch sets both images and the page together, so the selected mark and the
                // visible fragment cannot drift apart.
                addbillrise_compary_rb.setImageResource(R.mipmap.xuanzhong);
                addbillrise_person_rb.setImageResource(R.mipmap.weixuanzhong);
                addbillrise_VP.setCurrentItem(0);
                break;
            case R.id.addbillrise_person_rb:
                addbillrise_compary_rb.setImageResource(R.mipmap.weixuanzhong);
                addbillrise_person_rb.setImageResource(R.mipmap.xuanzhong);
                addbillrise_VP.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads pages from the outer activity's mFragments list, which onCreate fills before
     * setAdapter, so getCount is already 2 when the pager first asks.
     */
    private class MyFragmentPageAdapter extends FragmentPagerAdapter{

        public MyFragmentPageAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when a page's fragment is not yet attached,
            // so each of the two instances is handed out once and then kept by the
            // FragmentManager.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
