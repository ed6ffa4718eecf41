/*
 * Shows the user's orders in five tabs, one OrderFragment per status, with a title strip above a
 * ViewPager. onCreate reads the start tab from the intent or from saved state. init then builds
 * the toolbar, the navigator from a string array and the pager adapter, and opens the start tab.
 * ViewPagerHelper keeps the title strip in step with swipes, and tapping a title moves the pager.
 * setViewPagerCurrentItem lets code holding the activity switch tabs.
 */
package com.selmerix.tiptop.activities.next_level;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmerix.modul.base.BaseActivity;
import com.selmerix.modul.base.MyApplication;
import com.selmerix.modul.tools.MeasureUtils;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.adapter.MineOrder_ViewPagerAdapter;
import com.selmerix.tiptop.fragments.next_level.OrderFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

/**
 * 我的订单
 */
public class MineOrderActivity extends BaseActivity implements OrderFragment.OnOrderFragmentListener{

	/**
	 * 全部
	 */
	public static final int ALL_POSITON = 0;

	/**
	 * 待付款
	 */
	public static final int ONLIGATION_POSITON = 1;

	/**
	 * 待取货
	 */
	public static final int TOBESERVED_POSITON = 2;

	/**
	 * 待提货
	 */
	public static final int TOEXTRACT_POSITON = 3;

	/**
	 * 售罄
	 */
	public static final int OFFTHESTOCKS_POSITON = 4;

	@BindView(R.id.toolBarTitle)
	TextView mToolBarTitle;
	@BindView(R.id.toolbarLeftImg)
	ImageView mToolbarLeftImg;
	@BindView(R.id.toolBarRL)
	RelativeLayout mToolBarRL;
	@BindView(R.id.magic_indicator)
	MagicIndicator mMagicIndicator;
	@BindView(R.id.viewPager)
	ViewPager mViewPager;

	/**
	 * Key for the start tab, used both for the intent extra and for saved state.
	 */
	private static final String EXTRA_POSITION = "MineOrderActivity_Position";

	/**
	 * 我的订单开始的时候应该在哪个位置
	 */
	private int inPosition = 0;

	/**
	 * inPosition is meant to be one of the *_POSITON values; ViewPager clamps any other value into
	 * the valid page range.
	 */
	public static Intent getIntent(Context context, int inPosition) {
		Intent intent = new Intent(context, MineOrderActivity.class);
		intent.putExtra(EXTRA_POSITION, inPosition);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_mine_order, null);
		setContentView(view);
		ButterKnife.bind(this);
		Intent intent = getIntent();
		if (intent != null) {
			inPosition = intent.getIntExtra(EXTRA_POSITION, 0);
		}
		if (savedInstanceState != null) {
			// Saved state overrides the intent value when the screen is recreated.
			inPosition = savedInstanceState.getInt(EXTRA_POSITION);
		}
		init(view);
	}

	private void init(View view) {
		VectorBarTools.setToolStatusBarColor(this, view, R.color.appWhite, true);
		VectorBarTools.MIUISetStatusBarLightMode(this, true);
		VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
		mToolBarRL.setBackgroundColor(getResources().getColor(R.color.appWhite));
		mToolBarTitle.setText(R.string.mineFragment_mineOrder);
		mToolBarTitle.setTextColor(getResources().getColor(R.color.appOrange));
		mToolbarLeftImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_return_color));
		mToolbarLeftImg.setBackground(getResources().getDrawable(R.drawable.module_selector_white_click));
		CommonNavigator commonNavigator = setCommonNavigator();
		mMagicIndicator.setNavigator(commonNavigator);
		ViewPagerHelper.bind(mMagicIndicator, mViewPager);
		// Keeps two pages on each side of the visible one alive, so nearby tabs are not rebuilt
		// while swiping.
		mViewPager.setOffscreenPageLimit(2);
		// setCurrentItem must follow setAdapter, because before that the pager has no pages to
		// move to.
		mViewPager.setAdapter(new MineOrder_ViewPagerAdapter(getSupportFragmentManager(), getFragments()));
		mViewPager.setCurrentItem(inPosition);
	}

	/**
	 * List order must match the position constants and the title array, since the pager index
	 * selects both the fragment and its title.
	 */
	private List<OrderFragment> getFragments() {
		List<OrderFragment> fragmentList = new ArrayList<>();
		OrderFragment allOrder = OrderFragment.newInstance(ALL_POSITON);
		OrderFragment beObligation = OrderFragment.newInstance(ONLIGATION_POSITON);
		OrderFragment tobeServer = OrderFragment.newInstance(TOBESERVED_POSITON);
		OrderFragment toExtract = OrderFragment.newInstance(TOEXTRACT_POSITON);
		OrderFragment offTheStocks = OrderFragment.newInstance(OFFTHESTOCKS_POSITON);
		fragmentList.add(allOrder);
		fragmentList.add(beObligation);
		fragmentList.add(tobeServer);
		fragmentList.add(toExtract);
		fragmentList.add(offTheStocks);
		return fragmentList;
	}

	/**
	 * 设置ViewPager的当前显示界面
	 */
	public void setViewPagerCurrentItem(int position) {
		// Positions at or beyond the page count are ignored; with five pages, 4 switches to the
		// last tab and 5 does nothing.
		if (mViewPager != null && mViewPager.getAdapter().getCount() > position) {
			mViewPager.setCurrentItem(position);
		}
	}

	/**
	 * 设置标题
	 */
	private CommonNavigator setCommonNavigator() {
		final String[] navigationStr = this.getResources().getStringArray(R.array.MineOrder_Navigation);
		CommonNavigator commonNavigator = new CommonNavigator(this);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {

			@Override
			public int getCount() {
				// The title count comes from the string array, and it should equal the five
				// fragments so that titles and pages line up.
				return navigationStr == null ? 0 : navigationStr.length;
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				// The plain title is wrapped in a badge container so a badge can sit on it; none
				// is set here.
				BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
				SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
				simplePagerTitleView.setNormalColor(getResources().getColor(R.color.black_87));
				simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.appOrange));
				simplePagerTitleView.setText(navigationStr[index]);
				simplePagerTitleView.setTextSize(16f);
				simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a title moves the pager, and the bound indicator then follows
						// the page change.
						mViewPager.setCurrentItem(index);
					}
				});
				badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
				return badgePagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
				linePagerIndicator.setColors(getResources().getColor(R.color.appOrange));
				linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
				// The underline is 4 dp high and 10 dp wide, converted to pixels.
				linePagerIndicator.setLineHeight(MeasureUtils.dip2px(MyApplication.getContext(), 4));
				linePagerIndicator.setLineWidth(MeasureUtils.dip2px(MyApplication.getContext(), 10));
				return linePagerIndicator;
			}
		});
		// Adjust mode spreads the titles over the full strip width instead of letting them scroll.
		commonNavigator.setAdjustMode(true);
		return commonNavigator;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the start position read in onCreate is stored, not the tab on screen at the moment,
		// so a recreated screen reopens on that start tab.
		outState.putInt(EXTRA_POSITION, inPosition);
	}

	@OnClick({R.id.toolbarLeftImg})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.toolbarLeftImg:
				finish();
				break;
		}
	}
}
