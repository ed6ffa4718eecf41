/*
 * Shows the account-security screen for a phone number handed in through the launching Intent, and
 * routes each of its two rows to the code-entry screen. requestCurrentActivity stores the number
 * under the "phone" extra, onCreate reads it back into accountsafe_phone, and onClick forwards
 * that displayed text along with a mode string of "changePhone" or "changePassword".
 */
package com.selmerix.tiptop.member_center.next_level;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.member_center.next_level.lower_level.InputCodeActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;

public class AccountSafeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Entry point for other screens; the "phone" key must match the one read in onCreate, or the
     * number shown here is lost.
     */
    public static void requestCurrentActivity(Context context, String phone) {
        Intent intent = new Intent(context, AccountSafeActivity.class);
        intent.putExtra("phone",phone);
        context.startActivity(intent);
    }

    private View view;
    private RelativeLayout accountsafe_RL01;
    private RelativeLayout accountsafe_RL02;
    private TextView accountsafe_phone;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated into a field so the same view can be passed to
        // setToolStatusBarColor after setContentView.
        view = LayoutInflater.from(this).inflate(R.layout.activity_account_safe,null);
        setContentView(view);
        BasicMessages.setToolStatusBarColor(this,view,R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this,true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(),true);
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // read, otherwise there is no bar to enable the up arrow on.
        setSupportActionBar(basicsteup);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        accountsafe_RL01 = findViewById(R.id.accountsafe_RL01);
        accountsafe_RL02 = findViewById(R.id.accountsafe_RL02);
        accountsafe_phone = findViewById(R.id.accountsafe_phone);

        intent = getIntent();
        String phone = intent.getStringExtra("phone");
        accountsafe_phone.setText(phone);

        accountsafe_RL01.setOnClickListener(this);
        accountsafe_RL02.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.accountsafe_RL01:
                // The phone number passed on is read from the label, so it is whatever onCreate
                // put there from the launching Intent.
                InputCodeActivity.startLocalActivity(this,"changePhone",accountsafe_phone.getText().toString());
                break;
            case R.id.accountsafe_RL02:
                InputCodeActivity.startLocalActivity(this,"changePassword",accountsafe_phone.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
            // screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
