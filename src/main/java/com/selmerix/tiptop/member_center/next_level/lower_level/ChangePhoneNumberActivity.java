/*
 * Shows a phone number for editing: a caller passes the current number through startLocalActivity,
 * onCreate puts it in the input field, and one click handler serves the back, clear and button
 * views.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;

public class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private TextView changephonenumber_back;
    private EditText changephonenumber_phonenumber;
    private ImageView changephonenumber_img;
    private Button changephonenumber_btn;
    /**
     * Starts the screen without expecting a result; the number travels under the phone extra that
     * onCreate reads.
     */
    public  static void startLocalActivity(Context context,String phonenumber)
    {
        Intent intent = new Intent(context,ChangePhoneNumberActivity.class);
        intent.putExtra("phone",phonenumber);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        changephonenumber_back = findViewById(R.id.changephonenumber_back);
        changephonenumber_phonenumber = findViewById(R.id.changephonenumber_phonenumber);
        changephonenumber_img = findViewById(R.id.changephonenumber_img);
        changephonenumber_btn = findViewById(R.id.changephonenumber_btn);
        changephonenumber_back.setOnClickListener(this);
        changephonenumber_img.setOnClickListener(this);
        changephonenumber_btn.setOnClickListener(this);
        Intent intent = getIntent();
        String phonenumber = intent.getStringExtra("phone");
        // A missing or empty number leaves the field blank; otherwise the cursor moves to the end,
        // e.g. after 11 characters for an 11-digit number.
        if (!TextUtils.isEmpty(phonenumber)){
            changephonenumber_phonenumber.setText(phonenumber);
            changephonenumber_phonenumber.setSelection(changephonenumber_phonenumber.getText().length());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.changephonenumber_back:
                finish();
                break;
            case R.id.changephonenumber_img:
                // The image acts as a clear control that empties the input field.
                changephonenumber_phonenumber.setText("");
                break;
            default:
                break;
        }
    }
}
