/*
 * Connects CommodityDetailsActivity's annotated fields and click handler to its layout views. The
 * constructor looks up each view by id and assigns it, then wires the back and pick-up buttons to
 * onViewClicked. unbind reverses this by clearing the fields and listeners; it may be called only
 * once, after which the binding holds no activity.
 */
package com.selmerix.tiptop.activities.next_level;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmerix.tiptop.R;

public class CommodityDetailsActivity_ViewBinding implements Unbinder {
	private CommodityDetailsActivity target;

	/**
	 * Kept so that unbind can detach the listeners set on these views.
	 */
	private View backImgView;
	private View selectOkTvView;

	@UiThread
	public CommodityDetailsActivity_ViewBinding(CommodityDetailsActivity target) {
		// With no source given, views are looked up from the activity's window decor view.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public CommodityDetailsActivity_ViewBinding(final CommodityDetailsActivity target, View source) {
		this.target = target;

		View view;
		// A missing view, or one of another type, throws, and the message names the field.
		target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
		target.mPriceTv = Utils.findRequiredViewAsType(source, R.id.priceTv, "field 'mPriceTv'", TextView.class);
		target.mNameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'mNameTv'", TextView.class);
		target.mExtraTv = Utils.findRequiredViewAsType(source, R.id.extraTv, "field 'mExtraTv'", TextView.class);
		target.mIntroduceTv = Utils.findRequiredViewAsType(source, R.id.introduceTv, "field 'mIntroduceTv'", TextView.class);
		target.mEndTimeTv = Utils.findRequiredViewAsType(source, R.id.endTimeTv, "field 'mEndTimeTv'", TextView.class);
		target.mPresellLL = Utils.findRequiredViewAsType(source, R.id.presellLL, "field 'mPresellLL'", LinearLayout.class);
		target.mMessagesTv = Utils.findRequiredViewAsType(source, R.id.messagesTv, "field 'mMessagesTv'", TextView.class);
		target.mAllPriceTv = Utils.findRequiredViewAsType(source, R.id.allPriceTv, "field 'mAllPriceTv'", TextView.class);
		view = Utils.findRequiredView(source, R.id.backImg, "method 'onViewClicked'");
		backImgView = view;
		// The debouncing listener drops clicks that follow too soon after one just handled, so a
		// fast double tap calls onViewClicked once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.selectOkTv, "method 'onViewClicked'");
		selectOkTvView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		CommodityDetailsActivity target = this.target;
		// A second unbind throws, because the first one set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mImageView = null;
		target.mPriceTv = null;
		target.mNameTv = null;
		target.mExtraTv = null;
		target.mIntroduceTv = null;
		target.mEndTimeTv = null;
		target.mPresellLL = null;
		target.mMessagesTv = null;
		target.mAllPriceTv = null;

		backImgView.setOnClickListener(null);
		backImgView = null;
		selectOkTvView.setOnClickListener(null);
		selectOkTvView = null;
	}
}
