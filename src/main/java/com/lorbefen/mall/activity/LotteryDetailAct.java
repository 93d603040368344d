/*
 * Shows one lottery item's detail page. getData fetches the item by itemUid, parses its lottery
 * from the item's extra info, refreshes the adapter and join button, then loadMore pages in
 * participant records 20 at a time from offset. getData runs on every onResume and on each
 * pull-down, and resets offset to 0; a pull-up calls loadMore unless isLastPage is set. The join
 * button opens JoinLotteryDialog, and a confirmed count goes to buy, or to login first, after
 * which a LoginEvent carrying TAG triggers buy. Countdown events that carry this screen's tag
 * update the timer fields, and a finished countdown reloads the data.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemExtraInfo;
import com.brilelia.lib.business.item.get.MKItemResponse;
import com.brilelia.lib.business.lottery.MKLottery;
import com.brilelia.lib.business.lottery.MKLotteryCenter;
import com.brilelia.lib.business.lottery.MKLotteryRefreshStatusResp;
import com.brilelia.lib.business.lottery.MKLotteryUserRecord;
import com.brilelia.lib.business.lottery.MKLotteryUserRecordListResp;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.lottery.LotteryDetailAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.event.MarketingCountDownEvent;
import com.lorbefen.mall.event.RefreshLotteryEvent;
import com.lorbefen.mall.fragment.JoinLotteryDialog;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.utils.ActivityUtils;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.L;
import com.lorbefen.mall.utils.MarketingCountDown;
import com.lorbefen.mall.utils.UIUtil;
import com.lorbefen.mall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class LotteryDetailAct extends BaseFragmentActivity {

	private static final String TAG = "LotteryDetailAct";

	/**
	 * Used both as the intent extra name in open and as the query parameter name for ACTION_VIEW
	 * URIs in initItemUid.
	 */
	private static final String KEY_ITEM_UID = "item_uid";
	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;
	@ViewInject(R.id.join)
	private TextView join;
	@ViewInject(R.id.joinLay)
	private View joinLay;
	@ViewInject(R.id.countDown)
	private LinearLayout countDown;
	@ViewInject(R.id.timer_hour)
	private TextView timer_hour;
	@ViewInject(R.id.timer_minute)
	private TextView timer_minute;
	@ViewInject(R.id.timer_second)
	private TextView timer_second;
	@ViewInject(R.id.timer_fast)
	private TextView timer_fast;


	/**
	 * Paging position for getLotteryUserRecordList; set to 0 by each successful getData and
	 * advanced by what adapter.updateUserRecordList returns.
	 */
	private int offset;
	private LotteryDetailAdapter adapter;
	private String itemUid;
	private MKItem mkItem;
	private MKLottery lottery;
	private static final int count = 20;
	/**
	 * Tick interval in milliseconds given to MarketingCountDown.
	 */
	protected Long DELAY_MILLIS = 100l;
	/**
	 * Passed to MarketingCountDown and compared with event.tag, so countdown events that carry a
	 * different tag are ignored here.
	 */
	protected String tag = TAG;

	public static void open(Context ctx, String itemUid) {
		Intent intent = new Intent(ctx, LotteryDetailAct.class);
		intent.putExtra(KEY_ITEM_UID, itemUid);
		ctx.startActivity(intent);
	}


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_lottery_detail);
		InjectUtils.injectViews(this);
		initItemUid();
		initEventBus(this);

		adapter = new LotteryDetailAdapter(this);
		// BOTH enables pull-down for a full reload and pull-up for the next page of records.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// isLastPage is set by loadMore once offset reaches the server's total_count.
				if (isLastPage) {
					UIUtil.toast(LotteryDetailAct.this, "没有更多数据了");
					// The end of the refresh is posted to the list's queue, so it runs after this
					// callback returns.
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
				} else {
					loadMore();
				}
			}
		});
		join.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The selected state marks a lottery that is not in LIFECYCLE_BEGINNING;
				// controlJoinBtn sets it.
				if (join.isSelected()) {
					UIUtil.toast(LotteryDetailAct.this, "当前不可参与夺宝哦~");
				} else {
					// One dialog instance is reused, but its listener is replaced on every click.
					if (dialog == null) {
						dialog = new JoinLotteryDialog();
					}
					dialog.setListener(new JoinLotteryDialog.Listener() {
						@Override public void onNumChanged(int num) {

						}

						@Override public void onConfirm(int num) {
							// The count is kept in a field so that buy can still use it when it
							// runs later from the LoginEvent handler.
							LotteryDetailAct.this.num = num;
							if (!MKUserCenter.isLogin()) {
								// The login screen receives TAG, and the LoginEvent handler
								// compares loginCotext with TAG to resume the purchase.
								LoginActivity.start(LotteryDetailAct.this, TAG);
							} else {
								buy();
							}
						}

						@Override public void onCancel() {

						}
					});
					dialog.show(getSupportFragmentManager(), "joinLottery", lottery);
				}
			}
		});
	}

	private JoinLotteryDialog dialog;
	private int num;
	private boolean isLastPage;

	/**
	 * Builds one cart entry from the first SKU of mkItem, with num as its quantity, and hands it
	 * to settlementSingleShop for that seller; mkItem must already be loaded by getData.
	 */
	private void buy() {
		if (num <= 0) {
			com.brilelia.lib.utils.UIUtil.toast(this, "至少选择一人次哦~");
		} else {
			MKCartItem cartItem = new MKCartItem();
			cartItem.setSku_uid(mkItem.getItem_sku_list()[0].getSku_uid());
			cartItem.setNumber(num);
			cartItem.setItem_type(mkItem.getItem_type());
			cartItem.setSeller_id(String.valueOf(mkItem.getSeller_id()));
			ArrayList<MKCartItem> cartItems = new ArrayList<>();
			cartItems.add(cartItem);
			ActivityUtils.settlementSingleShop(this, cartItems, mkItem.getSeller_id(), 2, true);
		}
	}

	@Override protected void onResume() {
		// Reloads on every resume, so returning from login or settlement shows fresh state.
		getData();
		super.onResume();
	}

	/**
	 * A deep link supplies the uid as a query parameter, and open supplies it as an extra; itemUid
	 * stays null if neither is present.
	 */
	private void initItemUid() {
		if (getIntent() != null) {
			if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
				Uri uri = getIntent().getData();
				if (uri != null) {
					itemUid = uri.getQueryParameter(KEY_ITEM_UID);
				}
			} else {
				itemUid = getIntent().getStringExtra(KEY_ITEM_UID);
			}
		} else {
			UIUtil.toast(this, "参数不合法");
		}
	}

	private void loadMore() {
		// A pull-up can arrive before getData has parsed lottery; then the gesture is just ended.
		if (lottery == null) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
			return;
		}
		showLoading(false);
		// Requests the next page of at most count records, starting at offset.
		MKLotteryCenter.getLotteryUserRecordList(lottery.getCrowd_funding_uid(), offset, count, new BusinessListener(this) {
			@Override public void onSuccess(MKBaseObject baseObject) {
				hideLoading();
				listView.onRefreshComplete();
				MKLotteryUserRecordListResp resp = (MKLotteryUserRecordListResp) baseObject;
				List<MKLotteryUserRecord> userRecordList = resp.getData().getUser_record_list();
				// A freshly parsed lottery may carry no record list, so one is created before
				// appending.
				if (lottery.getUser_record_list() == null) {
					lottery.setUser_record_list(new ArrayList<MKLotteryUserRecord>());
				}
				lottery.getUser_record_list().addAll(userRecordList);
				// Example, if each call returns the number of records added: with total_count 45,
				// offset goes 20, 40, 45, and isLastPage turns true after the third page.
				offset += adapter.updateUserRecordList(userRecordList);
				isLastPage = offset >= resp.getData().getTotal_count();
			}

			@Override public void onFail(MKBaseObject baseObject) {
				super.onFail(baseObject);
				listView.onRefreshComplete();
			}


			@Override public void onError() {
				super.onError();
				listView.onRefreshComplete();
			}
		});
	}

	private void getData() {
		showLoading(false);
		MKItemCenter.getItem(itemUid, new BusinessListener(this) {
			@Override public void onSuccess(MKBaseObject baseObject) {
				hideLoading();
				ViewUtils.setVisibility(joinLay, true);
				listView.onRefreshComplete();
				MKItemResponse resp = (MKItemResponse) baseObject;
				mkItem = resp.getData().getItem();
				// Resetting offset before loadMore makes the record list start again from its
				// first page.
				offset = 0;
				MKItemExtraInfo itemExtraInfo = mkItem.getItem_extra_info();
				if (itemExtraInfo != null) {
					lottery = itemExtraInfo.parseModel(MKLottery.class);
					lottery.setImageUrls(Arrays.asList(mkItem.getItem_image_list()));
					adapter.notifyDataSetChanged(lottery);
					// The response's server time is the countdown start, so the device clock does
					// not affect the remaining time.
					controlJoinBtn(resp.getData().getTime());
					// The first page of records is requested only after lottery exists, since
					// loadMore needs its crowd funding uid.
					loadMore();
				} else {
					// A missing extra info counts as a failure: the message is set, then this
					// listener's own onFail hides the join bar and shows the adapter's error
					// state.
					baseObject.setMsg("查询夺宝信息失败");
					onFail(baseObject);
					L.e("LotteryDetail", "获取item信息成功，但未获取到夺宝信息");
				}
			}

			@Override public void onFail(MKBaseObject baseObject) {
				super.onFail(baseObject);
				listView.onRefreshComplete();
				adapter.notifyDataSetError(1);
				ViewUtils.setVisibility(joinLay, false);
			}


			@Override public void onError() {
				super.onError();
				listView.onRefreshComplete();
				adapter.notifyDataSetError(2);
				ViewUtils.setVisibility(joinLay, false);
			}
		});
	}

	/**
	 * Only LIFECYCLE_BEGINNING enables joining; LIFECYCLE_WAITING_OPEN also shows the countdown
	 * from server time to winning_time.
	 */
	private void controlJoinBtn(long time) {
		int lifecycle = lottery.getLifecycle();
		if (lifecycle == MKLottery.LIFECYCLE_BEGINNING) {
			join.setBackgroundResource(R.drawable.shape_theme_color_corner_2);
			join.setSelected(false);
		} else {
			join.setBackgroundResource(R.drawable.shape_full_gray);
			join.setSelected(true);
		}
		boolean isShow = lifecycle == MKLottery.LIFECYCLE_WAITING_OPEN ? true : false;
		ViewUtils.setVisibility(countDown, isShow);
		if (isShow) {
			beginTimer(lottery.getWinning_time(), time);
		}
	}

	public void onEventMainThread(MarketingCountDownEvent event) {
		if (!event.tag.equals(tag)) {
			return;
		}
		// On finish the display is zeroed and the data reloaded, so the page shows the lottery's
		// new lifecycle.
		if (event.isFinish) {
			cancelTimer();
			updateTimer(new long[] { 0, 0, 0, 0 });
			getData();
		} else {
			updateTimer(event.time);
		}
	}

	/**
	 * Any running timer is cancelled first, so repeated reloads never leave two timers running.
	 * Example: end 1,000,000 and start 940,000 give a 60,000 ms countdown; a non-positive
	 * difference only shows zeros.
	 */
	protected void beginTimer(long end, long start) {
		cancelTimer();
		Long time = end - start;
		if (time <= 0) {
			updateTimer(new long[] { 0, 0, 0, 0 });
		} else {
			timer = new MarketingCountDown(time, DELAY_MILLIS, tag);
			timer.start();
		}
	}

	protected CountDownTimer timer;

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The array holds hours, minutes, seconds and a sub-second digit; minutes and seconds are
	 * padded, so {1, 5, 7, 3} shows 1, 05, 07, 3.
	 */
	private void updateTimer(long[] time) {
		timer_hour.setText(String.valueOf(time[0]));
		timer_minute.setText(String.format("%02d", time[1]));
		timer_second.setText(String.format("%02d", time[2]));
		timer_fast.setText(String.valueOf(time[3]));
	}

	// 登录后购买
	public void onEventMainThread(LoginEvent event) {
		if (TextUtils.equals(TAG, event.loginCotext)) {
			buy();
		}
	}

	// 事件 刷新进度
	public void onEventMainThread(RefreshLotteryEvent event) {
		refreshProgress();
	}

	/**
	 * Requires lottery to be set by getData. Current count is derived from the response, e.g.
	 * total 100 and remain 30 give 70.
	 */
	private void refreshProgress() {
		showLoading(false);
		MKLotteryCenter.refreshLotteryStatus(lottery.getCrowd_funding_uid(), new BusinessListener(this) {
			@Override public void onSuccess(MKBaseObject baseObject) {
				hideLoading();
				MKLotteryRefreshStatusResp resp = (MKLotteryRefreshStatusResp) baseObject;
				int remain = resp.getData().getRemain_count();
				int total = resp.getData().getTotal_count();
				lottery.setTotal_count(total);
				lottery.setCurrent_count(total - remain);
				adapter.notifyDataSetChanged(lottery);
			}
		});
	}


	/**
	 * Unregistering and cancelling here stop further countdown events and timer ticks after the
	 * page is gone.
	 */
	@Override protected void onDestroy() {
		destroyEventBus(this);
		cancelTimer();
		super.onDestroy();
	}
}
