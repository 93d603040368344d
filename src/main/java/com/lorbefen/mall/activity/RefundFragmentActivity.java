/*
 * Collects and submits a refund request for one order line. start and intent pack the order uid,
 * the SKU uid and the amounts as extras, and onCreate reads them back and wires up the dialogs and
 * buttons. Photos flow from capturePhoto through onActivityResult, which shrinks and rotates the
 * file in place, into addPhotoView, which keeps the thumbnail row and photoPaths in step;
 * photoPaths and the pending capturePath both survive recreation through the saved state. commit
 * validates the form, upload then sends photoPaths one request at a time while collecting URLs,
 * and applyRefund sends those URLs with the form. The loading indicator shown at commit also
 * guards against a second submission.
 */
package com.lorbefen.mall.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.refund.MKRefundReasonListResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.task.UpLoadPhotoTask;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.CommentPhotoHelper;
import com.lorbefen.mall.utils.RefundPhotoHelper;
import com.lorbefen.mall.utils.UIUtil;
import com.lorbefen.mall.utils.ViewUtils;

import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 申请退款 for one item of an order. The type says which refund it is: 10 not shipped yet, 20 refund
 * only (shipped; the buyer says whether the goods arrived), 30 return the goods and refund. The buyer
 * picks a reason (from the server's list for the type), enters the amount (at most what was paid for
 * the item), a description, and up to three photos taken with the camera. On commit the photos are
 * uploaded one after another, then the refund is applied for.
 */
public class RefundFragmentActivity extends BaseFragmentActivity {

    /**
     * These values go to the server both for the reason list and for the refund application;
     * onCreate falls back to TYPE_NOT_SHIPPED when the extra is absent.
     */
    public static final int TYPE_NOT_SHIPPED = 10;
    public static final int TYPE_REFUND_ONLY = 20;
    public static final int TYPE_RETURN_REFUND = 30;

    /**
     * Once photoPaths holds this many entries, the add button is hidden.
     */
    private static final int MAX_PHOTOS = 3;
    private static final int REQUEST_CAPTURE = 100;
    /**
     * The pixel width a captured photo is scaled to before it overwrites the camera's file.
     */
    private static final int UPLOAD_WIDTH = 640;

    private static final String KEY_ORDER_UID = "order_uid";
    private static final String KEY_SKU_UID = "sku_uid";
    /**
     * Package-private so that RefundServiceChooseActivity can add the type to the intent it
     * forwards.
     */
    static final String KEY_TYPE = "type";
    private static final String KEY_PAYMENT_AMOUNT = "payment_amount";
    private static final String KEY_DISCOUNT_AMOUNT = "discount_amount";
    private static final String KEY_POINT_AMOUNT = "point_amount";
    /**
     * These saved-state keys restore the photo list and the pending camera file after the screen
     * is recreated.
     */
    private static final String STATE_PHOTOS = "photos";
    private static final String STATE_CAPTURE = "capture";

    /**
     * A choice's index in this array is the value stored in itemState and sent with the refund.
     */
    private static final String[] ITEM_STATES = {"未收到货", "已收到货"};

    private String orderUid;
    private String skuUid;
    private int type;
    /**
     * The most that can be refunded, kept in hundredths of the displayed price, the same unit
     * commit converts the typed amount to.
     */
    private long paymentAmount;

    private TextView tvItemState;
    private TextView tvReason;
    private EditText edAmount;
    private EditText edDesc;
    private LinearLayout photos;
    private View addPhoto;

    /** 0 not received, 1 received; -1 not chosen. Asked for the refund-only type only. */
    private int itemState = -1;
    private String[] reasons;
    private final ArrayList<String> photoPaths = new ArrayList<>();
    /** The file the camera is writing to, until its result arrives. */
    private String capturePath;
    private UpLoadPhotoTask uploading;

    /**
     * The type is added after the shared extras, so the refund form gets the same extras whether
     * it is opened from here or through RefundServiceChooseActivity.
     */
    public static void start(Context context, String orderUid, String skuUid, int type, long paymentAmount, long discountAmount, long pointAmount) {
        context.startActivity(intent(context, RefundFragmentActivity.class, orderUid, skuUid, paymentAmount, discountAmount, pointAmount)
                .putExtra(KEY_TYPE, type));
    }

    /** An intent to the screen with the order line and its amounts (RefundServiceChooseActivity hands it on). */
    static Intent intent(Context context, Class<?> screen, String orderUid, String skuUid, long paymentAmount, long discountAmount, long pointAmount) {
        // The discount and point amounts only feed the hint text; paymentAmount also sets the
        // upper bound that commit enforces.
        return new Intent(context, screen).putExtra(KEY_ORDER_UID, orderUid).putExtra(KEY_SKU_UID, skuUid)
                .putExtra(KEY_PAYMENT_AMOUNT, paymentAmount).putExtra(KEY_DISCOUNT_AMOUNT, discountAmount)
                .putExtra(KEY_POINT_AMOUNT, pointAmount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_fragments);
        Intent intent = getIntent();
        orderUid = intent.getStringExtra(KEY_ORDER_UID);
        skuUid = intent.getStringExtra(KEY_SKU_UID);
        type = intent.getIntExtra(KEY_TYPE, TYPE_NOT_SHIPPED);
        paymentAmount = intent.getLongExtra(KEY_PAYMENT_AMOUNT, 0);
        long discountAmount = intent.getLongExtra(KEY_DISCOUNT_AMOUNT, 0);
        long pointAmount = intent.getLongExtra(KEY_POINT_AMOUNT, 0);

        tvItemState = (TextView) findViewById(R.id.tv_item_state);
        tvReason = (TextView) findViewById(R.id.tv_reason);
        edAmount = (EditText) findViewById(R.id.ed_amount);
        edDesc = (EditText) findViewById(R.id.ed_desc);
        photos = (LinearLayout) findViewById(R.id.photos);
        addPhoto = findViewById(R.id.addPhoto);

        View itemStateLayout = findViewById(R.id.layout_item_state);
        // The received-or-not row shows only for refund-only requests, the one type for which
        // commit requires a choice.
        ViewUtils.setVisibility(itemStateLayout, type == TYPE_REFUND_ONLY);
        itemStateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseItemState();
            }
        });
        findViewById(R.id.layout_reason).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseReason();
            }
        });

        StringBuilder max = new StringBuilder("最多可退￥").append(NumberUtil.getFormatPrice(paymentAmount));
        // Added when either a discount or points applied; both figures then show, even if one of
        // them is zero.
        if (discountAmount > 0 || pointAmount > 0) {
            max.append("（商品优惠￥").append(NumberUtil.getFormatPrice(discountAmount))
                    .append("，积分抵扣￥").append(NumberUtil.getFormatPrice(pointAmount)).append("）");
        }
        ((TextView) findViewById(R.id.tv_max_amount)).setText(max);
        // The amount field starts at the full payable amount, so a full refund needs no typing.
        edAmount.setText(NumberUtil.getFormatPrice(paymentAmount));

        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturePhoto();
            }
        });
        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        // In a new instance photoPaths is empty, and addPhotoView refills it from the saved list,
        // so each photo is counted once. capturePath is restored because the camera may return its
        // result to a recreated screen.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString(STATE_CAPTURE);
            ArrayList<String> saved = savedInstanceState.getStringArrayList(STATE_PHOTOS);
            if (saved != null) {
                for (String path : saved) {
                    addPhotoView(path);
                }
            }
        }
    }

    private void chooseItemState() {
        new AlertDialog.Builder(this).setItems(ITEM_STATES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                itemState = which;
                tvItemState.setText(ITEM_STATES[which]);
            }
        }).show();
    }

    private void chooseReason() {
        // The reason list is fetched once per screen and then reused; if a response has no list,
        // reasons stays null and the next tap fetches again.
        if (reasons != null) {
            showReasons();
            return;
        }
        showLoading(false);
        MKOrderCenter.getRefundReasonList(type, new BusinessListener(this) {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                hideLoading();
                MKRefundReasonListResponse response = (MKRefundReasonListResponse) mkBaseObject;
                if (response.getData() != null && response.getData().getReason_list() != null) {
                    reasons = response.getData().getReason_list();
                    showReasons();
                }
            }
        });
    }

    private void showReasons() {
        new AlertDialog.Builder(this).setItems(reasons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvReason.setText(reasons[which]);
            }
        }).show();
    }

    private void capturePhoto() {
        // getExternalFilesDir returns null when external storage is unavailable, so the photo
        // falls back to internal files.
        File dir = getExternalFilesDir("refund");
        if (dir == null) {
            dir = new File(getFilesDir(), "refund");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The timestamp gives each capture its own file, so earlier photos are not overwritten.
        File file = new File(dir, "refund_" + System.currentTimeMillis() + ".jpg");
        // Kept in a field because the camera writes to this file and returns no path;
        // onActivityResult reads it back.
        capturePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or a result with no pending path, adds nothing.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && capturePath != null) {
            // The camera's full-size photo is replaced by an upright copy at the upload width.
            Bitmap bitmap = RefundPhotoHelper.rotateBitmap(RefundPhotoHelper.readBitmapDegree(capturePath),
                    RefundPhotoHelper.compressPhoto(capturePath, UPLOAD_WIDTH));
            // The scaled and rotated bitmap is written over the original file, so both the
            // thumbnail and the upload use the smaller copy.
            if (bitmap != null && CommentPhotoHelper.write(bitmap, new File(capturePath))) {
                addPhotoView(capturePath);
            } else {
                UIUtil.toast(this, "照片保存失败");
            }
            // Cleared so that a later result cannot reuse this file.
            capturePath = null;
        }
    }

    /**
     * Adds a thumbnail before the add button; tapping it removes the photo.
     */
    private void addPhotoView(final String path) {
        final View view = View.inflate(this, R.layout.item_add_refund_photo, null);
        // Thumbnails are decoded at 70dp wide rather than at full size.
        int width = AndroidUtil.dpToPx(70, this);
        ((ImageView) view.findViewById(R.id.photo_image)).setImageBitmap(RefundPhotoHelper.compressPhoto(path, width));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photos.removeView(view);
                // Removes the first entry equal to path; the file on disk stays.
                photoPaths.remove(path);
                ViewUtils.setVisibility(addPhoto, photoPaths.size() < MAX_PHOTOS);
            }
        });
        // Inserted at the add button's current index, so thumbnails appear in capture order and
        // the add button stays last.
        photos.addView(view, photos.indexOfChild(addPhoto));
        photoPaths.add(path);
        // For example, after the third photo the size is 3, which is not below MAX_PHOTOS, so the
        // add button hides; removing a photo brings it back.
        ViewUtils.setVisibility(addPhoto, photoPaths.size() < MAX_PHOTOS);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAPTURE, capturePath);
        outState.putStringArrayList(STATE_PHOTOS, photoPaths);
    }

    private void commit() {
        // The indicator stays shown from commit until the upload chain ends, so a second tap
        // during the uploads or the request is ignored.
        if (isLoading()) {
            return;
        }
        if (type == TYPE_REFUND_ONLY && itemState < 0) {
            UIUtil.toast(this, "请选择货物状态");
            return;
        }
        final String reason = tvReason.getText().toString();
        if (TextUtils.isEmpty(reason)) {
            UIUtil.toast(this, "请选择退款原因");
            return;
        }
        final long amount;
        try {
            // The text is parsed exactly and shifted two places. "12.5" gives 1250, while "12.345"
            // gives 1234.5, which longValueExact rejects; empty text fails to parse. Both failures
            // land in the catch.
            amount = new BigDecimal(edAmount.getText().toString().trim()).movePointRight(2).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            UIUtil.toast(this, "请输入正确的退款金额");
            return;
        }
        // Zero and anything above the paid amount are rejected; with a paymentAmount of 1250, 1250
        // passes and 1251 does not.
        if (amount <= 0 || amount > paymentAmount) {
            UIUtil.toast(this, "退款金额最多￥" + NumberUtil.getFormatPrice(paymentAmount));
            return;
        }
        showLoading(false);
        // Starts the upload chain at the first photo with an empty URL list; with no photos it
        // goes straight to applyRefund.
        upload(0, new ArrayList<String>(), reason, amount);
    }

    /**
     * Uploads the photo at index, then the next; after the last one applies for the refund with
     * the URLs.
     */
    private void upload(final int index, final ArrayList<String> urls, final String reason, final long amount) {
        if (index >= photoPaths.size()) {
            applyRefund(urls, reason, amount);
            return;
        }
        // Kept in a field so that onDestroy can detach and cancel the request in flight.
        uploading = new UpLoadPhotoTask(this);
        uploading.setListener(new UpLoadPhotoTask.onUploadListener() {
            @Override
            public void onPostExecute(JSONObject result, UpLoadPhotoTask task) {
                // Success needs code 10000 and a data object; URLs are appended in photo order
                // because each upload starts only after the previous one returns.
                if (result.optInt("code") == 10000 && result.optJSONObject("data") != null) {
                    urls.add(result.optJSONObject("data").optString("url"));
                    upload(index + 1, urls, reason, amount);
                } else {
                    // Any failure stops the chain and drops the URLs gathered so far, so the next
                    // commit uploads every photo again.
                    hideLoading();
                    UIUtil.toast(RefundFragmentActivity.this, "照片上传失败");
                }
            }

            @Override
            public void onCancelled(JSONObject result, UpLoadPhotoTask task) {
                hideLoading();
                UIUtil.toast(RefundFragmentActivity.this, "照片上传失败");
            }
        });
        uploading.execute(photoPaths.get(index));
    }

    private void applyRefund(ArrayList<String> urls, String reason, long amount) {
        // The item state is sent only for refund-only requests and is null for the other types.
        Integer state = type == TYPE_REFUND_ONLY ? Integer.valueOf(itemState) : null;
        // The description is optional; it is trimmed and sent even when empty.
        MKOrderCenter.applyRefund(orderUid, skuUid, type, state, reason, amount, edDesc.getText().toString().trim(), urls, new BusinessListener(this) {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                hideLoading();
                UIUtil.toast(RefundFragmentActivity.this, "退款申请已提交");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (uploading != null) {
            // The listener is cleared before cancelling, so neither callback runs against a
            // destroyed screen.
            uploading.setListener(null);
            uploading.cancel(true);
        }
        super.onDestroy();
    }
}
