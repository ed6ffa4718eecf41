/*
 * Shows the signed-in user's saved invoice headers in a paged, pull-to-refresh list and opens the
 * screen for adding a new one. Each load, whether from onCreate, onRestart, pull-to-refresh or
 * load-more, goes through getBackGroundData, which works out the next page from the number of rows
 * already held and posts a search request from a new thread. The raw response text is handed to
 * the handler on the main thread, which parses it, appends rows to the shared lists and refreshes
 * the adapter. The adapter reads that same list directly, so clearing lists before a reload makes
 * the next request start again at page one.
 */
package com.selmerix.tiptop.member_center.next_level;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.Bill_Company;
import com.selmerix.tiptop.member_center.next_level.lower_level.BillDetailsActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：普通用户中我的--》发票开头界面
 */
public class MyBillActivity extends BaseActivity implements View.OnClickListener {
    private View view;
    private ProgressDialog dialog;
    private Button mybill_Btn;
    /**
     * Public key constant; nothing in this class reads it.
     */
    public final static  String PARCELABEL_KEY="TYPE";
    /**
     * Request code passed with the AddBillRiseActivity launch; no result handler in this class
     * reads it.
     */
    public final static int REQUEST_ACTIVITY = 0;

    private final String SHORT_API = "invoice/operation";  //具体的请求拍得资源路径
    /**
     * Page size sent as "limit", also used to compute the next page number and to decide whether
     * load-more stays enabled.
     */
    private final int COUNTS = 10;
    private PullLoadMoreRecyclerView mybill_RV;
    private List<Bill_Company> lists = new ArrayList<>();
    /**
     * Tag the network callback puts on each response message so handleMessage knows it carries the
     * raw response string.
     */
    private final int RESPONSE_WHAT = 0;
    private MyAdapter adapter = new MyAdapter(lists);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued for this handler so a response that arrives late is not
        // parsed against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }

    //获取消息后处理消息
    Handler handler = new Handler(){
        // Runs on the thread that built the activity, so every touch of lists, the adapter and the
        // dialog happens there rather than on the network thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case RESPONSE_WHAT:
                    try {
                        String responseStr = (String) msg.obj;
                        // A body that is not a JSON object, or lacks "code" or "msg", throws
                        // JSONException and skips straight to the cleanup after the catch.
                        JSONObject response = new JSONObject(responseStr);
                        final int code = response.getInt("code");
                        String message = response.getString("msg");
                        // A 403 code shows the server's message and hands off to
                        // BasicMessages.LoginError; any code other than 403 or 0 adds nothing and
                        // shows nothing.
                        if(403 == code){
                            Toast.makeText(MyBillActivity.this,message,Toast.LENGTH_SHORT).show();
                            BasicMessages.LoginError(MyBillActivity.this);
                        }else if(code == 0){
                            JSONArray responseArr = response.getJSONArray("data");
                            // The "add an invoice header" hint only appears when both the new page
                            // and the current list are empty, so an empty page after earlier rows
                            // shows no message.
                            if(responseArr.length() == 0 && lists.size()==0){
                                Toast.makeText(MyBillActivity.this,"请增加发票抬头",Toast.LENGTH_SHORT).show();
                            }else{
                                for(int i=0;i<responseArr.length();i++){
                                    JSONObject jsonResponse = (JSONObject) responseArr.get(i);
                                    Bill_Company company = new Bill_Company();
                                    company.setPerson_address(jsonResponse.getString("person_address"));
                                    company.setCompany_num(jsonResponse.getString("company_num"));
                                    company.setTel(jsonResponse.getString("tel"));
                                    company.setInvoce_name(jsonResponse.getString("invoice_name"));
                                    company.setType(jsonResponse.getInt("type"));
                                    company.setId(jsonResponse.getInt("id"));
                                    company.setEmail(jsonResponse.getString("email"));
                                    lists.add(company);
                                    adapter.notifyDataSetChanged();
                                 }
                                // A short last page means there is nothing further to load; for
                                // example 23 rows gives 23 % 10 = 3, so load-more is turned off,
                                // while exactly 20 rows leaves it on.
                                if(lists.size()%COUNTS !=0 ){
                                    mybill_RV.setPushRefreshEnable(false);
                                }else{
                                    mybill_RV.setPushRefreshEnable(true);
                                }
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
            // The dialog and the pull or load-more animation are ended after every response
            // message, including a non-zero code or a JSON parse failure.
            mybill_RV.setPullLoadMoreCompleted();
            if (dialog.isShowing ()) {
                dialog.dismiss();
            }
            break;
        }
    }
};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*添加布局*/
        view = LayoutInflater.from(this).inflate(R.layout.activity_my_bill,null);
        setContentView(view);

        BasicMessages.setToolStatusBarColor(this,view,R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this,true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(),true);

        /*toolbar设置*/
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dialog = BasicMessages.getProgressDialog(this,null,"加载中...");
        dialog.show();

        //初始化发票的抬头
        mybill_RV = findViewById(R.id.mybill_RV);
        mybill_RV.setLinearLayout();
        mybill_RV.setAdapter(adapter);
        // Pull-to-refresh clears the rows first so the page number restarts at 1; load-more keeps
        // the rows so the next page follows on.
        mybill_RV.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                lists.clear();
                adapter.notifyDataSetChanged();
                getBackGroundData();
            }

            @Override
            public void onLoadMore() {
                getBackGroundData();
            }
        });

        mybill_Btn = findViewById(R.id.mybill_Btn);
        mybill_Btn.setOnClickListener(this);

       // First load; the progress dialog shown above is dismissed by the handler, the failure
       // callback, or the no-request branch.
       getBackGroundData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time the user comes back, for example from AddBillRiseActivity or the details
        // screen, so the list is rebuilt from page one and new or changed headers appear.
        lists.clear();
        adapter.notifyDataSetChanged();
        getBackGroundData();
        mybill_RV.scrollToTop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mybill_Btn:
                Intent intent = new Intent(this,AddBillRiseActivity.class);
                // Nothing reads the returned result; the list is refreshed by onRestart when this
                // screen comes back.
                startActivityForResult(intent,REQUEST_ACTIVITY);
        }
    }

    /**
     * 获取后台的数据
     */
    public void getBackGroundData(){
        // When this returns false no request is made and only the UI cleanup in the else branch
        // runs.
        Boolean flag = BasicMessages.toRequestBackGround(this);
        if(flag){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String realPath = "https://www.example-store.example/api/tiptop/v1/" +SHORT_API;   //请求的真实路径
                        String authorization = LocalMessages.getAuthorization(MyBillActivity.this);  //获取头部的authorization
                        // Reads the current row count on the worker thread; the page is derived
                        // from it rather than tracked separately.
                        int numbers = lists.size();
                        int page;
                        if(numbers == 0){
                            page = 1;
                        }else{
                            // Gives the page after the last full one: 10 rows gives (10 - 1) / 10
                            // + 2 = 2, 20 rows gives 19 / 10 + 2 = 3, and 0 rows takes the branch
                            // above and asks for page 1.
                            page = (numbers - 1) / COUNTS + 2;
                        }
                        JSONObject request = new JSONObject();
                        JSONObject sonJSON = new JSONObject();
                        JSONObject sonSonJSON = new JSONObject();
                        // Request body is
                        // {"opr":"search","data":{"page":p,"limit":10,"cond":{"id":""}}}.
                        sonSonJSON.put("id","");
                        sonJSON.put("page",page);
                        sonJSON.put("limit",COUNTS);
                        sonJSON.put("cond",sonSonJSON);
                        request.put("opr","search");
                        request.put("data",sonJSON);
                        BasicMessages.postSendRequestByOkHttp(realPath,authorization,request, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyBillActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                        mybill_RV.setPullLoadMoreCompleted();
                                        if (dialog.isShowing ()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read to a string here so only plain text crosses to
                                // the main thread through the handler.
                                String responseStr = response.body().string();
                                Message msg = new Message();
                                msg.what = RESPONSE_WHAT;
                                msg.obj = responseStr;
                                // Parsing and list changes are left to the handler so they run on
                                // the main thread, not on OkHttp's callback thread.
                                handler.sendMessage(msg);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else{
            // When no request is sent, the loading dialog and the pull or load-more animation are
            // still ended so they do not stay open.
            mybill_RV.setPullLoadMoreCompleted();
            if (dialog.isShowing ()) {
                dialog.dismiss();
            }
        }
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{

        /**
         * The argument is not stored; getItemCount and onBindViewHolder read the activity's lists
         * field directly.
         */
        public MyAdapter(List<Bill_Company> lists) {
        }

        @Override
        public int getItemCount() {
            // Because this reads lists live, every lists change must be followed by a notify call,
            // as the handler, refresh and onRestart do.
            return lists.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bill_company_adapter,parent,false);
            ViewHolder holder = new ViewHolder(view);
            return  holder;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            Bill_Company company = lists.get(position);
            // Type 0 is shown with the personal layout (name, phone, address) and type 1 with the
            // company layout (name, tax number, address); the other layout is hidden with GONE so
            // a recycled row never shows both.
            if(company.getType() == 0){
                holder.companyadapter_company.setVisibility(View.GONE);
                holder.companyadapter_person.setVisibility(View.VISIBLE);
                holder.family_name.setText(company.getInvoce_name());
                holder.family_telephone.setText(company.getTel());
                holder.family_address.setText(company.getPerson_address());
                if(lists != null && lists.size() != 0){
                    holder.companyadapter_person.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position captured at bind time is used to fetch the row when
                            // tapped, and that entry is passed to BillDetailsActivity.
                            BillDetailsActivity.startCurrentActivity(MyBillActivity.this,lists.get(position));
                        }
                    });
                }
            }else if(1 == company.getType()){
                holder.companyadapter_company.setVisibility(View.VISIBLE);
                holder.companyadapter_person.setVisibility(View.GONE);
                holder.company_company.setText(company.getInvoce_name());
                holder.company_tax.setText(company.getCompany_num());
                holder.company_address.setText(company.getPerson_address());
                if(lists != null && lists.size() != 0){
                    holder.companyadapter_company.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BillDetailsActivity.startCurrentActivity(MyBillActivity.this,lists.get(position));
                        }
                    });
                }
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout companyadapter_company;
            TextView company_company;
            TextView company_tax;
            TextView company_address;
            LinearLayout companyadapter_person;
            TextView family_name;
            TextView family_telephone;
            TextView family_address;
            /**
             * Looks up both the company and personal views once per created row; onBindViewHolder
             * then only toggles visibility and sets text.
             */
            public ViewHolder(View view) {
                super(view);
                companyadapter_company=view.findViewById(R.id.companyadapter_company);
                company_company=view.findViewById(R.id.company_company);
                company_tax=view.findViewById(R.id.company_tax);
                company_address=view.findViewById(R.id.company_address);
                companyadapter_person=view.findViewById(R.id.companyadapter_person);
                family_name=view.findViewById(R.id.family_name);
                family_telephone=view.findViewById(R.id.family_telephone);
                family_address=view.findViewById(R.id.family_address);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

}
