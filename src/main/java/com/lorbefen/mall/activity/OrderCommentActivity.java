/*
 * Lets the user write one comment per item of the order passed as the "order" extra, attach camera
 * photos, and submit all comments in a single request. preComment builds one MKOrderComment per
 * order item for CommentAdapter; addCommentPhoto picks a free photo slot, stores a
 * CommentPhotoHelper and opens the camera, and onActivityResult saves the shot, after which
 * SaveHandler caches a thumbnail and redraws the list. On send, each stored photo path is uploaded
 * by its own UpLoadPhotoTask; after each task ends, checkTasks counts finished and cancelled tasks
 * and submits through MKOrderCenter.addOrderComment once every task not cancelled has finished.
 * The tasks list, the isPostImg flag and the progress dialog are shared state that cancelAllTask
 * resets.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ListView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.comment.MKOrderComment;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.uikit.component.UpLoadPhotoProgressDialog;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CommentAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.constant.OrderType;
import com.lorbefen.mall.task.UpLoadPhotoTask;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.CommentPhotoHelper;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UIUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class OrderCommentActivity extends BaseFragmentActivity {

    @ViewInject(R.id.listView)
    private ListView listView;
    private MKOrder order;
    private CommentAdapter adapter;
    private List<MKOrderComment> comments = new ArrayList<>();
    private UpLoadPhotoProgressDialog dialog;
    private List<UpLoadPhotoTask> tasks = new ArrayList<>();
    /**
     * While uploads run, another tap on send only reopens the progress dialog instead of starting
     * a second batch.
     */
    private boolean isPostImg = false;// 标记位：是否已经开始上传图片 用来进行点击 发表评论事件

    /**
     * {0} is the number of finished uploads and {1} the number not cancelled; 5 tasks with 2
     * finished and 1 cancelled show "2/4".
     */
    String format = "照片上传中... {0}/{1}";
    //照片帮助类
    private CommentPhotoHelper helper;

    //图片缓存
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Runtime.getRuntime().maxMemory() / 10) {
        // The cap is a tenth of the maximum heap in bytes, and sizeOf returns rowBytes × height,
        // so eviction counts bytes rather than entries; a 256 MB heap allows about 25.6 MB of
        // bitmaps.
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);
        InjectUtils.injectViews(this);
        // Callers must pass a serializable MKOrder as "order"; its type sets the adapter flag and
        // its items feed preComment.
        order = (MKOrder) getIntent().getSerializableExtra("order");
        // The second argument is true only for LOTTERY_WIN or LOTTERY_LOSE orders.
        adapter = new CommentAdapter(
                this,
                order.getOrder_type() == OrderType.LOTTERY_WIN.getTypeValue() ||
                        order.getOrder_type() == OrderType.LOTTERY_LOSE.getTypeValue()
        );
        View view = View.inflate(this, R.layout.order_comment_footer, null);
        view.findViewById(R.id.sendComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPostImg) {
                    showDialog();
                    return;
                }
                if (emptyCommentContent()) {
                    UIUtil.toast(OrderCommentActivity.this, "评论内容不能为空");
                    return;
                }

                // Clears earlier tasks and collected photo URLs first, so a repeated send does not
                // add the same URL twice.
                cancelAllTask();
                for (final MKOrderComment comment : comments) {
                    List<String> photoPath = comment.getPhotoPath();
                    for (String path : photoPath) {
                        UpLoadPhotoTask task = new UpLoadPhotoTask(OrderCommentActivity.this);
                        task.setListener(new UpLoadPhotoTask.onUploadListener() {
                            @Override
                            public void onPostExecute(JSONObject obj, UpLoadPhotoTask task) {
                                try {
                                    // Only a response with code 10000 adds a URL; either way
                                    // checkTasks recounts the tasks.
                                    if (obj.getInt("code") == 10000) {
                                        comment.addPhotoUrl(obj.optJSONObject("data").getString("url"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                checkTasks();
                            }

                            @Override
                            public void onCancelled(JSONObject obj, UpLoadPhotoTask task) {
                                checkTasks();
                            }
                        });
                        tasks.add(task);
                        task.execute(path);
                        // Set only when at least one upload has started.
                        isPostImg = true;
                    }
                }

                // With no photos there is nothing to wait for, so the comments are submitted at
                // once.
                if (tasks.size() > 0) {
                    showDialog();
                } else {
                    sendAddOrderComment();
                }
            }
        });
        listView.addFooterView(view);
        listView.setAdapter(adapter);
        preComment();
    }

    /**
     * 校验评论的内容是否为空
     */
    private boolean emptyCommentContent() {
        // Stops at the first comment without text after scrolling the list to it; an empty list
        // counts as not empty.
        for (int i = 0; i < comments.size(); i++) {
            MKOrderComment comment = comments.get(i);
            if (TextUtils.isEmpty(comment.getContent())) {
                listView.setSelection(i);
                return true;
            }
        }
        return false;
    }

    /**
     * 提交评论
     */
    void sendAddOrderComment() {
        showLoading(false);
        // Success shows a toast and closes the screen, failure shows the server message, and an
        // error only hides the loading view so the user can send again.
        MKOrderCenter.addOrderComment(comments, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject o) {
                hideLoading();
                UIUtil.toast(OrderCommentActivity.this, "评价成功");
                finish();
            }

            @Override
            public void onFail(MKBaseObject o) {
                hideLoading();
                UIUtil.toast(OrderCommentActivity.this, o.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
            }
        });
    }

    private void cancelAllTask() {
        for (UpLoadPhotoTask task : tasks) {
            if (!task.isCancelled() && !task.isFinish()) {
                // The listener is detached before cancelling so the cancelled task cannot run
                // checkTasks against the next batch.
                task.setListener(null);
                task.cancel(true);
            }
        }
        tasks.clear();
        isPostImg = false;
        for (MKOrderComment comment : comments) {
            comment.getPhotoUrl().clear();
        }
    }

    /**
     * 查看图片上传是否完成
     */
    private void checkTasks() {
        // With 3 tasks, 1 cancelled and 2 finished, success equals size - cancel (2 == 2) and the
        // comments are submitted.
        int size = tasks.size();
        int success = 0;
        int cancel = 0;
        for (UpLoadPhotoTask task : tasks) {
            if (task.isFinish()) {//上传成功
                success++;
            }
            if (task.isCancelled()) {//上传失败
                cancel++;
            }
        }
        dialog.setText(MessageFormat.format(format, success, size - cancel));
        // Clearing isPostImg before submitting makes sure a later callback cannot submit again.
        if (isPostImg && success == size - cancel) {
            isPostImg = false;
            dismissDialog();
            sendAddOrderComment();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 显示dialog
     */
    private void showDialog() {
        // One dialog is reused; it appears only when tasks exist, and checkTasks fills in its text
        // right away.
        if (dialog == null || !dialog.isShowing()) {
            if (dialog == null) {
                dialog = new UpLoadPhotoProgressDialog(this);
            }
            if (tasks.size() > 0) {
                dialog.show();
                checkTasks();
            }
        }
    }

    /**
     * 进行评论前的准备
     */
    private void preComment() {
        MKOrder.OrderItem[] orderItems = order.getOrder_item_list();
        // Each order item gets a comment carrying the order uid, item uid, sku uid and the display
        // fields the adapter shows.
        for (MKOrder.OrderItem orderItem : orderItems) {
            MKOrderComment comment = new MKOrderComment();
            comment.setOrder_uid(order.getOrder_uid());
            comment.setItem_uid(orderItem.getItem_uid());
            comment.setGoodsImg(orderItem.getIcon_url());
            comment.setGoodName(orderItem.getItem_name());
            comment.setGoodsPrice(orderItem.getPrice());
            comment.setSku_uid(orderItem.getSku_uid());
            comments.add(comment);
        }
        adapter.setData(comments);
    }

    /**
     * 添加照片
     *
     * @param itemPosition  商品的索引位置
     * @param photoPosition 图片的索引位置
     */
    public void addCommentPhoto(int itemPosition, int photoPosition) {
        MKOrderComment comment = comments.get(itemPosition);
        List<String> paths = comment.getPhotoPath();
        // If the tapped slot already holds a photo, the lowest free slot from 0 to 4 is used
        // instead; with slots 0 and 1 taken, tapping 0 gives slot 2, and with all five taken the
        // tapped slot is kept.
        if (paths.contains(CommentPhotoHelper.getCommentPhotoPath(comment, photoPosition))) {
            for (int i = 0; i < 5; i++) {
                if (!paths.contains(CommentPhotoHelper.getCommentPhotoPath(comment, i))) {
                    photoPosition = i;
                    break;
                }
            }
        }
        // Kept in a field because onActivityResult needs the same helper after the camera returns.
        helper = new CommentPhotoHelper(comment, photoPosition);
        captureImage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the helper lets it survive the activity being recreated while the camera is in
        // front.
        if (helper != null) {
            outState.putSerializable("helper", helper);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        helper = (CommentPhotoHelper) savedInstanceState.getSerializable("helper");
    }

    /**
     * capture a new image
     */
    void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri = Uri.fromFile(helper.getCommentPhotoFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Request code 100 is the one onActivityResult checks for.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Runs only after a successful capture; SaveHandler gets the same helper, so it caches
            // the photo under that helper's path.
            helper.saveBitmap(helper.compressPhoto(), new SaveHandler(this, helper));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches and cancels pending uploads so none of their callbacks touch the destroyed
        // activity.
        cancelAllTask();
    }

    public LruCache<String, Bitmap> getCache() {
        return cache;
    }

    static class SaveHandler extends Handler {

        private final OrderCommentActivity activity;
        private final CommentPhotoHelper helper;

        public SaveHandler(OrderCommentActivity activity, CommentPhotoHelper helper) {
            this.activity = activity;
            this.helper = helper;
        }

        @Override
        public void handleMessage(Message msg) {
            // Thumbnail width is the screen width minus 39dp, split four ways; a 1080px screen at
            // density 3 gives (1080 - 117) / 4 = 240px.
            int width = (AndroidUtil.getScreenWidth(activity) - AndroidUtil.dpToPx(39, activity)) / 4;
            String path = helper.getCommentPhotoPath();
            // The thumbnail is cached under its file path, and the list is then redrawn.
            activity.cache.put(path, CommentPhotoHelper.compressPhoto(path, width));
            activity.adapter.notifyDataSetChanged();
        }
    }

}
