/*
 * Shows the user's recharge records in a pull-to-refresh list, loaded one page at a time. onCreate
 * wires the pull listeners and starts the first load. getData asks MKUserCenter for up to COUNT
 * records starting at offset. On success the records go to MyAdapter, whose count of added rows
 * advances offset, and isLastPage is set by comparing offset with the server's total. On failure
 * or error the adapter switches to a single error row.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.wealth.MKRechargeHistory;
import com.brilelia.lib.business.user.wealth.MKWealthRechargeHistoryListResp;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
public class RechargeBalanceHistoryAct extends BaseFragmentActivity
{

	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;

	private MyAdapter adapter;
	/**
	 * Number of records loaded so far, used as the start index of the next request; 0 also tells
	 * the adapter to replace rather than append.
	 */
	private int offset;
	/**
	 * Recomputed after every successful page, and checked before a pull-up starts another request.
	 */
	private boolean isLastPage;
	private static final int COUNT = 20;

	public static void open(Context context)
	{
		Intent intent = new Intent(context, RechargeBalanceHistoryAct.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recharge_balance_history);
		InjectUtils.injectViews(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Resetting to 0 makes the next response clear the list instead of appending to
				// it.
				offset = 0;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (isLastPage)
				{
					UIUtil.toast(RechargeBalanceHistoryAct.this, "没有更多数据了");
				}
				else
				{
					getData();
				}
			}
		});
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		getData();
	}

	private void getData()
	{
		showLoading(false);
		MKUserCenter.getRechargeWealthHistoryList(offset, COUNT, new BusinessListener(RechargeBalanceHistoryAct.this)
		{
			@Override
			public void onSuccess(MKBaseObject baseObject)
			{
				hideLoading();
				MKWealthRechargeHistoryListResp resp = (MKWealthRechargeHistoryListResp) baseObject;
				List<MKRechargeHistory> itemList = resp.getData().getRecord_list();
				long totalCount = resp.getData().getTotal_count();
				// Example: offset 0 and a page of 20 clears the list, adds 20 rows, offset becomes
				// 20; a next page of 7 is appended, offset 27; with total_count 27, isLastPage
				// turns true. An empty page adds 0, so offset stays put.
				offset += adapter.notifyDataSetChanged(itemList, offset == 0);
				isLastPage = offset >= totalCount;
			}

			@Override
			public void onFail(MKBaseObject baseObject)
			{
				super.onFail(baseObject);
				// Type 1 selects the no-record picture and message in getView; type 2 selects the
				// network-error ones.
				adapter.notifyDataSetError(1);
			}

			@Override
			public void onError()
			{
				super.onError();
				adapter.notifyDataSetError(2);
			}
		});
	}

	/**
	 * Runs in one of two modes: a normal mode that shows one row per record in itemList, and an
	 * error mode that reports exactly one error row.
	 */
	private class MyAdapter extends BaseAdapter
	{
		private final List<MKRechargeHistory> itemList = new ArrayList<>();
		private final Context context;
		private int errType;

		MyAdapter()
		{
			context = RechargeBalanceHistoryAct.this;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Type 0 is the error row and 1 a record row; both must stay below getViewTypeCount's
			// 2 for view recycling to work.
			return isError ? 0 : 1;
		}

		@Override
		public int getCount()
		{
			return isError ? 1 : itemList.size();
		}

		@Override
		public MKRechargeHistory getItem(int position)
		{
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int viewType = getItemViewType(position);
			View view;
			// Whenever itemList is empty, a new error layout with the no-record picture and
			// message is inflated on each call, and convertView is ignored.
			if (itemList.size() == 0)
			{
				view = View.inflate(context, R.layout.item_error, null);
				ImageView img = (ImageView) view.findViewById(R.id.errorImg);
				img.setImageResource(R.drawable.img_no_lottery_history);
				TextView tv = (TextView) view.findViewById(R.id.errorMsg);
				tv.setText("暂未发现充值记录");
			}
			else
			{
				// Only record rows carry a holder; it is stored in the view's tag when inflated
				// and read back when the view is recycled.
				ViewHolder holder = null;
				if (convertView == null)
				{
					if (viewType == 1)
					{
						convertView = View.inflate(context, R.layout.item_recharge_history, null);
						holder = new ViewHolder(convertView);
						convertView.setTag(holder);
					}
					else
					{
						convertView = View.inflate(context, R.layout.item_error, null);
					}
				}
				else
				{
					if (viewType == 1)
					{
						holder = (ViewHolder) convertView.getTag();
					}
				}

				if (viewType == 1)
				{
					MKRechargeHistory item = getItem(position);
					holder.serialNum.setText("流水号：" + item.getOrder_sn());
					holder.rechargeAmount.setText("充值金额：" + NumberUtil.getFormatPrice(item.getAmount()));
					holder.payAmount.setText("实付金额：" + NumberUtil.getFormatPrice(item.getReal_amount()));
					holder.payTime.setText("充值时间：" + item.getPay_time());
					holder.payType.setText("支付方式：" + MKPay.getPayName(item.getPay_type()));
				}
				else
				{
					ImageView img = (ImageView) convertView.findViewById(R.id.errorImg);
					// errType 1 shows the no-record picture and text; any other value shows the
					// network-error ones.
					img.setImageResource(errType == 1 ? R.drawable.img_no_lottery_history : R.drawable.error_http_img);
					TextView tv = (TextView) convertView.findViewById(R.id.errorMsg);
					tv.setText(errType == 1 ? "暂未发现充值记录" : "网络连接异常");
				}
				view = convertView;
			}
			return view;
		}

		private boolean isError;

		/**
		 * Switches to error mode and drops all loaded rows, so the list shows one error row.
		 */
		public void notifyDataSetError(int errType)
		{
			isError = true;
			this.errType = errType;
			itemList.clear();
			notifyDataSetChanged();
		}

		/**
		 * Returns how many records were added so the caller can advance offset. Null or empty
		 * input changes nothing and returns 0, leaving any error mode in place.
		 */
		public int notifyDataSetChanged(List<MKRechargeHistory> itemList, boolean needClear)
		{
			if (itemList == null || itemList.size() == 0)
			{
				return 0;
			}
			if (needClear)
			{
				this.itemList.clear();
			}
			this.itemList.addAll(itemList);
			isError = false;
			notifyDataSetChanged();
			return itemList.size();
		}
	}

	/**
	 * Caches the five text views of a record row, filled by annotation-based injection from the
	 * inflated view.
	 */
	private class ViewHolder
	{
		@ViewInject(R.id.serialNum)
		TextView serialNum;
		@ViewInject(R.id.rechargeAmount)
		TextView rechargeAmount;
		@ViewInject(R.id.payAmount)
		TextView payAmount;
		@ViewInject(R.id.payTime)
		TextView payTime;
		@ViewInject(R.id.payType)
		TextView payType;

		private ViewHolder(View view)
		{
			InjectUtils.injectViews(this, view);
		}
	}
}
