/*
 * Shows the orders with status 1 as a paged pull-to-refresh list and lets the user confirm receipt
 * of one. getMessage sends a page request from a new thread through BasicMessages. The OkHttp
 * callback hands the raw reply to handler, which parses it into Logistics rows appended to lists
 * for the inner adapter. Confirming a row calls changeModify with status 2, and a successful reply
 * clears the list and reloads from page 1. lists is shared by the request thread (which reads its
 * size to pick a page), the handler and the adapter, and onResume and a visible hint both restart
 * it from empty.
 */
package com.selmerix.tiptop.foot_libruary.next_level.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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

//<!-- 物流信息，已下单 -->
public class LogisticMessageFragment extends Fragment {

	/**
	 * Paths appended to the fixed API base URL in getMessage and changeModify.
	 */
	private final String SHORT_API = "app/order/list";
	private final String STATUS_MODIFY_API = "app/order/status/modify";
	private PullLoadMoreRecyclerView order_list_PMRV;
	/**
	 * Set once the view exists, so setUserVisibleHint does not reload before order_list_PMRV is
	 * assigned.
	 */
	private boolean isCreate = false;
	/**
	 * Status sent in the list filter; changeModify is called with TYPE + 1, which is the status
	 * OrderFinishFragment lists.
	 */
	private final int TYPE = 1;// 列表类型：已下单
	/**
	 * Page size: sent as limit, used to derive the next page number from lists.size(), and used to
	 * decide whether load-more stays enabled.
	 */
	private final int COUNTS = 10;// 页面数据量

	/**
	 * Values of Message.what that tell the handler which request a reply belongs to.
	 */
	private final int LOGISTICS_WHAT = 0;
	private final int CHANGE_WHAT = 1;

	/**
	 * Rows loaded so far, in page order; the adapter reads this field directly rather than the
	 * list passed to its constructor.
	 */
	ArrayList<Logistics> lists = new ArrayList<Logistics>();
	private MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(lists);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderlist_logisticmessage, null);
		isCreate = true;
		order_list_PMRV = view
		
				.findViewById(R.id.order_list_PMRV);
		order_list_PMRV.setLinearLayout();
		order_list_PMRV.setAdapter(adapter);
		order_list_PMRV
				.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
					@Override
					public void onRefresh() {
						lists.clear();
						adapter.notifyDataSetChanged();
						getMessage();
						// Called right after the request is started, so the refresh indicator
						// stops before the reply arrives; the handler calls it again when the
						// reply comes in.
						order_list_PMRV.setPullLoadMoreCompleted();
					}

					@Override
					public void onLoadMore() {
						getMessage();
					}
				});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment drops the loaded rows and starts again from page 1.
		lists.clear();
		adapter.notifyDataSetChanged();
		getMessage();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isCreate) {// 判断当前页面是否可见
			lists.clear();
			adapter.notifyDataSetChanged();
			// Goes through onResume, which clears the list again and sends the page 1 request.
			onResume();
		}
	}

	/**
	 * Requests the page that follows the rows already in lists, and only when
	 * BasicMessages.toRequestBackGround returns true; the reply reaches handler tagged with the
	 * page it asked for.
	 */
	public void getMessage() {
		Boolean flag = BasicMessages.toRequestBackGround(getActivity());
		if (flag) {
			new Thread(new Runnable() {
				public void run() {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String nowTime = sdf.format(new Date());
						int page;
						// Page number from the current size: 0 rows gives 1, 10 rows gives 9 / 10
						// + 2 = 2, and 20 rows gives 19 / 10 + 2 = 3. The handler recomputes this
						// same formula to check a reply.
						if(lists.size()==0) {
							page = 1;
						}
						else {
							page = (lists.size()-1) / COUNTS + 2;
						}
						String authorization = LocalMessages
								.getAuthorization(getActivity());
						String realPath = "https://www.orders.example/api/tiptop/v1/" + SHORT_API;
						JSONObject requestJSON = new JSONObject();
						JSONObject sonJSON = new JSONObject();
						sonJSON.put("order_num", "");
						sonJSON.put("login_name", "");
						// Filter: empty order number and login name, status TYPE, and a window
						// from a fixed start time up to now.
						sonJSON.put("order_status", TYPE);
						sonJSON.put("start_time", "2017-08-30 15:04:01");
						sonJSON.put("end_time", nowTime);
						requestJSON.put("page", page);
						requestJSON.put("limit", COUNTS);
						requestJSON.put("cond", sonJSON);
						BasicMessages.postSendRequestByOkHttp(realPath,
								authorization, requestJSON, new Callback() {
									@Override
									public void onFailure(Call call,
											IOException e) {
										// onFailure runs on the OkHttp thread, so the toast is
										// posted to the UI thread; nothing is shown once the
										// fragment has left.
										final Activity activity = getActivity();
										if (activity == null) return;
										activity.runOnUiThread(new Runnable(){
											@Override
											public void run() {
												Toast.makeText(activity,
														"连接服务器失败", Toast.LENGTH_SHORT)
														.show();
											}
										});
									}

									@Override
									public void onResponse(Call call,
											Response response)
											throws IOException {
										String responseStr = response.body()
												.string();
										Message msg = new Message();
										msg.what = LOGISTICS_WHAT;
										// The requested page travels with the reply so the handler
										// can drop it if lists changed in the meantime.
										msg.arg1 = page;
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
	}

	/**
	 * Sends a status change for order num; a reply with code 0 makes the handler show its msg and
	 * reload the list from page 1.
	 */
	public void changeModify(final String num, final int type) {
		Boolean flag = BasicMessages.toRequestBackGround(getActivity());
		if (flag) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String authorization = LocalMessages
								.getAuthorization(getActivity());
						String realPath = "https://www.orders.example/api/tiptop/v1/"
								+ STATUS_MODIFY_API;
						JSONObject requestJSON = new JSONObject();
						requestJSON.put("order_num", num);
						requestJSON.put("order_status", type);
						BasicMessages.postSendRequestByOkHttp(realPath,
								authorization, requestJSON, new Callback() {
									@Override
									public void onFailure(Call call,
											IOException e) {
									}

									@Override
									public void onResponse(Call call,
											Response response)
											throws IOException {
										String responseStr = response.body()
												.string();
										Message msg = new Message();
										msg.what = CHANGE_WHAT;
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
	}

	// 解析从网络中获取到的数据
	Handler handler = new Handler() {
		// Runs on the looper of the thread that constructed the fragment, because the Handler is
		// built without a Looper argument; the handler appends to lists and changes the list view
		// here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment has left its activity is dropped.
			if (getActivity() == null) return;
			try {
				String responStr = (String) msg.obj;
				JSONObject response = new JSONObject(responStr);
				int code = response.getInt("code");
				String message = response.getString("msg");
				// A 403 code shows the server message and passes control to
				// BasicMessages.LoginError; neither the list nor the load-more state is touched.
				if (403 == code) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
							.show();
					BasicMessages.LoginError(getActivity());
				} else {
					switch (msg.what) {
					case LOGISTICS_WHAT:
						// Stops the loading indicator for every list reply, including replies that
						// the page check below drops.
						order_list_PMRV.setPullLoadMoreCompleted();
						// A page sent before the list was cleared no longer follows it and is dropped.
						if (msg.arg1 != (lists.size() == 0 ? 1 : (lists.size() - 1) / COUNTS + 2)) break;
						// Any other non-zero code adds nothing and leaves load-more as it was.
						if (code == 0) {
							JSONArray data = response.getJSONArray("data");
							// A missing key throws JSONException mid-loop: rows parsed before it
							// stay in lists, and the load-more update below is skipped.
							for (int i = 0; i < data.length(); i++) {
								JSONObject dataJSON = data.getJSONObject(i);
								Logistics logistic = new Logistics();
								logistic.setPackage_name(dataJSON.getJSONObject("package_info").getString("package_name"));
								logistic.setOrder_status(dataJSON.getInt("order_status"));
								logistic.setOrder_num(dataJSON.getString("order_num"));
								logistic.setCreate_time(dataJSON.getJSONObject("package_info").getString("create_time"));
								logistic.setOrder_time_complete(dataJSON.getString("order_time_complete"));
								logistic.setAvatar(dataJSON.getJSONObject("package_info").getString("thumbnail"));
								logistic.setOrder_logistics_code(dataJSON.getString("order_logistics_code"));
								logistic.setOrder_logistics_num(dataJSON.getString("order_logistics_num"));
								logistic.setOrder_logistics_company(dataJSON.getString("order_logistics_company"));
								lists.add(logistic);
								adapter.notifyDataSetChanged();
							}
							// A short page means the end of the list was reached: 17 rows gives 17
							// % 10 = 7, so load-more is turned off, while 20 rows gives 0 and it
							// stays on. An empty first page leaves 0 rows, which also counts as
							// full.
							if(lists.size() % COUNTS != 0){  
				                order_list_PMRV.setPushRefreshEnable(false);  
				            }
							else{  
				                order_list_PMRV.setPushRefreshEnable(true);  
				            } 
						}
						break;
					case CHANGE_WHAT:
						if (code == 0) {
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
							// Cleared before getMessage so that the request asks for page 1.
							lists.clear();
							adapter.notifyDataSetChanged();
							getMessage();
						}
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	class MyRecyclerViewAdapter
			extends
				RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
		/**
		 * The argument is not kept; every member reads the fragment's lists field.
		 */
		public MyRecyclerViewAdapter(ArrayList<Logistics> lists) {
		}

		@Override
		public void onBindViewHolder(MyRecyclerViewAdapter.ViewHolder holder,
				final int position) {
			// The thumbnail path from the reply is appended to the site root.
			String realImagePath = "https://www.orders.example/"
					+ lists.get(position).getAvatar();
			Glide.with(getActivity()).load(realImagePath)
					.into(holder.logistics_img);
			holder.logistics_title.setText(lists.get(position).getPackage_name());
			holder.logistics_time.setText(lists.get(position).getCreate_time());
			String success_time = lists.get(position).getOrder_time_complete();
			// A completion time equal to the string None is replaced by placeholder text.
			if("None".equals(success_time)) { holder.logistics_makedeal.setText("待确定"); }
			else { holder.logistics_makedeal.setText(success_time); }

			// The listeners capture position at bind time and read lists again when clicked; the
			// confirm dialog keeps the order number of the row it was opened on.
			if (lists != null && lists.size() != 0) {
				holder.logistics_message
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LogisticMessageActicity.startCurrentActivity(
										getActivity(), lists.get(position));
							}
						});
				holder.logistics_confirm
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The order number is read when the row is tapped, not when the
								// dialog's button is pressed.
								final String num = lists.get(position).getOrder_num();
								final AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setCancelable(true);
								builder.setTitle("确认收货");
								builder.setMessage("是否确定收货？");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Moves the order to status TYPE + 1 = 2.
												changeModify(
														num,
														TYPE + 1);
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Do Nothing
											}
										});
								builder.show();
							}
						});
			}
		}

		@Override
		public int getItemCount() {
			// This is the same list the handler appends to, so each notifyDataSetChanged call
			// there shows the new rows.
			return lists.size();
		}

		@Override
		public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_orderliat_logistics, parent, false);
			ViewHolder holder = new ViewHolder(view);
			return holder;
		}

		/**
		 * Holds the six views of item_orderliat_logistics so they can be reused across binds.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			private ImageView logistics_img;
			private TextView logistics_title;
			private TextView logistics_time;
			private TextView logistics_makedeal;
			private TextView logistics_confirm;
			private TextView logistics_message;

			public ViewHolder(View view) {
				super(view);
				logistics_img = view.findViewById(R.id.logistics_img);
				logistics_title = view.findViewById(R.id.logistics_title);
				logistics_time = view.findViewById(R.id.logistics_time);
				logistics_makedeal = view.findViewById(R.id.logistics_makedeal);
				logistics_confirm = view.findViewById(R.id.logistics_confirm);
				logistics_message = view.findViewById(R.id.logistics_message);
			}
		}
	}

}
