/*
 * Collects a real name, an ID card number and optional front and back ID card photos, then submits
 * them through MKUserCenter. fetchAuthInfo must succeed first: it sets mAuthState, which decides
 * whether postVerify adds or updates the record, and upLoad refuses to submit while that state is
 * still unknown. Each card tap records which card is targeted in mTrigger and opens a camera or
 * picker. The chosen image is compressed on a worker thread and sent back through
 * CompressBitmapHandler, which stores the compressed File as the card view's tag. On submit,
 * upLoad reads those tags, which hold either a File or an already-hosted URL String. It uploads
 * the Files concurrently, gathers the URLs in the shared mUploadResponse, and posts the
 * verification once every URL is known.
 */
package com.lorbefen.mall.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.authInfo.MKAuthInfo;
import com.brilelia.lib.business.user.authInfo.MKAuthInfoResponse;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.component.ProcessDialog;
import com.brilelia.uikit.component.UpLoadPhotoProgressDialog;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.application.AppContext;
import com.lorbefen.mall.application.BaseApplication;
import com.lorbefen.mall.task.UpLoadPhotoTask;
import com.lorbefen.mall.utils.BitmapUtil;
import com.lorbefen.mall.utils.IdCardCheckUtil;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.RefundPhotoHelper;
import com.lorbefen.mall.utils.UIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyFragment extends BaseFragment {

    /**
     * Fragment tag for the photo choice dialog. showPhotoChoiceDialog looks it up so the dialog is
     * never added twice.
     */
    private static final String TAG_FRAGMENT_PHOTO_CHOICE = "TAG_FRAGMENT_PHOTO_CHOICE";

    /**
     * Marks files this fragment creates as camera output. SaveBitmapRunnable deletes a source file
     * whose path contains this prefix once it has been compressed, and keeps any other source
     * file.
     */
    private static final String PATH_PREFIX = "_mk_verify_" ;
    /**
     * Prefix for compressed output names. A source whose path already contains it is handed back
     * unchanged instead of being compressed again.
     */
    private static final String TAG_COMPRESSED = "_mk_compressed_" ;
    /**
     * Camera output names inside getPicDir. For example, the front photo is saved as
     * "_mk_verify_card_fore" and its compressed copy becomes
     * "_mk_compressed__mk_verify_card_fore".
     */
    private static final String PHOTO_ID_CARD_FORE_NAME = PATH_PREFIX + "card_fore";
    private static final String PHOTO_ID_CARD_BACK_NAME = PATH_PREFIX + "card_back";
    /**
     * 100 and 200 start the camera, 300 and 400 start the image picker. getPath maps both front
     * codes to the front file name and every other code to the back name.
     */
    private static final int REQUEST_CODE_PHOTO_FORE = 100;
    private static final int REQUEST_CODE_PHOTO_BACK = 200;
    private static final int REQUEST_CODE_PICASSO_FORE = 300;
    private static final int REQUEST_CODE_PICASSO_BACK = 400;

    /**
     * UNKNOW holds until fetchAuthInfo succeeds, and upLoad returns early in that state. UNATHED
     * makes postVerify call addUserAuthInfo; any other state calls updateUserAuthInfo.
     */
    private static final int AUTH_STATE_UNKNOW = 0;
    private static final int AUTH_STATE_AUTHED = 1;
    private static final int AUTH_STATE_UNATHED = 2;

    private static final int LAYOUT = R.layout.fragment_verify;

    /**
     * View tag key under which each card ImageView keeps its current photo. The value is a
     * compressed local File, set by the File setters, or a remote URL String, set by the String
     * setters. It is null until either runs.
     */
    private static final int VIEW_TAG_INDEX_PHOTO = R.id.tag_photo_id_card ;

    /**
     * Card targeted by the last tap. The photo choice listener turns it into a request code only
     * when an option is clicked, so one listener serves both cards.
     */
    private static final int TRIGGER_ID_CARD_FORE = 1 ;
    private static final int TRIGGER_ID_CARD_BACK = 2 ;

    private static final String TAG_FRAGMENT_FETCHING = "TAG_FRAGMENT_FETCHING";
    /**
     * State of one submission attempt. The two URLs fill in as uploads finish or as already-hosted
     * URLs are passed in. posted is set when the server accepts the record, and invalidate is set
     * on any upload, parse, cancel or server failure.
     */
    private static class UploadResponse {
        private String foreUrl;
        private String backUrl;
        private boolean posted = false ;
        private boolean invalidate = false;

        /**
         * Counts the URLs known so far, from 0 to 2. Callers compare it with the number of photos
         * in the attempt; for example, with one front File, picNum is 1, so the post happens as
         * soon as the front URL is set.
         */
        public int getFinishedCount() {
            int count = 0 ;
            if(foreUrl!=null) {
                count++;
            }
            if(backUrl!=null) {
                count++;
            }
            return count;
        }

        public String getForeUrl() {
            return foreUrl;
        }

        public void setForeUrl(String foreUrl) {
            this.foreUrl = foreUrl;
        }

        public String getBackUrl() {
            return backUrl;
        }

        public void setBackUrl(String backUrl) {
            this.backUrl = backUrl;
        }

        public boolean isInvalidate() {
            return invalidate;
        }

        public void setInvalidate(boolean invalidate) {
            this.invalidate = invalidate;
        }

        public boolean isPosted() {
            return posted;
        }

        public void setPosted(boolean posted) {
            this.posted = posted;
        }

        /**
         * True only while the attempt has neither been posted nor failed. upLoadPicFirst ignores
         * new requests during that window, and either outcome opens it again.
         */
        public boolean isProcessing() {
            return !invalidate && !posted ;
        }

    }

    private int mTrigger = TRIGGER_ID_CARD_FORE ;

    /**
     * Progress dialog for uploads and the verification post. Cancelling it cancels every pending
     * upload task.
     */
    private UpLoadPhotoProgressDialog mPhotoUploadDialog;
    /**
     * Shown while fetchAuthInfo runs. Its FetchingDialog subclass finishes the activity when
     * cancelled.
     */
    private ProcessDialog mFetchingDialog ;

    private VerifyListener mVerifyListener;

    @ViewInject(R.id.photo_layout)
    ViewGroup mPhotoLayout;
    @ViewInject(R.id.name)
    TextView mNameView;
    @ViewInject(R.id.id_card_number)
    TextView mIdCardNumberView;
    @ViewInject(R.id.card_fore)
    ImageView mIdCardForeView;
    @ViewInject(R.id.card_back)
    ImageView mIdCardBackView;

    @ViewInject(R.id.card_fore_background)
    TextView mCardForeBackground ;
    @ViewInject(R.id.card_fore_text)
    TextView mCardFroeText ;

    @ViewInject(R.id.card_back_background)
    TextView mCardBackBackground ;
    @ViewInject(R.id.card_back_text)
    TextView mCardBackText ;

    /**
     * Output file URI handed to the camera. onActivityResult reads the photo path back from it,
     * and it is kept in the instance state so it survives the fragment being recreated before the
     * result arrives.
     */
    private Uri mSaveUri;

    /**
     * Identity tokens passed through compression. The handler compares them by reference (==) to
     * decide which card view receives the compressed file.
     */
    private final Object TAG_FORE_CARD = new Object();
    private final Object TAG_BACK_CARD = new Object();

    private MKAuthInfo mAuthInfo;
    private int mAuthState = AUTH_STATE_UNKNOW;
    private SelectPhotoDialog mPhotoChoiceDialog;
    private SelectPhotoDialog.Listener mPhotoChoiceDialogListener ;
    /**
     * Source images as captured or picked, before compression. The views receive the compressed
     * copies, not these.
     */
    private File mBackCardPic;
    private File mForeCardPic;

    /**
     * Upload tasks of the current attempt, kept so cancelAllTask can cancel them. The list is
     * cleared once every upload finishes or on cancel.
     */
    private List<UpLoadPhotoTask> upLoadPhotoTasks = new ArrayList<UpLoadPhotoTask>();
    /**
     * The latest submission attempt. Each upload callback instead holds its own reference to the
     * attempt it belongs to.
     */
    UploadResponse mUploadResponse ;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output URI so a photo taken before recreation can still be located.
        if(savedInstanceState!=null) {
            mSaveUri = savedInstanceState.getParcelable("mSaveUri");
        }

        // The dialog and its listener are built once and reused for both cards. The listener reads
        // mTrigger at click time, so it needs no per-card instance.
        mPhotoChoiceDialog = new SelectPhotoDialog();
        mPhotoChoiceDialogListener = new SelectPhotoDialog.Listener() {
            @Override
            public void onGoToPicassoClicked(View v) {
                int requestCode ;
                // Any trigger other than the front card falls to the back card's code.
                switch (mTrigger) {
                    case TRIGGER_ID_CARD_FORE:
                        requestCode = REQUEST_CODE_PICASSO_FORE ;
                        break;
                    case TRIGGER_ID_CARD_BACK:
                    default:
                        requestCode = REQUEST_CODE_PICASSO_BACK ;
                        break;
                }
                goPicasso(requestCode);
            }

            @Override
            public void onGoToPhotoClicked(View v) {
                int requestCode ;
                switch (mTrigger) {
                    case TRIGGER_ID_CARD_FORE:
                        requestCode = REQUEST_CODE_PHOTO_FORE ;
                        break;
                    case TRIGGER_ID_CARD_BACK:
                    default:
                        requestCode = REQUEST_CODE_PHOTO_BACK ;
                        break;
                }
                goPhoto(requestCode);
            }

            // Dismissing the dialog changes nothing. mTrigger keeps the last tapped card.
            @Override
            public void onCancel() {

            }
        };
        mPhotoChoiceDialog.setListener(mPhotoChoiceDialogListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mSaveUri", mSaveUri);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LAYOUT, container, false);
        // Injection must run before initView, because initView attaches listeners to the injected
        // views.
        InjectUtils.injectViews(this, view);
        initView(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. A cancelled camera or picker leaves the card views
        // and their tags unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PHOTO_FORE:
                    // The camera wrote the photo to the file behind mSaveUri, so that path is the
                    // source. Compression then runs off the main thread.
                    mForeCardPic = new File(mSaveUri.getPath());
                    compressPic(mForeCardPic, TAG_FORE_CARD);
                    break;
                case REQUEST_CODE_PHOTO_BACK:
                    mBackCardPic = new File(mSaveUri.getPath());
                    compressPic(mBackCardPic, TAG_BACK_CARD);
                    break;
                case REQUEST_CODE_PICASSO_FORE:
                case REQUEST_CODE_PICASSO_BACK:
                    // Resolves the picked URI to file paths through the MediaStore DATA column.
                    // The loop reads at most two rows: the first is treated as the front and the
                    // second as the back, after which it stops.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    int count = 0 ;
                    String filePathForCard = null ;
                    String filePathBackCard = null ;
                    // count is 1 on the first row and 2 on the second. No third row is read.
                    while(cursor.moveToNext()) {
                        count ++ ;
                        if(count==1) {
                            filePathForCard = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        } else if(count==2){
                            filePathBackCard = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                            break;
                        }
                    }
                    // Two rows fill both cards regardless of which card was tapped.
                    if(filePathBackCard!=null) {
                        // 有两张图片，一张身份证正面，一张背面
                        mForeCardPic = new File(filePathForCard);
                        mBackCardPic = new File(filePathBackCard) ;
                        compressPic(mForeCardPic,TAG_FORE_CARD);
                        compressPic(mBackCardPic,TAG_BACK_CARD);
                    } else if(filePathForCard!=null) {
                        // 只有一张图片，可能是身份证正面，也可能是背面
                        switch (requestCode) {
                            case REQUEST_CODE_PICASSO_FORE:
                                mForeCardPic = new File(filePathForCard);
                                compressPic(mForeCardPic,TAG_FORE_CARD);
                                break;
                            case REQUEST_CODE_PICASSO_BACK:
                                mBackCardPic = new File(filePathForCard) ;
                                compressPic(mBackCardPic,TAG_BACK_CARD);
                                break;
                            default:break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 隐藏弹窗
        mPhotoUploadDialog.dismiss();
        mFetchingDialog.dismiss();
    }

    private void initView(View view) {

        mPhotoUploadDialog = new UpLoadPhotoProgressDialog(getActivity());
        // Only an explicit cancel, such as the back key, closes the dialog mid-upload. That cancel
        // aborts the tasks and invalidates the attempt.
        mPhotoUploadDialog.setCanceledOnTouchOutside(false);
        mPhotoUploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelAllTask();
            }
        });

        mFetchingDialog = new FetchingDialog();
        // A stray touch can't cancel the fetch, which would otherwise finish the activity through
        // FetchingDialog.onCancel.
        mFetchingDialog.setCanceledOnTouchOutside(false);

        mIdCardForeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is recorded before the dialog opens, so the choice that follows maps to
                // this card's request codes.
                mTrigger = TRIGGER_ID_CARD_FORE ;
                showPhotoChoiceDialog();
            }
        });

        mIdCardBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrigger = TRIGGER_ID_CARD_BACK ;
                showPhotoChoiceDialog();
            }
        });

        // display and upLoad check the same flag, so when the section is hidden, photos are
        // neither shown nor submitted.
        mPhotoLayout.setVisibility(AppContext.constant().isVerifyPhoto() ? View.VISIBLE : View.GONE);
    }



    public VerifyListener getmVerifyListener() {
        return mVerifyListener;
    }

    public void setmVerifyListener(VerifyListener mVerifyListener) {
        this.mVerifyListener = mVerifyListener;
    }

    /**
     * Posts the name and number with null image URLs and shows the dialog with empty text.
     * mUploadResponse is not replaced, so postVerify's callbacks mark whichever earlier attempt is
     * stored, if any.
     */
    public void skipUploadPicAndVerify(final String realName,final String cardNo) {
        String text = "";

        showDialog(text);
        postVerify(realName, cardNo, null, null);
    }

    /**
     * Each photo argument is either a URL String, counted as done at once, or a File to upload.
     * The front is treated as a File whenever it is not a String, and the back as a String
     * whenever it is not a File.
     */
    public void upLoadPicFirst(final String realName,final String cardNo,Object forPic,Object backPic) {

        if(mUploadResponse!=null && mUploadResponse.isProcessing()) {
            // 处于处理中的状态，忽略这次请求
            return ;
        }

        // picNum counts the non-null photos. For example, a front File plus a back URL gives 2.
        int counter = 0 ;
        if(forPic!=null) counter++;
        if(backPic!=null) counter++;
        final int picNum = counter ;

        String text = "照片上传中... " + 0 + "/" + picNum;
        showDialog(text);

        // The new attempt is stored in the field and captured as a final local. Callbacks of an
        // earlier, cancelled attempt therefore update their own object, not this one.
        final UploadResponse response = mUploadResponse = new UploadResponse() ;
        if(forPic!=null) {
            if(forPic instanceof String) {
                response.setForeUrl((String)forPic);
                text = "照片上传中... " + response.getFinishedCount() + "/" + picNum;
                showDialog(text);
            } else {
                UpLoadPhotoTask task = new UpLoadPhotoTask(getActivity());
                task.setListener(new UpLoadPhotoTask.onUploadListener() {
                    @Override
                    public void onPostExecute(JSONObject json, UpLoadPhotoTask task) {
                        try {
                            // A code of 10000 counts as success, and the URL is read from
                            // data.url. Any other code, or a JSON error, cancels all tasks, hides
                            // the dialog and invalidates the attempt.
                            if (json.getInt("code") == 10000) {
                                response.setForeUrl(json.optJSONObject("data").getString("url"));
                                String text = "照片上传中... " + response.getFinishedCount() + "/"
                                        + picNum;
                                showDialog(text);

                                // Whichever upload finishes last triggers the post; for two Files,
                                // the first completion sees count 1 and waits, and the second sees
                                // 2 and posts. The invalidate check stops a post after the other
                                // upload has failed.
                                if(response.getFinishedCount()==picNum && !response.isInvalidate()) {
                                    // 文件都上传完毕了。
                                    upLoadPhotoTasks.clear();
                                    postVerify(realName,cardNo,response.foreUrl,response.backUrl);
                                }

                                Log.i("UpLoadPhotoTask","上传图片成功:path===="+task.getPath()+"===url==="+
                                        json.optJSONObject("data").getString("url"));
                            } else {
                                onPostFail();
                                response.setInvalidate(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onPostFail();
                            response.setInvalidate(true);
                        }
                    }

                    @Override
                    public void onCancelled(JSONObject json,UpLoadPhotoTask task) {
                        response.setInvalidate(true);
                    }
                });
                upLoadPhotoTasks.add(task);
                // The thread pool executor lets the front and back uploads run at the same time,
                // instead of queuing on AsyncTask's default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,((File)forPic).getPath());
            }
        }
        if(backPic!=null) {
            if(backPic instanceof File) {
                UpLoadPhotoTask task = new UpLoadPhotoTask(getActivity());
                task.setListener(new UpLoadPhotoTask.onUploadListener() {
                    @Override
                    public void onPostExecute(JSONObject json, UpLoadPhotoTask task) {
                        try {
                            if (json.getInt("code") == 10000) {
                                response.setBackUrl(json.optJSONObject("data").getString("url"));
                                String text = "照片上传中... " + response.getFinishedCount() + "/"
                                        + picNum;
                                showDialog(text);

                                // Mirrors the front callback: the last URL to arrive posts, unless
                                // the attempt was already invalidated.
                                if(response.getFinishedCount()==picNum && !response.isInvalidate()) {
                                    // 文件都上传完毕了。
                                    upLoadPhotoTasks.clear();
                                    postVerify(realName,cardNo,response.foreUrl,response.backUrl);
                                }

                                Log.i("UpLoadPhotoTask","上传图片成功:path===="+task.getPath()+"===url==="+
                                        json.optJSONObject("data").getString("url"));
                            } else {
                                onPostFail();
                                response.setInvalidate(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onPostFail();
                            response.setInvalidate(true);
                        }
                    }

                    @Override
                    public void onCancelled(JSONObject json,UpLoadPhotoTask task) {
                        response.setInvalidate(true);
                    }
                });
                upLoadPhotoTasks.add(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,((File)backPic).getPath());
            } else {
                // An already-hosted back URL counts as finished immediately, and the progress text
                // is updated.
                response.setBackUrl((String)backPic);
                text = "照片上传中... " + response.getFinishedCount() + "/" + picNum;
                showDialog(text);
            }
        }

        // Only the URL Strings are counted at this point, so the count reaches picNum only when no
        // File needs uploading. For example, two URLs give 2 == 2 and post now, while a URL plus a
        // File gives 1 < 2 and leaves the post to the upload callback.
        if(response.getFinishedCount()==picNum) {
            // 照片都已是url了，无须再上传了。
            text = "照片上传中... " + response.getFinishedCount() + "/" + picNum;
            showDialog(text);
            postVerify(realName, cardNo, response.foreUrl, response.backUrl);
        }
    }

    /**
     * Loads the stored auth record while a blocking dialog is shown. A missing auth_info means
     * unauthenticated and notifies onUnAuth; otherwise the fields and images are filled and onAuth
     * is called. On failure or error only a toast appears, and mAuthState stays UNKNOW.
     */
    public void fetchAuthInfo() {

        mFetchingDialog.show(getActivity().getSupportFragmentManager(),TAG_FRAGMENT_FETCHING);

        MKUserCenter.getUserAuthInfo(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                mFetchingDialog.dismiss();
                MKAuthInfoResponse data = (MKAuthInfoResponse)baseObject;
                MKAuthInfoResponse.AuthInfoClass authData = data.getData();

                if(authData ==null || authData.getAuth_info()==null) {
                    // 未认证
                    mAuthState = AUTH_STATE_UNATHED ;
                } else {
                    mAuthInfo = authData.getAuth_info();
                    mAuthState = AUTH_STATE_AUTHED;
                }

                if(mAuthState==AUTH_STATE_UNATHED) {
                    if(mVerifyListener!=null) {
                        mVerifyListener.onUnAuth();
                    }
                } else {
                    display(mAuthInfo.getReal_name(),mAuthInfo.getIdcard_no(),
                            mAuthInfo.getIdcard_front_img(),mAuthInfo.getIdcard_reverse_img());
                    if(mVerifyListener!=null) {
                        mVerifyListener.onAuth();
                    }
                }

            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                mFetchingDialog.dismiss();
                UIUtil.toast(BaseApplication.getInstance(), baseObject.getMsg());
            }

            @Override
            public void onError() {
                mFetchingDialog.dismiss();
                UIUtil.toast(BaseApplication.getInstance(), "网络异常");
            }
        });
    }

    /**
     * Name and number are always set. Images load only when the photo flag is on and the URL is
     * non-empty. The URL setters also store the URL as the view tag, so a later submit reuses it
     * instead of uploading again.
     */
    public void display(String name,String idcardNO,String foreUrl,String backUrl) {
        mNameView.setText(name);
        mIdCardNumberView.setText(idcardNO);
        if(AppContext.constant().isVerifyPhoto()) {
            if(!TextUtils.isEmpty(foreUrl)) {
                setForeCardView(foreUrl);
            }
            if(!TextUtils.isEmpty(backUrl)) {
                setBackCardView(backUrl);
            }
        }
    }

    private void onPostFail() {
        // Aborts the remaining uploads and hides the progress dialog. Callers then invalidate the
        // attempt themselves.
        cancelAllTask();
        hideDialog();
    }

    private void cancelAllTask() {
        for(UpLoadPhotoTask task : upLoadPhotoTasks) {
            // cancel(true) may interrupt a running upload. The invalidate below then stops any
            // late completion from posting.
            task.cancel(true);
        }
        upLoadPhotoTasks.clear();
        if(mUploadResponse!=null) {
            mUploadResponse.setInvalidate(true);
        }
    }

    public void lockState() {
    }

    public void unLockState() {
    }

    /**
     * Entry point for submitting. It needs a finished fetchAuthInfo, trims the text fields, and
     * reads each card's tag, which is a File, a URL String or null.
     */
    public void upLoad() {

        if(mAuthState==AUTH_STATE_UNKNOW) {
            // 授权信息尚未拉取成功，不提交
            return ;
        }

        String name = mNameView.getText().toString().trim();
        String idCardNo = mIdCardNumberView.getText().toString().trim();
        Object forPic = (Object)mIdCardForeView.getTag(VIEW_TAG_INDEX_PHOTO);
        Object backPic = (Object)mIdCardBackView.getTag(VIEW_TAG_INDEX_PHOTO);

        if(!checkInput(name,idCardNo,forPic,backPic)) {
            return ;
        }

        // Photos are considered only when the flag is on. With the flag on but neither card set,
        // the record is still posted without images.
        if(AppContext.constant().isVerifyPhoto()) {
            if(forPic!=null || backPic!=null) {
                upLoadPicFirst(name, idCardNo, forPic, backPic);
            } else {
                skipUploadPicAndVerify(name,idCardNo);
            }
        } else {
            skipUploadPicAndVerify(name,idCardNo);
        }
    }

    /**
     * The name must be non-empty. The ID number then passes when IdCardCheckUtil returns an empty
     * message. Any message found is shown as a toast, and only true lets upLoad continue.
     */
    private boolean checkInput(String name,String idCardNo,Object forPic,Object backPic) {

        boolean pass = false ;
        String checkMsg = null ;

        if(TextUtils.isEmpty(name)) {
            checkMsg = "姓名不能为空";
        } else {
            checkMsg = IdCardCheckUtil.IDCardValidate(idCardNo) ;
            if(TextUtils.isEmpty(checkMsg)) {
                pass = true ;
            }
        }

        if(!TextUtils.isEmpty(checkMsg)) {
            Toast.makeText(getActivity(),checkMsg,Toast.LENGTH_SHORT).show();
        }

        return pass ;
    }

    /**
     * Builds the record, with null image URLs allowed. UNATHED uses add and any other state uses
     * update; through upLoad, UNKNOW never gets here. Success hides the dialog, marks the attempt
     * posted and notifies onUploadSuccess. Failure or error hides the dialog and invalidates the
     * attempt, and either outcome lets a new upload start.
     */
    private void postVerify(String realName,String idcardNo,String fore_url,String back_url) {

        MKAuthInfo info = new MKAuthInfo();
        info.setReal_name(realName);
        info.setIdcard_no(idcardNo);
        info.setIdcard_front_img(fore_url);
        info.setIdcard_reverse_img(back_url);

        if(mAuthState==AUTH_STATE_UNATHED) {
            MKUserCenter.addUserAuthInfo(info, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject result) {
                    MKAuthInfoResponse mkAuthInfoResponse = (MKAuthInfoResponse)result.getData() ;
                    hideDialog();
                    Toast.makeText(BaseApplication.getInstance(),"认证成功",Toast.LENGTH_SHORT).show();
                    lockState();

                    if(mUploadResponse!=null) {
                        mUploadResponse.setPosted(true);
                    }

                    if(mVerifyListener!=null) {
                        mVerifyListener.onUploadSuccess();
                    }
                }

                @Override
                public void onFail(MKBaseObject result) {
                    Toast.makeText(BaseApplication.getInstance(),result.getMsg(),Toast.LENGTH_SHORT).show();
                    hideDialog();
                    if(mUploadResponse!=null) {
                        mUploadResponse.setInvalidate(true);
                    }
                }

                @Override
                public void onError() {
                    hideDialog();
                    Toast.makeText(BaseApplication.getInstance(),"网络链接异常",Toast.LENGTH_SHORT).show();
                    if(mUploadResponse!=null) {
                        mUploadResponse.setInvalidate(true);
                    }
                }
            });
        } else {
            MKUserCenter.updateUserAuthInfo(info, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject result) {
                    MKAuthInfoResponse mkAuthInfoResponse = (MKAuthInfoResponse)result.getData() ;
                    hideDialog();
                    Toast.makeText(BaseApplication.getInstance(),"修改成功",Toast.LENGTH_SHORT).show();
                    lockState();

                    if(mUploadResponse!=null) {
                        mUploadResponse.setPosted(true);
                    }

                    if(mVerifyListener!=null) {
                        mVerifyListener.onUploadSuccess();
                    }
                }

                @Override
                public void onFail(MKBaseObject result) {
                    Toast.makeText(BaseApplication.getInstance(),result.getMsg(),Toast.LENGTH_SHORT).show();
                    hideDialog();
                    if(mUploadResponse!=null) {
                        mUploadResponse.setInvalidate(true);
                    }
                }

                @Override
                public void onError() {
                    hideDialog();
                    Toast.makeText(BaseApplication.getInstance(),"网络链接异常",Toast.LENGTH_SHORT).show();
                    if(mUploadResponse!=null) {
                        mUploadResponse.setInvalidate(true);
                    }
                }
            });
        }
    }

    /**
     * Starts a fresh thread per image. The result comes back through mCompressBitmapHandler, which
     * was built in a field initializer and is therefore bound to the Looper of the thread that
     * constructed the fragment.
     */
    private void compressPic(File file,Object tag) {
        new Thread(new SaveBitmapRunnable(file,mCompressBitmapHandler,tag)).start();
    }

    private void goPicasso(int requestCode) {
        // Asks for an image from external media storage. onActivityResult resolves the result to
        // file paths.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,requestCode);
    }

    private void goPhoto(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this URI. getPath has already deleted any old file
        // there, so a leftover image can't be mistaken for the new one.
        mSaveUri = Uri.fromFile(getPath(requestCode));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Front codes map to the front file name; all other codes, including unknown ones, map to the
     * back name.
     */
    private File getPath(int requsetCode) {
        String name = null ;
        switch (requsetCode) {
            case REQUEST_CODE_PHOTO_FORE:
            case REQUEST_CODE_PICASSO_FORE:
                name = PHOTO_ID_CARD_FORE_NAME ;
                break;
            case REQUEST_CODE_PHOTO_BACK:
            case REQUEST_CODE_PICASSO_BACK:
            default:
                name = PHOTO_ID_CARD_BACK_NAME ;
                break;
        }
        File path = new File(getPicDir(), name);
        if (path.exists()) {
            path.delete();
        }
        return path;
    }

    /**
     * App-specific external pictures directory. Camera output and compressed copies both live
     * here.
     */
    private static File getPicDir() {
        File file = BaseApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return file ;
    }

    /**
     * Reused for each progress step. Null text keeps the current message and only reshows the
     * dialog.
     */
    private void showDialog(String text) {
        if(mPhotoUploadDialog!=null) {
            if(text!=null) {
                mPhotoUploadDialog.setText(text);
            }
            mPhotoUploadDialog.show();
        }
    }

    private void hideDialog() {
        if(mPhotoUploadDialog!=null) {
            // Hides without dismissing, so the next showDialog shows the same instance again.
            mPhotoUploadDialog.hide();
        }
    }

    private void showPhotoChoiceDialog() {
        // Skips the show if a dialog with this tag is already attached, for example after a quick
        // double tap. The listener is set again before each show.
        if(getFragmentManager().findFragmentByTag(TAG_FRAGMENT_PHOTO_CHOICE)==null) {
            SelectPhotoDialog fragment = mPhotoChoiceDialog ;
            fragment.setListener(mPhotoChoiceDialogListener);
            fragment.show(getFragmentManager(),TAG_FRAGMENT_PHOTO_CHOICE);
        }
    }

    private void hidePhotoChoiceDialog() {
        mPhotoChoiceDialog.dismiss();
    }

    /**
     * Decodes the compressed file scaled to the view's current size. The File is stored as the
     * tag, so upLoad will upload it.
     */
    private void setForeCardView(File file) {
        mIdCardForeView.setImageBitmap(BitmapUtil.getBitmapFromFile(file, mIdCardForeView.getWidth(),
                mIdCardForeView.getHeight()));
        mIdCardForeView.setTag(VIEW_TAG_INDEX_PHOTO,file);

        hideDefaultForeCard();
    }

    private void setForeCardView(String url) {
        // Loads the remote image asynchronously. The URL String is stored as the tag, so upLoad
        // sends it without uploading.
        MKImage.getInstance().getImage(url, MKImage.ImageSize.SIZE_250,mIdCardForeView);
        mIdCardForeView.setTag(VIEW_TAG_INDEX_PHOTO,url);
        hideDefaultForeCard();
    }

    private void setBackCardView(File file) {
        mIdCardBackView.setImageBitmap(BitmapUtil.getBitmapFromFile(file, mIdCardBackView.getWidth(),
                mIdCardBackView.getHeight()));
        mIdCardBackView.setTag(VIEW_TAG_INDEX_PHOTO,file);

        hideDefaultBackCard();
    }

    private void setBackCardView(String url) {
        MKImage.getInstance().getImage(url, MKImage.ImageSize.SIZE_250,mIdCardBackView);
        mIdCardBackView.setTag(VIEW_TAG_INDEX_PHOTO,url);
        hideDefaultBackCard();
    }

    /**
     * Hides the placeholder background and text once a real image is set.
     */
    private void hideDefaultForeCard() {
        mCardForeBackground.setVisibility(View.GONE);
        mCardFroeText.setVisibility(View.GONE);
    }

    private void hideDefaultBackCard() {
        mCardBackBackground.setVisibility(View.GONE);
        mCardBackText.setVisibility(View.GONE);
    }

    private CompressBitmapHandler mCompressBitmapHandler = new CompressBitmapHandler() {
        @Override
        protected void onSuccess(File file,File newFile,Object arg) {
            // Compares by reference against the front token. Any other token updates the back
            // card.
            if(arg==TAG_FORE_CARD) {
                setForeCardView(newFile);
            } else {
                setBackCardView(newFile);
            }
        }
    };

    /**
     * A static nested class, so it keeps no implicit reference to the fragment and reports only
     * through the handler it was given.
     */
    private static class SaveBitmapRunnable implements Runnable{

        private File file ;
        private CompressBitmapHandler mHandler;
        private Object mArg;

        public SaveBitmapRunnable(File file) {
            this.file = file ;
        }

        public SaveBitmapRunnable(File file,CompressBitmapHandler handler,Object arg) {
            this.file = file ;
            this.mHandler = handler;
            this.mArg = arg;
        }

        /**
         * The accessors and the notify methods share one lock, so a handler swapped through
         * setmHandler is seen consistently by the worker thread.
         */
        public synchronized CompressBitmapHandler getmHandler() {
            return mHandler;
        }

        public synchronized void setmHandler(CompressBitmapHandler handler) {
            this.mHandler = handler;
        }

        public synchronized void notifySuccess(File file,File newFile,Object arg) {
            if(mHandler!=null) {
                Message msg = CompressBitmapHandler.getMessage(file, newFile,arg);
                mHandler.sendMessage(msg);
            }
        }

        /**
         * Sends an empty message. CompressBitmapHandler rejects it because it has no data bundle.
         */
        public synchronized void notifyFail() {
            if(mHandler!=null) {
                Message msg = Message.obtain() ;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void run() {
            // A missing source reports failure without touching the target.
            if(!file.exists()) {
                notifyFail();
                return ;
            }

            String path = file.getAbsolutePath() ;

            // An already-compressed file is reported back as its own result, for example a path
            // ending in "_mk_compressed__mk_verify_card_fore".
            if(path.contains(TAG_COMPRESSED)) {
                notifySuccess(file,file,mArg);
                return ;
            }

            String fileName = file.getName() ;
            File newFile = new File(getPicDir(),TAG_COMPRESSED+fileName);

            // Reads the photo's rotation, downsizes it by passing 640 to compressPhoto, and then
            // applies the rotation. The saved JPEG therefore comes out upright.
            int degree = RefundPhotoHelper.readBitmapDegree(path) ;
            Bitmap bmpCompressedSize = RefundPhotoHelper.compressPhoto(path, 640);
            Bitmap bmpFitRotate = RefundPhotoHelper.rotateBitmap(degree,bmpCompressedSize) ;

            // Only camera output from getPath carries PATH_PREFIX, so picked gallery files are
            // never deleted. The source is deleted only after it has been decoded.
            if(file.getPath().contains(PATH_PREFIX)) {
                // 我们自己产生的文件，删掉，不占用存储空间。
                file.delete();
            }

            // Deletes the target so the new output replaces any previous compressed copy.
            if(newFile.exists()) {
                // 删除目标文件
                newFile.delete();
            }

            FileOutputStream out = null ;
            try {
                out = new FileOutputStream(newFile);
                // JPEG at quality 80. Success is reported only if compress returns without
                // throwing; an exception sends nothing, so the card view keeps its previous image.
                bmpFitRotate.compress(Bitmap.CompressFormat.JPEG, 80, out);
                // 正确执行到这里，说明压缩成功
                notifySuccess(file,newFile,mArg);
            } catch (Exception e) {

            } finally {
                // Closes the stream on both paths. A failed close is only logged.
                if(out!=null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Carries the original file, the new file and the side token; a message without data counts as failure
     * and is ignored.
     */
    private static class CompressBitmapHandler extends Handler {

        /**
         * Bundle keys for the source and output files.
         */
        private static final String EXTRA_FILE = "EXTRA_FILE" ;
        private static final String EXTRA_FILE_NEW = "EXTRA_FILE_NEW" ;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Acts only on messages that carry a data bundle, as built by getMessage.
            if(success(msg)) {
                onSuccess(getFile(msg),getNewFile(msg),getArg(msg));
            }
        }

        /**
         * Hook overridden by the fragment's anonymous subclass. It runs on the handler's thread.
         */
        protected void onSuccess(File file,File newFile,Object arg) {

        }

        public boolean success(Message msg) {
            return msg!=null && msg.peekData()!=null ;
        }

        /**
         * Both files travel as Serializable entries in the bundle. The token goes in obj because
         * any Object can be placed there.
         */
        public static Message getMessage(File file,File newFile,Object arg) {
            Message result = new Message() ;
            Bundle data = new Bundle() ;
            data.putSerializable(EXTRA_FILE,file);
            data.putSerializable(EXTRA_FILE_NEW,newFile);
            result.obj = arg ;
            result.setData(data);
            return result ;
        }

        public static File getFile(Message msg) {
            return (File)msg.getData().getSerializable(EXTRA_FILE);
        }

        public static File getNewFile(Message msg) {
            return (File)msg.getData().getSerializable(EXTRA_FILE_NEW);
        }

        public static Object getArg(Message msg) {
            return msg.obj ;
        }
    }

    /**
     * Cancelling the auth-info fetch finishes the host activity. Otherwise mAuthState would stay
     * UNKNOW and upLoad would ignore every submission.
     */
    public static class FetchingDialog extends ProcessDialog {
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if(getActivity()!=null) {
                getActivity().finish();
            }
        }
    }

    /**
     * onAuth and onUnAuth are called from fetchAuthInfo once the record is known. onUploadSuccess
     * is called after postVerify's add or update succeeds.
     */
    public static interface VerifyListener {
        public void onAuth() ;
        public void onUnAuth() ;
        public void onUploadSuccess();
        public void onStateLocked();
        public void onStateUnlocked();
    }
}
