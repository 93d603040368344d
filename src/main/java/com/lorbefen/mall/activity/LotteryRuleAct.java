/*
 * Shows how a lottery's winning number was computed. onCreate reads the crowd funding uid and an
 * optional open number from the intent, wires two buttons, then getData fetches the open detail;
 * setupView fills numbers A and B and a list of participant records. The show/hide button toggles
 * its own label and slides animationLay down 180dp or back. The link button opens the detail's
 * lottery_url once it has loaded.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.lottery.MKLotteryCenter;
import com.brilelia.lib.business.lottery.MKLotteryOpenDetail;
import com.brilelia.lib.business.lottery.MKLotteryOpenDetailResp;
import com.brilelia.lib.business.lottery.MKLotteryUserRecord;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.InjectUtils;

import java.util.List;

@SuppressWarnings("unused")
public class LotteryRuleAct extends BaseFragmentActivity {

	private static final String KEY_CROWD_FUNDING_UID = "crowd_funding_uid";
	@ViewInject(R.id.openNumA)
	private TextView openNumA;
	@ViewInject(R.id.openNumB)
	private TextView openNumB;
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.animationLay)
	private View animationLay;
	@ViewInject(R.id.openUrl)
	private TextView openUrl;
	@ViewInject(R.id.showHide)
	private TextView showHide;
	/**
	 * Read in onCreate, but open does not put this extra, so numberA starts empty unless the
	 * caller's intent carries it.
	 */
	private static final String KEY_OPEN_NUM = "open_num";
	private String lotteryUid;
	private String openNum;
	/**
	 * Null until getData succeeds; the openUrl click checks for that.
	 */
	private MKLotteryOpenDetail computeDetail;

	public static void open(Context ctx, String lotteryUid) {
		Intent intent = new Intent(ctx, LotteryRuleAct.class);
		intent.putExtra(KEY_CROWD_FUNDING_UID, lotteryUid);
		ctx.startActivity(intent);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_lottery_rule);
		InjectUtils.injectViews(this);
		lotteryUid = getIntent().getStringExtra(KEY_CROWD_FUNDING_UID);
		openNum = getIntent().getStringExtra(KEY_OPEN_NUM);
		openNumA.setText(openNum);
		openUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping before the detail loads, or when it has no URL, does nothing.
				if (computeDetail != null && !TextUtils.isEmpty(computeDetail.getLottery_url())) {
					Nav.from(LotteryRuleAct.this).toUri(computeDetail.getLottery_url());
				}
			}
		});
		showHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the running slide lets the new animation start from a defined position.
				animationLay.clearAnimation();
				String tag = showHide.getText().toString();
				// The label itself holds the state: a tap on the show label switches it to the
				// hide label and opens the panel.
				showHide.setText(KEY_SHOW.equals(tag) ? KEY_HIDE : KEY_SHOW);
				controlAnimationLay(KEY_HIDE.equals(showHide.getText().toString()));
			}
		});
		getData();
	}

	private static final String KEY_SHOW = "展开";
	private static final String KEY_HIDE = "关闭";

	/**
	 * Converts 180dp to pixels (density 2 gives 360px); opening slides from 0 to that offset and
	 * closing slides back, and fillAfter keeps the end position after the 330 ms run.
	 */
	private void controlAnimationLay(boolean isOpen) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());
		Animation animation;
		if (isOpen) {
			animation = new TranslateAnimation(0, 0, 0, px);
		} else {
			animation = new TranslateAnimation(0, 0, px, 0);
		}
		animation.setDuration(330);
		animation.setFillAfter(true);
		animationLay.startAnimation(animation);
	}

	private void getData() {
		showLoading(false);
		MKLotteryCenter.getLotteryOpenDetail(lotteryUid, new BusinessListener(this) {
			@Override public void onSuccess(MKBaseObject baseObject) {
				hideLoading();
				MKLotteryOpenDetailResp resp = (MKLotteryOpenDetailResp) baseObject;
				computeDetail = resp.getData().getCompute_detail();
				setupView();
			}
		});
	}

	private void setupView() {
		// The server's number A replaces any value taken from the intent.
		openNumA.setText(computeDetail.getNumber_a());
		openNumB.setText(computeDetail.getNumber_b() + "(第" + computeDetail.getIssue_number() + "期)");
		// The adapter reads this captured list directly, so the response must contain a non-null
		// record list.
		final List<MKLotteryUserRecord> userRecordList = computeDetail.getUser_record_list();
		listView.setAdapter(new BaseAdapter() {
			@Override public View getView(int position, View convertView, ViewGroup parent) {
				// Row views are inflated only when no recycled view is passed in.
				if (convertView == null) {
					convertView = View.inflate(LotteryRuleAct.this, R.layout.item_lottery_open_item, null);
				}
				MKLotteryUserRecord item = getItem(position);
				TextView time = (TextView) convertView.findViewById(R.id.time);
				time.setText(item.getTime());
				TextView name = (TextView) convertView.findViewById(R.id.userName);
				name.setText(item.getMobile());
				return convertView;
			}

			@Override public int getCount() {
				return userRecordList.size();
			}

			@Override public MKLotteryUserRecord getItem(int position) {
				return userRecordList.get(position);
			}

			@Override public long getItemId(int position) {
				return 0;
			}
		});
	}


}
