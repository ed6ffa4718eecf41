/*
 * Collects a company invoice title from four text fields, requires two of them, and posts an add
 * request to the invoice operation endpoint on a background thread. The reply body is passed back
 * through a Handler message, so JSON parsing, toasts and finishing the host run on the handler's
 * looper rather than the network thread. The response's integer code decides the outcome: 403
 * hands off to BasicMessages.LoginError, and 0 closes the host with a result.
 */
package com.selmerix.tiptop.member_center.next_level.billrise_center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.tiptop.R;
import com.selmerix.tiptop.member_center.next_level.AddBillRiseActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form that adds a company invoice title. On server code 0 it returns COMPANY_CODE (1) to
 * AddBillRiseActivity and finishes it. PersonRiseFragment returns -1, and that value is what tells
 * the caller which form succeeded; a cancel returns 0.
 */
public class CompanyRiseFragment extends Fragment implements View.OnClickListener{

    private TextView companyrise_riseName;
    private TextView companyrise_taxNumber;
    private TextView companyrise_companyPhone;
    private TextView companyrise_mailAddress;
    private Button companyrise_button;

    /**
     * Relative path appended to the API base URL in onClick; PersonRiseFragment posts to the same
     * path, and the type field in the body tells the two requests apart.
     */
    private final String COMPANY_API = "invoice/operation";

    /**
     * Message.what tag for the add response; it only has to be unique within this fragment's
     * handler.
     */
    private final int COMPANY_WHAT = 0;
    /**
     * Has the same value as Activity.RESULT_FIRST_USER.
     */
    public final int COMPANY_CODE = 1;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment, and handleMessage runs on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case COMPANY_WHAT:
                    try {
                        // msg.obj holds the raw body string from onResponse. A body that is not
                        // JSON, or that lacks code or msg, throws JSONException, which is only
                        // printed.
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        Log.e("123", "handleMessage: "+responseStr );
                        // The server's msg is toasted for every code, including 403 and 0, before
                        // the branches below run.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        // Returning here skips the success check, so a 403 never sets a result.
                        if(403 == code){
                            BasicMessages.LoginError(getActivity());
                            return;
                        }

                        if(code == 0){
                            // The cast requires the host to be AddBillRiseActivity. The Intent is
                            // empty, so the caller can tell the outcome only from the result code.
                            AddBillRiseActivity father = (AddBillRiseActivity) getActivity();
                            Intent intent = new Intent();
                            father.setResult(COMPANY_CODE,intent);
                            father.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending message, so a reply that arrives after destruction is
        // never handled by a fragment that has no activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_companyrise,null);
        companyrise_riseName = view.findViewById(R.id.companyrise_riseName);
        companyrise_taxNumber = view.findViewById(R.id.companyrise_taxNumber);
        companyrise_companyPhone = view.findViewById(R.id.companyrise_companyPhone);
        companyrise_mailAddress = view.findViewById(R.id.companyrise_mailAddress);
        companyrise_button = view.findViewById(R.id.companyrise_button);
        companyrise_button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.companyrise_button:
                // toRequestBackGround gates the whole submission; when it returns false, nothing
                // is validated or sent.
                Boolean flag = BasicMessages.toRequestBackGround(getActivity());
                if(flag){
                    // Because of trim(), a field that holds only spaces counts as empty in the
                    // checks below.
                    final String riseName = companyrise_riseName.getText().toString().trim();
                    final String taxNumber = companyrise_taxNumber.getText().toString().trim();
                    final String companyPhone = companyrise_companyPhone.getText().toString().trim();
                    final String mailAddress = companyrise_mailAddress.getText().toString().trim();


                    // Only the title name and tax number are required; phone and address may be
                    // empty strings and are still sent.
                    if(TextUtils.isEmpty(riseName)){
                        Toast.makeText(getActivity(), "抬头名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(TextUtils.isEmpty(taxNumber)){
                        Toast.makeText(getActivity(), "税号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The JSON body is built and handed to postSendRequestByOkHttp off the main
                    // thread, and the reply comes back through the Callback below.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String realPath = "https://www.shop.example/api/tiptop/v1/"+COMPANY_API;
                                String authorization = LocalMessages.getAuthorization(getActivity());
                                int type = 1;     //企业类型
                                JSONObject request = new JSONObject();
                                JSONObject sonJSON = new JSONObject();
                                // Resulting request:
                                // {"opr":"add","data":{"type":1,"invoice_name":…,"tel":…,"person_address":…,"company_num":…}};
                                // the mail address field is sent as person_address and the tax
                                // number as company_num.
                                sonJSON.put("type",type);
                                sonJSON.put("invoice_name",riseName);
                                sonJSON.put("tel",companyPhone);
                                sonJSON.put("person_address",mailAddress);
                                sonJSON.put("company_num",taxNumber);
                                request.put("opr","add");
                                request.put("data",sonJSON);
                                BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The body is read into a String on the callback's thread,
                                        // since body().string() consumes the stream once. Only
                                        // that string crosses to the handler.
                                        String responseStr = response.body().string();
                                        Message msg = new Message();
                                        msg.what = COMPANY_WHAT;
                                        msg.obj = responseStr;
                                        handler.sendMessage(msg);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }
}
