/*
 * Lists the products of an order for review, and the edits made in each row are written back into
 * that row's MKOrderComment. getView fills a row from its comment: picture, name, price, grade,
 * text and the photo adapter. The holder's listeners turn grade and text changes into setScore and
 * setContent calls on the holder's data object. The photo button hands the row position and
 * current photo count to the activity, which adds the picture; the limit is five photos. setData
 * swaps in a new list and refreshes the rows.
 */
package com.lorbefen.mall.adapter;

import android.graphics.Bitmap;
import android.text.Editable;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilelia.lib.business.order.comment.MKOrderComment;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.utils.UIUtil;
import com.brilelia.uikit.component.CommentPhotoGridView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.OrderCommentActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BaseTextWatcher;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<MKOrderComment> list = new ArrayList<>();
    private final boolean isLottery;
    private OrderCommentActivity activity;
    /**
     * A byte-sized LRU cache capped at a tenth of the maximum heap; for example, a 256 MB heap
     * gives about 25.6 MB.
     */
    LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) Runtime.getRuntime().maxMemory() / 10) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts each bitmap by its memory rather than as one entry: bytes per row times
            // height. A 100×100 ARGB_8888 bitmap counts 400 × 100 = 40,000.
            return value.getRowBytes() * value.getHeight();
        }
    };

    public CommentAdapter(OrderCommentActivity activity, boolean isLottery) {
        this.activity = activity;
        this.isLottery = isLottery;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MKOrderComment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_order_comment, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MKOrderComment orderComment = getItem(position);
		// The holder is given this row's comment before any view is set, because setting the radio
		// buttons and the text below fires the holder's listeners. Those listeners must write into
		// this comment, not the one the recycled row showed before.
		holder.setData(orderComment);
		// Refreshed on every bind because rows are recycled; the photo button reports this
		// position so the activity knows which comment gets the photo.
		holder.position = position;
		MKImage.getInstance().getImage(orderComment.getGoodsImg(), MKImage.ImageSize.SIZE_250, holder.goodsImg);
		holder.goodsName.setText(orderComment.getGoodName());
		holder.goodsPrice.setText(NumberUtil.getFormatPrice(orderComment.getGoodsPrice()));
		int score = orderComment.getScore();
		// A score outside the three known values checks the Good button. When that changes the
		// checked button, the grade listener then stores SCORE_GOOD in the comment.
		if (score == MKOrderComment.SCORE_GOOD) {
			holder.commentGradeGood.setChecked(true);
		} else if (score == MKOrderComment.SCORE_ORDINARY) {
			holder.commentGradeOrdinary.setChecked(true);
		} else if (score == MKOrderComment.SCORE_BAD) {
			holder.commentGradeBad.setChecked(true);
		}else{
            holder.commentGradeGood.setChecked(true);
        }
        // Lottery orders hide both the grade choice and the centre divider; the score is still
        // bound above.
        ViewUtils.setVisibility(holder.commentGrade, !isLottery);
        ViewUtils.setVisibility(convertView.findViewById(R.id.dividerCenter), !isLottery?true:false);
        // Setting the text fires the text watcher, which writes the same text back into this
        // comment. A null content shows as empty text and is stored back as "".
        holder.commentContent.setText(orderComment.getContent());
        // The row's photo grid is pointed at this comment each time, because the photo adapter
        // belongs to the holder and outlives any one comment.
        holder.adapter.setComment(orderComment);
        return convertView;
	}

    /**
     * One per inflated row, kept in the row's tag and rebound to another comment whenever the row
     * is recycled.
     */
    class ViewHolder extends MKViewHolder<MKOrderComment>{
        @ViewInject(R.id.goodsImg)
        ImageView goodsImg;
        @ViewInject(R.id.goodsName)
        TextView goodsName;
        @ViewInject(R.id.goodsPrice)
        TextView goodsPrice;
        @ViewInject(R.id.commentGrade)
        RadioGroup commentGrade;
        @ViewInject(R.id.commentGradeGood)
        RadioButton commentGradeGood;
        @ViewInject(R.id.commentGradeOrdinary)
        RadioButton commentGradeOrdinary;
        @ViewInject(R.id.commentGradeBad)
        RadioButton commentGradeBad;
        @ViewInject(R.id.commentContent)
        EditText commentContent;
        @ViewInject(R.id.commentPhotos)
        CommentPhotoGridView commentPhotos;
        @ViewInject(R.id.addPhoto)
        ImageView addPhoto;
        int position;
        CommentPhotoAdapter adapter;

        public ViewHolder(View view) {
            super(view);
        }

        @Override
        protected void initListener() {
            commentGrade.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // An unmatched checkedId, such as -1 after the group is cleared, falls back to
                    // a Good score.
                    int score = MKOrderComment.SCORE_GOOD;
                    switch (checkedId) {
                        case R.id.commentGradeGood:
                            score = MKOrderComment.SCORE_GOOD;
                            break;

                        case R.id.commentGradeOrdinary:
                            score = MKOrderComment.SCORE_ORDINARY;
                            break;

                        case R.id.commentGradeBad:
                            score = MKOrderComment.SCORE_BAD;
                            break;

                        default:
                            break;
                    }
                    data.setScore(score);
                }
            });
            commentContent.addTextChangedListener(new BaseTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    data.setContent(s.toString());
                }
            });
            addPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Allows at most five photos per comment. Below that, the activity is given
                    // the row position and the current count, which is the index the new photo
                    // will take.
                    if (adapter.getCount() >= 5) {
                        UIUtil.toast(activity, "最多添加5张图片");
                    } else {
                        activity.addCommentPhoto(position, adapter.getCount());
                    }
                }
            });
            // Made once per holder and reused for every comment the row shows; getView passes it
            // the current comment.
            adapter = new CommentPhotoAdapter(activity);
            commentPhotos.setAdapter(adapter);
        }
    }

    /**
     * Keeps the given list by reference and redraws every row.
     */
    public void setData(List<MKOrderComment> list){
        this.list = list;
        notifyDataSetChanged();
    }
}
