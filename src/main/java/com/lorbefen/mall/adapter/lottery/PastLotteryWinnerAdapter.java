/*
 * Feeds past-winner rows into the list kept by LotteryDetailAdapter: the helper turns the lottery
 * and its winners into row objects, which replace or extend that list before a redraw.
 */
package com.lorbefen.mall.adapter.lottery;

import android.content.Context;

import com.brilelia.lib.business.lottery.MKLottery;
import com.brilelia.lib.business.lottery.MKLotteryResult;

import java.util.List;

public class PastLotteryWinnerAdapter extends LotteryDetailAdapter {
    public PastLotteryWinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the number of winners received, not the number of rows added; a null winnerList
     * returns 0.
     */
    public int notifyDataSetChanged(MKLottery lottery, List<MKLotteryResult> winnerList, boolean isRefresh) {
        List<Object> tempList = getList();
        if(isRefresh){
            tempList.clear();
        }
        tempList.addAll(getHelper().processPastLotteryWinnerList(getContext(), lottery, winnerList ));
        notifyDataSetChanged();
        return winnerList == null? 0: winnerList.size();
    }
}
