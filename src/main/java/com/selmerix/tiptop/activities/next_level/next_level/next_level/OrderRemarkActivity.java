/*
 * Edits a free-text order remark and hands it back to the calling screen. The current remark comes
 * in through the static getIntent factory, or from saved state after recreation, and pre-fills the
 * field. The right toolbar button checks the length and either returns the text or shows a toast
 * and stays open. The left button closes the screen without setting a result.
 */
package com.selmerix.tiptop.activities.next_level.next_level.next_level;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmerix.modul.base.BaseActivity;
import com.selmerix.modul.tools.LogUtils;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.R;

/**
 * Edits an order remark and returns it to the caller under PARAMS_REMARK with RESULT_OK.
 */
public class OrderRemarkActivity extends BaseActivity {
    @BindView(R.id.toolbarLeftImg)
    ImageView mToolbarLeftImg;
    @BindView(R.id.toolBarTitle)
    TextView mToolBarTitle;
    @BindView(R.id.toolBarRight)
    TextView mToolBarRight;
    @BindView(R.id.toolBarRL)
    RelativeLayout mToolBarRL;
    @BindView(R.id.remarkTv)
    EditText mRemarkTv;
    /**
     * Key for the result. Input and saved state use PARAMS_GETREMARK, so the two keys must stay
     * distinct.
     */
    public static final String PARAMS_REMARK = "OrderRemarkActivity_REMARK";
    /**
     * Key for the incoming remark, used by the getIntent factory, onCreate and onSaveInstanceState
     * alike.
     */
    public static final String PARAMS_GETREMARK = "OrderRemarkActivity_getRemark";
    /**
     * Starts empty but can become null from getStringExtra. The TextUtils.isEmpty check in init
     * covers both cases.
     */
    private String remarkStr = "";

    /**
     * This static getIntent(Context, String) is an overload. The no-argument getIntent() call in
     * onCreate still resolves to Activity's own method.
     */
    public static Intent getIntent(Context context,String remarkStr){
        LogUtils.e("123","2");
        Intent intent = new Intent(context,OrderRemarkActivity.class);
        intent.putExtra(PARAMS_GETREMARK,remarkStr);
        LogUtils.e("123","3"+(remarkStr == null?"null":(remarkStr+"555")));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_order_remark,null);
        setContentView(view);
        //绑定当前activity
        ButterKnife.bind(this);
        // Reads the launch intent, which carries the remark placed by the static factory.
        Intent intent = getIntent();
        if (intent != null){
            LogUtils.e("123","4");
            remarkStr = intent.getStringExtra(PARAMS_GETREMARK);
            LogUtils.e("123","4111"+remarkStr);
            LogUtils.e("123","参数是："+remarkStr);
        }
        // After recreation the saved value replaces the one from the intent.
        if (savedInstanceState != null){
            remarkStr = savedInstanceState.getString(PARAMS_GETREMARK);
        }
        init(view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the remark as it was received, not the current text in the field.
        outState.putString(PARAMS_GETREMARK,remarkStr);
    }

    private void init(View view) {
        VectorBarTools.setToolStatusBarColor(this,view,R.color.appOrange,false);
        VectorBarTools.MIUISetStatusBarLightMode(this,false);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(),false);
        mToolBarRL.setBackgroundColor(getResources().getColor(R.color.appOrange));
        mToolBarTitle.setText(R.string.orderRemark);
        mToolBarTitle.setTextColor(getResources().getColor(R.color.appWhite));
        mToolbarLeftImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_return_h32));
        mToolbarLeftImg.setBackground(getResources().getDrawable(R.drawable.selector_orangepress));
        mToolBarRight.setText(R.string.orderRemark_Confirm);
        mToolBarRight.setTextColor(getResources().getColor(R.color.appWhite));
        mToolBarRight.setBackground(getResources().getDrawable(R.drawable.selector_orangepress));
        // Skips pre-fill when the remark is null or empty, and places the cursor at the end
        // otherwise.
        if (!TextUtils.isEmpty(remarkStr)){
            mRemarkTv.setText(remarkStr);
            mRemarkTv.setSelection(remarkStr.length());
        }
    }

    @OnClick({R.id.toolbarLeftImg, R.id.toolBarRight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeftImg:
                // Finishing without setResult gives the caller RESULT_CANCELED, so the caller
                // keeps its old remark.
                finish();
                break;
            case R.id.toolBarRight:
                // A local that shadows the field. The text is not trimmed, so spaces and line
                // breaks count toward the limit.
                String remarkStr = mRemarkTv.getText().toString();
                // The bound is inclusive: 50 characters are returned and 51 are rejected with a
                // toast. An empty remark is accepted and returned as "".
                if (remarkStr.length() <= 50){
                    Intent intent = new Intent();
                    intent.putExtra(PARAMS_REMARK,remarkStr);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }else {
                    ToastUtils.showShortToast(this,"备注信息应少于50字");
                }
                break;
        }
    }
}
