/*
 * Customer service page with a light status bar, a toolbar with a back arrow, and one phone row
 * that opens a confirm dialog. Confirming goes through callPhone. On API 23 and later without
 * CALL_PHONE, callPhone asks for the permission and leaves the dialling to
 * onRequestPermissionsResult; otherwise it dials at once. ring is the only place that starts the
 * call.
 */
package com.selmerix.tiptop.member_center.next_level;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.usermessage.BasicMessages;

/**
 * Customer service: shows the QQ number and the service phone that MineSettingActivity names, and
 * calls the phone the same way (CALL_PHONE permission, then ACTION_CALL).
 */
public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags the permission request so onRequestPermissionsResult reacts only to its own result.
     */
    private final int CALLPHONE_REQUESTCODE = 1;
    private View view;
    private RelativeLayout customerservice_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand and kept, since the status bar helper needs the root view as well as
        // the activity.
        view = LayoutInflater.from(this).inflate(R.layout.activity_customerservice, null);
        setContentView(view);
        // White has luminance 1.0 in setToolStatusBarColor, above 0.5, so light-mode status bar
        // text is requested; the next two calls ask the same through their own helpers.
        BasicMessages.setToolStatusBarColor(this, view, R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this, true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true);
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        // Empty title, so the toolbar shows only the back arrow and its layout content.
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        // Non-null here because setSupportActionBar has just installed the toolbar; the arrow
        // arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customerservice_phone = findViewById(R.id.customerservice_phone);
        customerservice_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customerservice_phone: //客服电话
                AlertDialog.Builder builder = new AlertDialog.Builder(CustomerServiceActivity.this);
                builder.setTitle("联系客服");
                builder.setMessage("0791-55550100");
                // The back key dismisses the dialog without calling.
                builder.setCancelable(true);
                builder.setPositiveButton("拨打电话", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callPhone();
                    }
                });
                // Empty listener: the button still closes the dialog, which is all cancel needs.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
            default:
                break;
        }
    }

    /**
     * From API 23 CALL_PHONE is asked for at runtime; the call follows in
     * onRequestPermissionsResult once it is granted.
     */
    public void callPhone() {
        // Below API 23 the permission is granted at install, so ring runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permi_call = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if (permi_call != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(CustomerServiceActivity.this, new String[]{
                        Manifest.permission.CALL_PHONE}, CALLPHONE_REQUESTCODE);
            } else {
                ring();
            }
        } else {
            ring();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CALLPHONE_REQUESTCODE) {
            // An empty array means the request was interrupted; that case and a denial both end
            // with the toast and no call.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ring();
            } else {
                Toast.makeText(this, "请确认拨打权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dials the service number at once (ACTION_CALL), as MineSettingActivity does.
     */
    public void ring() {
        Intent intent = new Intent();
        // ACTION_CALL dials at once without the dialer's confirm step, which is why CALL_PHONE is
        // needed.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:079155550100"));
        startActivity(intent);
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
}
