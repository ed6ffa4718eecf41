/*
 * Collects a personal invoice title from four text fields, requires only the title name, and posts
 * an add request with type 0 to the same invoice operation endpoint used for company titles. As in
 * CompanyRiseFragment, the reply body is passed to a Handler. The Handler toasts the server
 * message, routes code 403 to BasicMessages.LoginError and, on code 0, sets PERSON_CODE as the
 * host activity's result and finishes it.
 */
package com.selmerix.tiptop.member_center.next_level.billrise_center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

public class PersonRiseFragment extends Fragment implements View.OnClickListener{

    private TextView personrise_riseName;
    private TextView personrise_personPhone;
    private TextView personrise_mailAddress;
    private TextView personrise_email;
    private Button   personrise_button;

    /**
     * Relative path appended to the base URL in onClick; it matches the company form's path.
     */
    private String PERSON_API = "invoice/operation";

    /**
     * Message.what tag that pairs onResponse with the handler's single case.
     */
    private final int PERSON_WHAT = 0;
    /**
     * -1 equals Activity.RESULT_OK, so this success reads as RESULT_OK to the caller, while the
     * company form's 1 does not.
     */
    public final int PERSON_CODE = -1;

    /**
     * Bound to the looper of the thread that constructs the fragment, so Toast and finish run
     * there instead of on the network callback thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case PERSON_WHAT:
                    try {
                        // A body that is not JSON, or that lacks code or msg, throws
                        // JSONException, which is only printed, and the activity stays open.
                        String responStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responStr);
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        // The server message is shown for every code before 403 and 0 are checked.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        if(403 == code){
                            BasicMessages.LoginError(getActivity());
                            return;
                        }
                        if(code == 0){
                            // Requires the host to be AddBillRiseActivity; the empty Intent means
                            // only the result code informs the caller.
                            AddBillRiseActivity father = (AddBillRiseActivity) getActivity();
                            Intent intent = new Intent();
                            father.setResult(PERSON_CODE,intent);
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
        // Clears all queued messages so that a late reply is not handled after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personrise,null);
        personrise_riseName = view.findViewById(R.id.personrise_riseName);
        personrise_personPhone = view.findViewById(R.id.personrise_personPhone);
        personrise_mailAddress = view.findViewById(R.id.personrise_mailAddress);
        personrise_email = view.findViewById(R.id.personrise_email);
        personrise_button =  view.findViewById(R.id.personrise_button);
        personrise_button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.personrise_button:
                // Nothing below runs unless toRequestBackGround returns true.
                Boolean flag = BasicMessages.toRequestBackGround(getActivity());
                if(flag){
                    final String riseName = personrise_riseName.getText().toString().trim();
                    final String personPhone = personrise_personPhone.getText().toString().trim();
                    final String mailAddress = personrise_mailAddress.getText().toString().trim();
                    final String email = personrise_email.getText().toString().trim();

                    // Only the title name is required; after trimming, phone, address and email
                    // may be empty and are still sent.
                    if(TextUtils.isEmpty(riseName)){
                        Toast.makeText(getActivity(), "抬头名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String realPath = "https://www.shop.example/api/tiptop/v1/"+PERSON_API;
                                String authorization  = LocalMessages.getAuthorization(getActivity());
                                JSONObject request = new JSONObject();
                                JSONObject sonJSON = new JSONObject();
                                // Resulting request:
                                // {"opr":"add","data":{"type":0,"invoice_name":…,"tel":…,"person_address":…,"email":…}},
                                // which carries email and no company_num.
                                sonJSON.put("type",0); //普通用户为0
                                sonJSON.put("invoice_name",riseName);
                                sonJSON.put("tel",personPhone);
                                sonJSON.put("person_address",mailAddress);
                                sonJSON.put("email",email);
                                request.put("opr","add");
                                request.put("data",sonJSON);
                                BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The body string is read once on the callback's thread
                                        // and handed to the handler as msg.obj.
                                        String responseStr = response.body().string();
                                        Message msg = new Message();
                                        msg.what = PERSON_WHAT;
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
