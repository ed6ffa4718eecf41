/*
 * Shows the orders with status 2 as a paged pull-to-refresh list whose rows open the detail
 * activity. getMessage requests the page after the rows already in lists on a new thread. The
 * OkHttp callback passes the raw reply and the requested page to handler, which parses the reply
 * into Logistics rows appended to lists for the adapter. onResume and a visible hint clear lists
 * and reload from page 1, and the handler drops any reply whose page no longer follows the current
 * list. Unlike the status 1 list, the shown time comes from order_time and there is no status
 * change.
 */
package com.selmerix.tiptop.foot_libruary.next_level.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.Logistics;
import com.selmerix.tiptop.foot_libruary.next_level.lower_level.LogisticMessageActicity;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// <!-- 成功信息 --> 
public class OrderFinishFragment extends Fragment {
	/**
	 * Path appended to the fixed API base URL.
	 */
	private final String SHORT_API = "app/order/list";
	private PullLoadMoreRecyclerView order_list_PMRV;
	/**
	 * Loaded rows in page order, shared by the request thread (which reads the size), the handler
	 * (which appends) and the adapter (which reads this field directly).
	 */
	private ArrayList<Logistics> lists;
	/**
	 * Also used to derive the next page number and to decide whether load-more stays on.
	 */
	private final int COUNTS = 10;// 页面数据量 
	private final int TYPE = 2;// 订单类型：成功订单
	private final int FINISH_WHAT = 0;
	/**
	 * Set in onCreateView so that a visibility change does not fetch before the list view exists.
	 */
	private boolean isCreate = false;
	private MyRecyclerViewAdapter adapter;
	
	/**
	 * Creates lists before the adapter, so both exist before onCreateView attaches the adapter.
	 */
	public OrderFinishFragment() {
		lists = new ArrayList<Logistics>();
		adapter = new MyRecyclerViewAdapter(lists);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderlist_finish, null);
		isCreate = true;
		order_list_PMRV = view.findViewById(R.id.order_list_PMRV);
		order_list_PMRV.setLinearLayout();  
		order_list_PMRV.setAdapter(adapter);  
		order_list_PMRV.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
			@Override 
			public void onRefresh() {
				lists.clear();  
	            adapter.notifyDataSetChanged();  
	            getMessage();
				// Runs right after the request starts; the handler stops the indicator again when
				// the reply arrives.
				order_list_PMRV.setPullLoadMoreCompleted();
			}

			@Override   
			public void onLoadMore() {
				getMessage();
			}
		});
		
		return view;
	}
	

	/**
	 * Runs only when BasicMessages.toRequestBackGround returns true; the reply carries the page it
	 * asked for in arg1.
	 */
	public void getMessage() {
		Boolean flag = BasicMessages.toRequestBackGround(getActivity());
		if(flag) {
			new Thread(new Runnable() {
				public void run() {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String nowTime = sdf.format(new Date());
						int page;
						// 0 rows asks for page 1; otherwise the page is (size - 1) / 10 + 2, so 10
						// rows gives page 2 and 25 rows gives 24 / 10 + 2 = 4. The handler
						// recomputes this to check the reply.
						if(lists.size()==0) {
							page = 1;
						} else {
							page = (lists.size()-1) / COUNTS + 2;
						}
						
						String authorization = LocalMessages.getAuthorization(getActivity());
						String realPath = "https://www.orders.example/api/tiptop/v1/" + SHORT_API;
						JSONObject requestJSON = new JSONObject();
						JSONObject sonJSON = new JSONObject();
						sonJSON.put("order_num", "");
						sonJSON.put("login_name", "");
						// Filter for status TYPE between a fixed start time and now, with empty
						// order number and login name.
						sonJSON.put("order_status", TYPE);
						sonJSON.put("start_time", "2017-08-30 15:04:01");
						sonJSON.put("end_time", nowTime);
						requestJSON.put("page", page);
						requestJSON.put("limit", COUNTS);
						requestJSON.put("cond", sonJSON);
						BasicMessages.postSendRequestByOkHttp(realPath, authorization, requestJSON, new Callback() {
							public void onFailure(Call call, IOException e) {
								// onFailure runs on the OkHttp thread, so the toast is posted to
								// the UI thread; nothing is shown once the fragment has left.
								final Activity activity = getActivity();
								if(activity == null) return;
								activity.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(activity, "连接服务器失败", Toast.LENGTH_SHORT).show();
									}
								});
							}

							@Override
							public void onResponse(Call call, Response response) throws IOException {
								String responseStr = response.body().string();
								Message msg = new Message();
								msg.what = FINISH_WHAT;
								msg.arg1 = page;
								msg.obj = responseStr;
								handler.sendMessage(msg);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}}).start();
			
		}
	}
	
	// 解析从网络中获取到的数据
	Handler handler = new Handler() {
		// Runs on the looper of the thread that constructed the fragment, because the Handler is
		// built without a Looper argument.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment has left its activity is dropped.
			if(getActivity() == null) return;
			try {
				String responStr = (String) msg.obj;
				JSONObject response = new JSONObject(responStr);
				int code = response.getInt("code");
				String message = response.getString("msg");	
				// A 403 code shows the server message and calls BasicMessages.LoginError instead
				// of touching the list.
				if(403 == code) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					BasicMessages.LoginError(getActivity());
				} else {
					switch(msg.what) {
					case FINISH_WHAT:
						// Stops the loading indicator even for a reply that the page check then
						// drops.
						order_list_PMRV.setPullLoadMoreCompleted();
						// A page sent before the list was cleared no longer follows it and is dropped.
						if(msg.arg1 != (lists.size()==0 ? 1 : (lists.size()-1) / COUNTS + 2)) break;
						if(code==0) {
							JSONArray data = response.getJSONArray("data");
							// A missing key throws JSONException and ends the loop; rows already
							// added stay, and the load-more switch is not updated.
							for(int i=0; i<data.length(); i++) {
								JSONObject dataJSON = data.getJSONObject(i);
								Logistics logistic = new Logistics();
								logistic.setPackage_name(dataJSON.getJSONObject("package_info").getString("package_name"));
								logistic.setOrder_status(dataJSON.getInt("order_status"));
								logistic.setOrder_num(dataJSON.getString("order_num"));
								// Here the shown time comes from order_time, not from
								// package_info.
								logistic.setCreate_time(dataJSON.getString("order_time"));
								logistic.setOrder_time_complete(dataJSON.getString("order_time_complete"));
								logistic.setAvatar(dataJSON.getJSONObject("package_info").getString("thumbnail"));
								logistic.setOrder_logistics_code(dataJSON.getString("order_logistics_code"));
								logistic.setOrder_logistics_num(dataJSON.getString("order_logistics_num"));
								logistic.setOrder_logistics_company(dataJSON.getString("order_logistics_company"));
								lists.add(logistic);
								adapter.notifyDataSetChanged();
							}
							
							// Load-more stays on only while the row count is a multiple of 10: 30
							// rows keeps it on, and 34 rows (4 left over) turns it off.
							if(lists.size() % COUNTS != 0){  
				                order_list_PMRV.setPushRefreshEnable(false);  
				            }else{  
				                order_list_PMRV.setPushRefreshEnable(true);  
				            } 
						}
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}};
		
	@Override  
		public void setUserVisibleHint(boolean isVisibleToUser) {  
	    super.setUserVisibleHint(isVisibleToUser);  
	    if (isVisibleToUser && isCreate) {// 判断当前页面是否可见  
	        lists.clear();  
	        adapter.notifyDataSetChanged();  
	        // onResume clears the list again and asks for page 1.
	        onResume();
	    }  
	}  
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume restarts the list from page 1.
		lists.clear();  
        adapter.notifyDataSetChanged(); 
        getMessage();
	}
	
	class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {  
		/**
		 * The argument is not kept; the adapter reads the fragment's lists field.
		 */
		public MyRecyclerViewAdapter(ArrayList<Logistics> lists) {}  
			@Override  
			public void onBindViewHolder(MyRecyclerViewAdapter.ViewHolder holder, final int position) {  
				String realPath = "https://www.orders.example/" + lists.get(position).getAvatar();
				Glide.with(getActivity()).load(realPath).into(holder.logistics_img);
				holder.logistics_title.setText(lists.get(position).getPackage_name());
				holder.logistics_time.setText(lists.get(position).getCreate_time());
				holder.logistics_makedeal.setText(lists.get(position).getOrder_time_complete());
				
				// The tap listener reads lists at click time, using the position captured at bind
				// time.
				if(lists!=null && lists.size()!=0) {
					holder.logistics_confirm.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							LogisticMessageActicity.startCurrentActivity(getActivity(), lists.get(position));
						}}); 
				}
			}  

			@Override  
			public int getItemCount() {  
				return lists.size();  
			}  

			@Override  
			public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_orderlist_finish, parent, false);  
				ViewHolder holder = new ViewHolder(view);   
				return holder;  
			}  

			/**
			 * Holds the five row views of item_orderlist_finish; logistics_confirm is the tap
			 * target that opens the detail activity.
			 */
			public class ViewHolder extends RecyclerView.ViewHolder {  
				private ImageView logistics_img;
				private TextView logistics_title;
				private TextView logistics_time;
				private TextView logistics_makedeal;
				private TextView logistics_confirm;
				
				public ViewHolder(View view) {
					super(view);
					logistics_img = view.findViewById(R.id.logistics_img);
					logistics_title = view.findViewById(R.id.logistics_title);
					logistics_time = view.findViewById(R.id.logistics_time);
					logistics_makedeal = view.findViewById(R.id.logistics_makedeal);
					logistics_confirm = view.findViewById(R.id.logistics_confirm);
				}}  
	}
	
}
