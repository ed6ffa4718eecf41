/*
 * Hosts two tabs, a store screen and a "mine" screen, in one frame layout, and switches between
 * them by hiding and showing fragments within a single transaction. Clicks, new intents, creation
 * and the login result all switch tabs through setSelect, and currentFlag records the tab shown so
 * that selecting it again does nothing. The store bean comes from the launch intent or from saved
 * state and is handed to the store fragment when that fragment is created or when a new intent
 * selects the store tab. Selecting the mine tab without a stored token opens the login screen
 * instead, and a successful login selects the tab again. Back must be pressed twice within three
 * seconds to leave.
 */
package com.selmerix.tiptop.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmerix.modul.base.BaseActivity;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.activities.login.LoginByCodeActivity;
import com.selmerix.tiptop.bean.StoreBean;
import com.selmerix.tiptop.constant.LocalStorage;
import com.selmerix.tiptop.fragments.MineFragment;
import com.selmerix.tiptop.fragments.StoreFragment;

public class BottomNavigationActivity extends BaseActivity implements StoreFragment.OnStoreFragmentListener, MineFragment.OnMineFragmentListener {
    public static final int MINEFRAGMENT_FLAG = 1;
    public static final int STOREFRAGMENT_FLAG = 0;
    private static final String STORE_BEAN_KEY = "BottomNavigationActivity_storeBean";
    private static final String FRAGMENT_CHOOSE_KEY = "BottomNavigationActivity_FragmentCoose";
    @BindView(R.id.framLayout)
    FrameLayout mFramLayout;
    @BindView(R.id.storeTV)
    TextView mStoreTV;
    @BindView(R.id.mineTV)
    TextView mMineTV;

    private StoreFragment mStoreFragment;
    private StoreBean mStoreBean;
    private int currentFlag = -1;
    private MineFragment mMineFragment;
    private final int REQUESTCODE_LOGIN = 2;
    private boolean finishAPP = false;



    /**
     * Packs the bean and the tab to open; only onNewIntent reads the tab value back, and it
     * expects STOREFRAGMENT_FLAG or MINEFRAGMENT_FLAG.
     */
    public static Intent getIntent(Context context, StoreBean bean, int whichFragment) {
        Intent intent = new Intent(context, BottomNavigationActivity.class);
        intent.putExtra(STORE_BEAN_KEY, bean);
        intent.putExtra(FRAGMENT_CHOOSE_KEY, whichFragment);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mStoreBean = intent.getParcelableExtra(STORE_BEAN_KEY);
            int whichFragment = intent.getIntExtra(FRAGMENT_CHOOSE_KEY, -1);
            // Any other value, including the -1 default when the extra is absent, opens the store
            // tab.
            if (whichFragment == MINEFRAGMENT_FLAG || whichFragment == STOREFRAGMENT_FLAG) {
                setSelect(whichFragment);
                // If setSelect has just created the store fragment, newInstance already took
                // mStoreBean; otherwise this hands the new bean to the existing fragment, even
                // when the store tab was already shown and setSelect did nothing.
                if (whichFragment == STOREFRAGMENT_FLAG && mStoreFragment != null)
                    mStoreFragment.setStoreBean(mStoreBean);
            } else {
                setSelect(STOREFRAGMENT_FLAG);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null)
            mStoreBean = intent.getParcelableExtra(STORE_BEAN_KEY);
        if (savedInstanceState != null) {
            // The saved bean replaces the intent's, since it reflects any bean that a later
            // onNewIntent delivered.
            mStoreBean = savedInstanceState.getParcelable(STORE_BEAN_KEY);
            // The fragment manager has put the tabs back; they are used again, not added twice.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof StoreFragment)
                    mStoreFragment = (StoreFragment) fragment;
                if (fragment instanceof MineFragment)
                    mMineFragment = (MineFragment) fragment;
            }
        }

        // currentFlag is -1 on every creation, so this always runs a transaction; the tab saved
        // under FRAGMENT_CHOOSE_KEY is not read here, so a recreated activity opens on the store
        // tab.
        setSelect(STOREFRAGMENT_FLAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STORE_BEAN_KEY, mStoreBean);
        outState.putInt(FRAGMENT_CHOOSE_KEY, currentFlag);
    }


    @OnClick({R.id.mineTV, R.id.storeTV})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mineTV:
                setSelect(MINEFRAGMENT_FLAG);
                break;
            case R.id.storeTV:
                setSelect(STOREFRAGMENT_FLAG);
                break;
        }
    }


    /**
     * Each branch resets both icons, hides every tab already created, adds the target fragment on
     * first use, shows it and highlights its icon. Hiding rather than replacing keeps the other
     * fragment and its views attached.
     */
    public void setSelect(int position) {
        if (currentFlag != position) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Resources resources = getResources();
            switch (position) {
                case STOREFRAGMENT_FLAG:
                    resetImg();
                    hideFragments(transaction);
                    if (mStoreFragment == null) {
                        // Created lazily with the bean held at that moment; later beans only reach
                        // it through onNewIntent.
                        mStoreFragment = StoreFragment.newInstance(mStoreBean);
                        transaction.add(R.id.framLayout, mStoreFragment);
                    }
                    transaction.show(mStoreFragment);

                    Drawable store_Img = resources.getDrawable(R.mipmap.mine_icon_store_click);
                    store_Img.setBounds(0, 0, store_Img.getMinimumWidth(), store_Img.getMinimumHeight());
                    mStoreTV.setCompoundDrawables(null, store_Img, null, null);
                    break;
                case MINEFRAGMENT_FLAG:
                    // Without a token the method returns before currentFlag changes or the
                    // transaction is committed, so the current tab stays shown and
                    // onActivityResult picks up the login outcome.
                    if (TextUtils.isEmpty(LocalStorage.getLocalToken())) {
                        Intent intent = new Intent(this, LoginByCodeActivity.class);
                        startActivityForResult(intent, REQUESTCODE_LOGIN);
                        return;
                    }
                    resetImg();
                    hideFragments(transaction);
                    if (mMineFragment == null) {
                        mMineFragment = MineFragment.newInstance();
                        transaction.add(R.id.framLayout, mMineFragment);
                    }
                    transaction.show(mMineFragment);

                    Drawable mine_img = resources.getDrawable(R.mipmap.mine_icon_mine_click);
                    mine_img.setBounds(0, 0, mine_img.getMinimumWidth(), mine_img.getMinimumHeight());
                    mMineTV.setCompoundDrawables(null, mine_img, null, null);
                    break;
            }
            // commitAllowingStateLoss lets this run after the state has been saved, for example
            // from onActivityResult, without throwing; the change may then be lost if the activity
            // is recreated.
            currentFlag = position;
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * setBounds is needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
     * draws with the bounds already set on the drawable.
     */
    private void resetImg() {
        Resources resources = getResources();
        Drawable store_noImg = resources.getDrawable(R.mipmap.mine_icon_store_onclick);
        Drawable mine_noImg = resources.getDrawable(R.mipmap.mine_icon_mine_onclick);

        store_noImg.setBounds(0, 0, store_noImg.getMinimumWidth(), store_noImg.getMinimumHeight());
        mine_noImg.setBounds(0, 0, mine_noImg.getMinimumWidth(), mine_noImg.getMinimumHeight());

        mStoreTV.setCompoundDrawables(null, store_noImg, null, null);
        mMineTV.setCompoundDrawables(null, mine_noImg, null, null);
    }

    /**
     * A tab that has never been selected is still null and is skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mStoreFragment != null)
            transaction.hide(mStoreFragment);
        if (mMineFragment != null)
            transaction.hide(mMineFragment);
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and sets finishAPP; a second press within 3000 ms runs the
        // default back handling. A background thread clears the flag once the delay ends.
        if (finishAPP) {
            super.onBackPressed();
        } else {
            ToastUtils.showLongToast(this,"双击退出应用");
            finishAPP=true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.getMessage();
                    }
                    finishAPP=false;
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_LOGIN:  //登录
                // If the token is still empty afterwards, setSelect opens the login screen again.
                if (resultCode == RESULT_OK) {
                    setSelect(MINEFRAGMENT_FLAG);
                }
                break;
        }
    }

}
