/*
 * Runs the real-name verification screen, whose title, photo areas and submit path all depend on
 * the integer auditTypeVal read from the launching intent's "bundle" extra. For types 2 and 3,
 * tapping a photo area opens an action sheet, and the album or camera choice passes a permission
 * check. The picked image returns through onActivityResult, where it is previewed and uploaded,
 * and the returned URL is kept in imgUrl_1 or imgUrl_2 until doSubmit checks it and calls
 * applyCard. Types 1, 4 and 6 instead obtain camera and storage permission and send name and ID
 * through authenticateMem.
 */
package com.dorsaza.eproject.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinaums.common.utils.permission.PermissionListener;
import com.chinaums.common.utils.permission.UMSPermissionUtil;
import com.guoqi.actionsheet.ActionSheet;
import com.mosect.lib.immersive.ImmersiveLayout;
import com.mosect.lib.immersive.LayoutAdapter;
import com.dorsaza.eproject.R;
import com.dorsaza.eproject.bean.AuthBean;
import com.dorsaza.eproject.bean.NETData;
import com.dorsaza.eproject.bean.UploadBean;
import com.dorsaza.eproject.https.HttpSubscriber;
import com.dorsaza.eproject.https.SubscriberOnListener;
import com.dorsaza.eproject.https.comm.CommRequestApi;
import com.dorsaza.eproject.utils.Constant;
import com.dorsaza.eproject.utils.MLog;
import com.dorsaza.eproject.utils.MsgUtil;
import com.dorsaza.eproject.utils.StrUtil;
import com.dorsaza.eproject.utils.UIHelp;
import com.dorsaza.eproject.utils.system.CameraUtils;
import com.dorsaza.eproject.view.PrivacyForPisDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;

/**
 * 实名认证界面
 */
public class Authentication4BDActivity extends BaseActivity implements View.OnClickListener, ActionSheet.OnActionSheetSelected {

    /**
     * Holds the activity itself; the network callbacks below use it for messages and navigation
     * after the request returns.
     */
    private Context context;
    private ImageView iv_picture_yj,iv_picture_xs_1,iv_picture_xs_2;
    private RelativeLayout rl_picture_yj,rl_picture_xs_1,rl_picture_xs_2;
    private LinearLayout ll_auth_yj,ll_auth_xs;
    private EditText authentication_name,authentication_id;
    /**
     * auditTypeVal picks layout and submit path; stuFlag picks the type 2 target slot, 0 meaning
     * the first area (iv_picture_xs_1, imgUrl_1) and 1 the second (iv_picture_xs_2, imgUrl_2).
     */
    private int auditTypeVal,stuFlag=0;
    private LinearLayout title_view,title_right;
    private TextView title_text,tv_authentication_title,authentication_skip;
    /**
     * For a camera pick this holds the target returned by CameraUtils.openCamera, read back when
     * the result arrives; for an album pick it is replaced by the returned data URI.
     */
    private Uri uri;
    /**
     * Filled only by a successful upload reply and null until then, which doSubmit treats as a
     * missing photo.
     */
    private String imgUrl_1,imgUrl_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        context = this;
        title_view = findViewById(R.id.title_view);
        title_right = findViewById(R.id.title_right);
        tv_authentication_title = findViewById(R.id.tv_authentication_title);
        title_right.setVisibility(View.GONE);
        title_text = findViewById(R.id.title_text);
        // The adapter copies the immersive layout's top padding onto the title bar, so the title
        // row sits below the status bar area instead of under it.
        ImmersiveLayout layout = new ImmersiveLayout(this);
        layout.addAdapter(new LayoutAdapter() {
            @Override
            public void onAdjustLayoutPadding(ImmersiveLayout immersiveLayout) {
                title_view.setPadding(0, immersiveLayout.getPaddingTop(), 0, 0);
            }
        });
        layout.requestLayout();

        iv_picture_yj = findViewById(R.id.iv_picture_yj);
        iv_picture_xs_1 = findViewById(R.id.iv_picture_xs_1);
        iv_picture_xs_2 = findViewById(R.id.iv_picture_xs_2);
        rl_picture_yj = findViewById(R.id.rl_picture_yj);
        rl_picture_xs_1 = findViewById(R.id.rl_picture_xs_1);
        rl_picture_xs_2 = findViewById(R.id.rl_picture_xs_2);
        ll_auth_yj = findViewById(R.id.ll_auth_yj);
        ll_auth_xs = findViewById(R.id.ll_auth_xs);
        authentication_name = findViewById(R.id.authentication_name);
        authentication_id = findViewById(R.id.authentication_id);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.authentication_submit).setOnClickListener(this);
        authentication_skip = findViewById(R.id.authentication_skip);
        authentication_skip.setOnClickListener(this);
        // Hidden by default and made visible only in the type 6 branch below, so the skip action
        // exists only for that type.
        authentication_skip.setVisibility(View.GONE);
        findViewById(R.id.authentication_ll_yj).setOnClickListener(this);
        findViewById(R.id.authentication_ll_xs_1).setOnClickListener(this);
        findViewById(R.id.authentication_ll_xs_2).setOnClickListener(this);

        // The launcher must supply a "bundle" extra; if it lacks "auditTypeVal", getInt yields 0,
        // which takes the label branch here, shows no photo area, and matches no case in the
        // submit switch, so submitting then does nothing.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        auditTypeVal = bundle.getInt("auditTypeVal");
        if (auditTypeVal==6){
            title_text.setText("实名认证");
            tv_authentication_title.setText("实名认证:");
            authentication_skip.setVisibility(View.VISIBLE);
        }else {
            String label = Constant.getAuditTypeLabel(auditTypeVal);
            title_text.setText(label+"实名认证");
            tv_authentication_title.setText(label+"实名认证");
            authentication_skip.setVisibility(View.GONE);
        }

        // Only type 3 (one photo) and type 2 (two photos) show a photo section; every other type
        // hides both, so no upload can start for them.
        if (auditTypeVal==3){
            ll_auth_yj.setVisibility(View.VISIBLE);
            ll_auth_xs.setVisibility(View.GONE);
        }else if (auditTypeVal==2){
            ll_auth_yj.setVisibility(View.GONE);
            ll_auth_xs.setVisibility(View.VISIBLE);
        }else {
            ll_auth_yj.setVisibility(View.GONE);
            ll_auth_xs.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //黑色状态栏
        ImmersiveLayout.darkStatusBar(this);
    }

    /**
     * 拍照onClick事件
     */
    @Override
    public void onClick(int choice) {
        // The action sheet reports 100 for album and 200 for camera; when permission is missing,
        // the request is made and onRequestPermissionsResult repeats the same action once the user
        // answers.
        if (choice == 100) {//相册
            if (CameraUtils.checkSelectPhotoPermission(this)) {
                openAlbum();
            } else {
                CameraUtils.requestSelectPhotoPermissions(this);
            }
        } else if (choice == 200) {//拍照
            if (CameraUtils.checkTakePhotoPermission(this)) {
                openCamera();
            } else {
                CameraUtils.requestTakePhotoPermissions(this);
            }
        }
    }

    /**
     * 相机
     */
    private void openCamera() {
        // Cleared first so a failed openCamera leaves no earlier photo to be shown on the next
        // result; the returned URI is where the camera result is read from for request code 3000.
        uri = null;
        uri = CameraUtils.openCamera(this,"img" + System.currentTimeMillis(),"albumDir");
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // The album returns its image in the result Intent rather than this field, so the field is
        // cleared and later set from data.getData().
        uri = null;
        CameraUtils.openAlbum(this);
    }

    /**
     * 权限申请结果：2000 相机，2001 相册
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission is rechecked directly instead of reading grantResults; if it is still
        // missing, the refusal is only logged and the user sees no message.
        if (requestCode == 2000) {
            if (CameraUtils.checkTakePhotoPermission(this)) {
                openCamera();
            } else {
                MLog.d("相机权限不足");
            }
        } else if (requestCode == 2001) {
            if (CameraUtils.checkSelectPhotoPermission(this)) {
                openAlbum();
            } else {
                MLog.d("相册权限不足");
            }
        }
    }

    /**
     * Activity回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        图片数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (uri != null) {
            MLog.d("activity回调，uri：" + uri);
        }
        if (data != null) {
            MLog.d("activity回调，data：" + data);
        }

        // The target slot is chosen by auditTypeVal and, for type 2, by stuFlag. stuFlag is set
        // only when the user taps a student photo area, so the result always lands in the slot
        // tapped last. A cancelled result stops here.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (auditTypeVal==3){
            // Request 3000 is the camera path: the image is read from the saved uri rather than
            // from data, and only camera photos are passed to CameraUtils.updateSystem.
            if (requestCode == 3000) {
                rl_picture_yj.setVisibility(View.GONE);
                iv_picture_yj.setVisibility(View.VISIBLE);
                iv_picture_yj.setImageURI(uri);
                CameraUtils.updateSystem(this, uri);
                uploadImage(uri);
            } else if (requestCode == 3001) {
                if (data != null) {
                    rl_picture_yj.setVisibility(View.GONE);
                    iv_picture_yj.setVisibility(View.VISIBLE);
                    iv_picture_yj.setImageURI(data.getData());
                    uri = data.getData();
                    uploadImage(uri);
                }
            }
        }else if (auditTypeVal==2){
            // Example: the user taps the second student area (stuFlag 1), picks an album image,
            // and the result fills iv_picture_xs_2 and uploads it; the first slot is untouched.
            if (stuFlag==0){
                if (requestCode == 3000) {
                    rl_picture_xs_1.setVisibility(View.GONE);
                    iv_picture_xs_1.setVisibility(View.VISIBLE);
                    iv_picture_xs_1.setImageURI(uri);
                    CameraUtils.updateSystem(this, uri);
                    uploadImage(uri);
                } else if (requestCode == 3001) {
                    if (data != null) {
                        rl_picture_xs_1.setVisibility(View.GONE);
                        iv_picture_xs_1.setVisibility(View.VISIBLE);
                        iv_picture_xs_1.setImageURI(data.getData());
                        uri = data.getData();
                        uploadImage(uri);
                    }
                }
            }else if (stuFlag==1){
                if (requestCode == 3000) {
                    rl_picture_xs_2.setVisibility(View.GONE);
                    iv_picture_xs_2.setVisibility(View.VISIBLE);
                    iv_picture_xs_2.setImageURI(uri);
                    CameraUtils.updateSystem(this, uri);
                    uploadImage(uri);
                } else if (requestCode == 3001) {
                    if (data != null) {
                        rl_picture_xs_2.setVisibility(View.GONE);
                        iv_picture_xs_2.setVisibility(View.VISIBLE);
                        iv_picture_xs_2.setImageURI(data.getData());
                        uri = data.getData();
                        uploadImage(uri);
                    }
                }
            }
        }
    }

    /**
     * Sends the audit type with both image URLs (type 3 passes an empty second URL). A 200 reply
     * shows success, opens MainActivity and finishes this screen; any other code shows the server
     * message and stays here, and transport errors show a toast with code and message.
     */
    private void applyCard(int auditType, String imgUrl_1, String imgUrl_2){
        CommRequestApi.getInstance().applyCard(
                auditType,
                imgUrl_1,
                imgUrl_2,
                new HttpSubscriber<>(
                        new SubscriberOnListener<NETData>() {
                            @Override
                            public void onSucceed(NETData response) {
                                if (response.getCode() == 200) {
                                    MsgUtil.showCustom(context,"提交成功");
                                    UIHelp.startActivity(context, MainActivity.class);
                                    finish();
                                } else {
                                    MsgUtil.showCustom(context,response.getMessage());
                                }
                            }
                            @Override
                            public void onError(int code, String msg) {
                                Toasty.error(context,"数据返回异常   "+code+"   "+msg).show();
                            }
                        },
                        context,
                        false)
        );
    }

    private void uploadImage(Uri uri) {
        // The picked URI is turned into a File by CameraUtils before upload, so both camera and
        // album URIs go through the same conversion.
        File file = CameraUtils.uriToFile(context, uri);
        int stuFlag_ = stuFlag;
        CommRequestApi.getInstance().uploadImage(
                file,
                new HttpSubscriber<>(
                        new SubscriberOnListener<UploadBean>() {
                            @Override
                            public void onSucceed(UploadBean response) {
                                if (response.getCode() == 200) {
                                    // Only types 3 and 2 store a URL; any other type drops the
                                    // upload result. The URL goes to the slot tapped when the
                                    // upload started, even if the other one is tapped meanwhile.
                                    switch (auditTypeVal) {
                                        case 3:
                                            imgUrl_1 = response.getData().getUrl();
                                            break;
                                        case 2:
                                            if (stuFlag_==0){
                                                imgUrl_1 = response.getData().getUrl();
                                            }else if (stuFlag_==1){
                                                imgUrl_2 = response.getData().getUrl();
                                            }
                                            break;
                                    }
                                } else {
                                    // On a non-200 reply the stored URL keeps its earlier value,
                                    // so the preview may show an image while doSubmit still asks
                                    // for that photo.
                                    MsgUtil.showCustom(context,response.getMessage());
                                }
                            }
                            @Override
                            public void onError(int code, String msg) {
                                Toasty.error(context,"数据返回异常   "+code+"   "+msg).show();
                            }
                        },
                        context)
        );
    }

    @Override
    public void onClick(View v) {
        // Routes every registered click; the three photo areas all open the same action sheet with
        // this activity as the selection callback.
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            // The single type 3 area leaves stuFlag as it is, because onActivityResult and
            // uploadImage do not read it for type 3.
            case R.id.authentication_ll_yj:
                ActionSheet.showSheet(this, this, null);
                break;
            case R.id.authentication_ll_xs_1:
                // stuFlag is set before the sheet opens, so the permission retry and the activity
                // result that follow both target this slot.
                stuFlag = 0;
                ActionSheet.showSheet(this, this, null);
                break;
            case R.id.authentication_ll_xs_2:
                stuFlag = 1;
                ActionSheet.showSheet(this, this, null);
                break;
            // Leaves verification without submitting anything, opening MainActivity and closing
            // this screen; the button is visible only for type 6.
            case R.id.authentication_skip:
                UIHelp.startActivity(context, MainActivity.class);
                finish();
                break;
            case R.id.authentication_submit:
                // Types 1, 4 and 6 go through the permission-gated authenticateMem path, types 2
                // and 3 through the photo upload path; any other value matches nothing and the tap
                // has no effect.
                switch (auditTypeVal) {
                    case 1:
                    case 4:
                    case 6:
                        chAuthenticate();
                        break;
                    case 2:
                    case 3:
                        doSubmit();
                        break;
                }
                break;
        }
    }

    /**
     * Name and ID are required here but are not passed to applyCard; the call sends only the type
     * and the uploaded URLs.
     */
    private void doSubmit() {
        String authentication_name_ = authentication_name.getText().toString().trim();
        String authentication_id_ = authentication_id.getText().toString().trim();

        if (StrUtil.isEmpty(authentication_name_) || StrUtil.isEmpty(authentication_id_)) {
            MsgUtil.showCustom(context,"请完整输入姓名与身份证号");
            return;
        }


        switch (auditTypeVal) {
            case 2:
                MLog.d("==============================================imgUrl_1："+imgUrl_1);
                MLog.d("==============================================imgUrl_2："+imgUrl_2);
                // Example: with type 2, after only the first area uploaded successfully, imgUrl_1
                // is set and imgUrl_2 is null, so the second check stops with the back-photo
                // message and no request is sent.
                if (StrUtil.isEmpty(imgUrl_1)) {
                    MsgUtil.showCustom(context,"请上传正面证件照片");
                    return;
                }
                if (StrUtil.isEmpty(imgUrl_2)) {
                    MsgUtil.showCustom(context,"请上传反面证件照片");
                    return;
                }
                applyCard(2, imgUrl_1, imgUrl_2);
                break;
            case 3:
                if (StrUtil.isEmpty(imgUrl_1)) {
                    MsgUtil.showCustom(context,"请上传证件照片");
                    return;
                }
                applyCard(3, imgUrl_1, "");
                break;
            default:
                MsgUtil.showCustom(context,"无效卡类型");
                break;
        }
    }

    /**
     * 实名认证
     */
    private void chAuthenticate() {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must already be granted to skip the explanation
        // dialog and go straight to authenticateMem.
        boolean isPermissions = UMSPermissionUtil.hasPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (isPermissions) {
            authenticateMem();
        } else {
            // The dialog cannot be dismissed by touching outside or pressing back, so the user
            // must pick one of its two buttons; cancel ends with a prompt and no request.
            PrivacyForPisDialog privacyDialog = new PrivacyForPisDialog(context, 4, "");
            privacyDialog.setCanceledOnTouchOutside(false);
            privacyDialog.setCancelable(false);
            privacyDialog.setOnAction(new PrivacyForPisDialog.OnAction() {
                @Override
                public void onCancleClicked(PrivacyForPisDialog dialog) {
                    privacyDialog.dismiss();
                    MsgUtil.showCustom(context,"请完成权限授权");
                }

                @Override
                public void onConfirmClicked(PrivacyForPisDialog dialog) {
                    privacyDialog.dismiss();
                    // The system request follows the user's confirm; a grant continues straight
                    // into authenticateMem, and a denial only shows the prompt, so the user must
                    // tap submit again to retry.
                    UMSPermissionUtil.requestPermission(new PermissionListener() {
                        @Override
                        public void permissionGranted(String[] strings) {
                            authenticateMem();
                        }

                        @Override
                        public void permissionDenied(String[] strings) {
                            MsgUtil.showCustom(context,"请完成权限授权");
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            });
            privacyDialog.show();
        }
    }
    /**
     * Sends the trimmed name and ID after the same empty-field check as doSubmit. A 200 reply puts
     * the returned URL under the "url" key and opens AuditWebViewActivity; unlike applyCard this
     * screen is not finished, so going back returns here with the fields still filled.
     */
    private void authenticateMem() {
        String authentication_name_ = authentication_name.getText().toString().trim();
        String authentication_id_ = authentication_id.getText().toString().trim();
        if (StrUtil.isEmpty(authentication_name_) || StrUtil.isEmpty(authentication_id_)){
            MsgUtil.showCustom(context,"请完整输入姓名与身份证号");
            return;
        }
        MLog.d("1111111111111111"+ authentication_name_ +"          "+ authentication_id_);

        CommRequestApi.getInstance().authenticateMem(
                authentication_name_,
                authentication_id_,
                new HttpSubscriber<>(
                        new SubscriberOnListener<AuthBean>() {
                            @Override
                            public void onSucceed(AuthBean response) {
                                if (response.getCode() == 200) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("url", response.getData().getUrl());
                                    UIHelp.startActivity(context, AuditWebViewActivity.class, bundle);
                                } else {
                                    MsgUtil.showCustom(context,response.getMessage());
                                }
                            }
                            @Override
                            public void onError(int code, String msg) {
                                Toasty.error(context,"数据返回异常   "+code+"   "+msg).show();
                            }
                        },
                        context)
        );
    }



}
