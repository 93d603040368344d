/*
 * Static entry points for the lottery server calls, with no state kept between calls. Each method
 * starts from the common parameter map, adds its own arguments as strings, adds api_sign last, and
 * sends the map through the shared MKNetworkWrap instance. Only deletion uses POST; the rest use
 * GET. On a reply, the JSON is turned back into text and parsed into the response class that
 * matches the call. The caller's MKBusinessListener then gets onSuccess when the code equals
 * MKResponseCode.SUCCESS and onFail otherwise, while transport errors go to onError.
 */
package com.brilelia.lib.business.lottery;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MKLotteryCenter {

	/**
	 * Paged history filtered by lifecycle code, with every argument sent as a decimal string. For
	 * example, lifecycle 2, offset 20 and count 10 become "2", "20" and "10".
	 */
	public static void getLotteryHistory(@MKLottery.LifeCycleDef int lifecycle, int offset, int count,
										 final MKBusinessListener mkBusinessListener){
		HashMap<String, String> params = ApiUtils.getCommonParams();
		params.put("lifecycle", String.valueOf(lifecycle));
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		// The sign is computed from the map as it stands at this point, so any parameter put after
		// this line would be sent without being covered by api_sign.
		params.put("api_sign", ApiUtils.getApiSign(params));

		MKNetworkWrap.getInstance().get(MKUrl.LOTTERY_HISTORY, params, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKLotteryHistoryResp resp = MKLotteryHistoryResp.parseModel(jsonObject.toString(), MKLotteryHistoryResp.class);
				// Calling equals on the constant means a null code goes to onFail instead of
				// throwing.
				if(MKResponseCode.SUCCESS.equals(resp.getCode())){
					mkBusinessListener.onSuccess(resp);
				}else{
					mkBusinessListener.onFail(resp);
				}
			}

			@Override
			public void onError() {
				// Transport failures build no response object, so onFail is the only path that
				// hands the listener a parsed server reply.
				mkBusinessListener.onError();
			}
		});

	}

	/**
	 * The whole id list is sent as one JSON-encoded parameter, for example ["a","b"], and is
	 * signed as that single string. The reply is parsed only as MKBaseResponse, since this call
	 * reads no data part.
	 */
	public static void deleteLotteryHistories(List<String> crowd_funding_uid_list,
											   final MKBusinessListener listener){
		HashMap<String, String> params = ApiUtils.getCommonParams();
		params.put("crowd_funding_uid_list", JSONUtil.objectToJson(crowd_funding_uid_list));
		params.put("api_sign", ApiUtils.getApiSign(params));

		MKNetworkWrap.getInstance().post(MKUrl.DELETE_LOTTERY_HISTORY, params, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKBaseResponse resp = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
				if(MKResponseCode.SUCCESS.equals(resp.getCode())){
					listener.onSuccess(resp);
				}else{
					listener.onFail(resp);
				}
			}

			@Override
			public void onError() {
				listener.onError();
			}
		});
	}


	/**
	 * Pages through the user participation records of one crowd-funding entry, parsed as
	 * MKLotteryUserRecordListResp.
	 */
	public static void getLotteryUserRecordList(String crowd_funding_uid, int offset, int count,
										 final MKBusinessListener listener){
		HashMap<String, String> params = ApiUtils.getCommonParams();
		params.put("crowd_funding_uid", crowd_funding_uid);
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		params.put("api_sign", ApiUtils.getApiSign(params));

		MKNetworkWrap.getInstance().get(MKUrl.GET_LOTTERY_USER_RECORD_LIST, params, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKLotteryUserRecordListResp resp = MKLotteryUserRecordListResp.parseModel(jsonObject.toString(), MKLotteryUserRecordListResp.class);
				if(MKResponseCode.SUCCESS.equals(resp.getCode())){
					listener.onSuccess(resp);
				}else{
					listener.onFail(resp);
				}
			}

			@Override
			public void onError() {
				listener.onError();
			}
		});

	}

	/**
	 * Takes no paging arguments; the parsed Data carries remain_count and total_count for the
	 * given entry.
	 */
	public static void refreshLotteryStatus(String crowd_funding_uid, final MKBusinessListener listener){
		HashMap<String, String> params = ApiUtils.getCommonParams();
		params.put("crowd_funding_uid", crowd_funding_uid);
		params.put("api_sign", ApiUtils.getApiSign(params));

		MKNetworkWrap.getInstance().get(MKUrl.REFRESH_LOTTERY_STATUS, params, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKLotteryRefreshStatusResp resp = MKLotteryRefreshStatusResp.parseModel(jsonObject.toString(), MKLotteryRefreshStatusResp.class);
				if(MKResponseCode.SUCCESS.equals(resp.getCode())){
					listener.onSuccess(resp);
				}else{
					listener.onFail(resp);
				}
			}

			@Override
			public void onError() {
				listener.onError();
			}
		});

	}

	/**
	 * The item_uid argument is sent under the key sku_uid. The reply reuses the
	 * MKLotteryHistoryResp shape of getLotteryHistory.
	 */
	public static void getPastLotteryIssueWinnerList(String item_uid, int offset, int count,
										 final MKBusinessListener listener){
		HashMap<String, String> params = ApiUtils.getCommonParams();
		params.put("sku_uid", item_uid);
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		params.put("api_sign", ApiUtils.getApiSign(params));

		MKNetworkWrap.getInstance().get(MKUrl.GET_PAST_LOTTERY_WINNER_LIST, params, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKLotteryHistoryResp resp = MKLotteryHistoryResp.parseModel(jsonObject.toString(), MKLotteryHistoryResp.class);
				if(MKResponseCode.SUCCESS.equals(resp.getCode())){
					listener.onSuccess(resp);
				}else{
					listener.onFail(resp);
				}
			}

			@Override
			public void onError() {
				listener.onError();
			}
		});

	}

	/**
	 * The parsed reply wraps the draw detail in Data.compute_detail as an MKLotteryOpenDetail.
	 */
	public static void getLotteryOpenDetail(String crowd_funding_uid, final MKBusinessListener listener){
		HashMap<String, String> params = ApiUtils.getCommonParams();
		params.put("crowd_funding_uid", crowd_funding_uid);
		params.put("api_sign", ApiUtils.getApiSign(params));

		MKNetworkWrap.getInstance().get(MKUrl.GET_LOTTERY_OPEN_DETAIL, params, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKLotteryOpenDetailResp resp = MKLotteryOpenDetailResp.parseModel(jsonObject.toString(), MKLotteryOpenDetailResp.class);
				if(MKResponseCode.SUCCESS.equals(resp.getCode())){
					listener.onSuccess(resp);
				}else{
					listener.onFail(resp);
				}
			}

			@Override
			public void onError() {
				listener.onError();
			}
		});

	}

	/**
	 * Like getPastLotteryIssueWinnerList, this sends its item_uid argument under the key sku_uid.
	 */
	public static void getLotteryCommentList(String item_uid, int offset, int count, final MKBusinessListener listener){
		HashMap<String, String> params = ApiUtils.getCommonParams();
		params.put("sku_uid", item_uid);
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		params.put("api_sign", ApiUtils.getApiSign(params));

		MKNetworkWrap.getInstance().get(MKUrl.GET_LOTTERY_COMMENT_LIST, params, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKLotteryCommentListResp resp = MKLotteryCommentListResp.parseModel(jsonObject.toString(), MKLotteryCommentListResp.class);
				if(MKResponseCode.SUCCESS.equals(resp.getCode())){
					listener.onSuccess(resp);
				}else{
					listener.onFail(resp);
				}
			}

			@Override
			public void onError() {
				listener.onError();
			}
		});

	}

	/**
	 * Pages through the codes held for one crowd-funding entry, parsed as
	 * MKLotteryUserCodeListResp.
	 */
	public static void getUserCodeList(String crowd_funding_uid, int offset, int count,
										 final MKBusinessListener listener){
		HashMap<String, String> params = ApiUtils.getCommonParams();
		params.put("crowd_funding_uid", crowd_funding_uid);
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		params.put("api_sign", ApiUtils.getApiSign(params));

		MKNetworkWrap.getInstance().get(MKUrl.GET_LOTTERY_USER_CODE_LIST, params, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKLotteryUserCodeListResp resp = MKLotteryUserCodeListResp.parseModel(jsonObject.toString(), MKLotteryUserCodeListResp.class);
				if(MKResponseCode.SUCCESS.equals(resp.getCode())){
					listener.onSuccess(resp);
				}else{
					listener.onFail(resp);
				}
			}

			@Override
			public void onError() {
				listener.onError();
			}
		});

	}

}
