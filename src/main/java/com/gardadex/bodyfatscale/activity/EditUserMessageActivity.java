/*
 * Edits, creates or stores locally a user profile: nickname, sex, birthday, height, goal weight,
 * province and city, and a head image. initDataAndParams reads the stored s_sub_id, loads the
 * matching local User and picks a mode from the request_type extra, and it forces visitor mode
 * when the stored id is the "-2" default. In edit and init modes it also fetches the profile from
 * the server to fill the form. Saving posts the form to the server and, for an edited profile,
 * copies it to preferences and the local database through editDB; visitors are saved locally only.
 * A head image goes from gallery or camera to a crop, then to a saved file and an
 * UploadCloudService upload, and the local broadcast receiver ends the upload by keeping the
 * returned URL.
 */
package com.gardadex.bodyfatscale.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.gardadex.bodyfatscale.Config;
import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.bean.UpdateUserInfo;
import com.gardadex.bodyfatscale.bean.UserMessageInfo;
import com.gardadex.bodyfatscale.database.Dao.UserDao;
import com.gardadex.bodyfatscale.database.bean.User;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.response.HttpFailResponse;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.bodyfatscale.widget.GlideRoundTransform;
import com.gardadex.bodyfatscale.widget.pickerview.TimePopupWindow;
import com.gardadex.bodyfatscale.xmlHelper.DistrictDataLoader;
import com.gardadex.common.Logger;
import com.gardadex.common.Utils.ApkManageUtil;
import com.gardadex.common.Utils.DensityUtil;
import com.gardadex.common.Utils.EPermissionUtil;
import com.gardadex.common.Utils.ImageCompressUtil;
import com.gardadex.common.Utils.NetWorkUtils;
import com.gardadex.common.Utils.SPUtils;
import com.gardadex.common.Utils.TimeUtil;
import com.gardadex.common.Utils.ToastUtil;
import com.gardadex.common.Utils.asynctask.BaseNoticeWindow;
import com.gardadex.common.Utils.asynctask.FileTools;
import com.gardadex.common.Utils.asynctask.SelectDialog;
import com.gardadex.common.upload.UploadCloudService;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditUserMessageActivity extends BaseActivity implements View.OnClickListener, TimePopupWindow.OnTimeSelectListener {

    /**
     * Value of the request_type extra. After a successful server save, this mode opens
     * MainActivity and finishes with RESULT_OK.
     */
    public static final int REQUEST_TYPE_INIT = 0;

    /**
     * Default mode when the extra is missing. A successful server save returns RESULT_OK and
     * finishes.
     */
    public static final int REQUEST_TYPE_EDIT = 1;

    /**
     * Add mode: saving calls the addUser API through createUser, and the form starts blank.
     */
    public static final int REQUEST_TYPE_ADD = 2;

    /**
     * Visitor mode: saving writes only locally, the head icon cannot be changed, and the back
     * button opens LoginActivity.
     */
    public static final int REQUEST_TYPE_VISITOR = 3;

    /**
     * Order matters: index 0 is the man button, and every save sends sex as 1 when index 0 is
     * checked and 0 otherwise.
     */
    private final int[] mSexRbId = new int[]{R.id.rb_man, R.id.rb_woman};

    private LinearLayout mHeightLayout;

    private EditText mNameEt;

    /**
     * Sized in initDataAndParams and filled in initViewsAndEvent, so the array must exist before
     * the views are bound.
     */
    private RadioButton[] mSexRbs;

    private TextView mHeightTv;

    private TextView mGoalWeightTv;

    private ImageView mUserHeadIconImgv;

    private TextView mBirthdayTv;

    /**
     * Head icon URL that editDB writes to the local User. It starts as the loaded row's icon and
     * is replaced by the URL returned from an upload.
     */
    private String mUserHandIconUrl = "";

    /**
     * Local row for the stored s_sub_id, or null when none exists; editDB updates it or creates
     * and adds a new one.
     */
    private User mUser;

    /**
     * Birthday picker. Its year range and default date are set in initDataAndParams, and a known
     * birthday replaces that date later.
     */
    private TimePopupWindow mTimePopupWindow;

    /**
     * 是否为添加用户方式进入的该页面
     **/
    private boolean isAddUser = false;

    /**
     * When true, saving goes to saveVisitor and taps on the head icon are ignored.
     */
    private boolean isVisitor = false;

    private boolean mIsSetDistrict = false;

    /**
     * Comes from bindData or the district picker. It is sent as province and preselects the picker
     * the first time the picker opens.
     */
    private String mProvince;

    /**
     * Same as mProvince, but for the city within that province.
     */
    private String mCity;

    private TextView mProvinceTv;

    private ArrayList<String> mProvinceList;

    /**
     * One city list per province, in the same order as mProvinceList, so the index of the chosen
     * province selects the city sublist.
     */
    private ArrayList<ArrayList<String>> mCityList;

    /**
     * Zip codes nested by province and then city. The picker shows only the first two levels.
     */
    private ArrayList<ArrayList<ArrayList<String>>> mZipList;

    private DistrictDataLoader mDataLoader;

    /**
     * Built once on first use and reused, so its preselected position is fixed when it is first
     * built.
     */
    private OptionsPickerView mDistrictOptionView;

    /**
     * Holds "50" to "260", so a list index equals height minus 50; for example, index 120 is
     * "170".
     */
    private ArrayList<String> mHeightList;

    public static final String TAG = EditUserMessageActivity.class.getSimpleName();

    /**
     * Read from user_config preferences. The default "-2" forces visitor mode, and the value is
     * copied into every local save.
     */
    private String s_sub_id;

    private static final String COVER_NAME = "cover.jpg";
    private static final int CHOOSE_PICTURE = 1;
    private static final int COVER_REQUEST_CUT = 2;
    private static final int TAKING_PICTURE = 3;
    private static final int REQUEST_PERMISSION_CODE = 0;
    /**
     * Latest cropped image file. It is deleted before each new crop is saved and again in
     * onDestroy.
     */
    private File croppedFile;
    /**
     * File the camera wrote to. It is deleted in onDestroy.
     */
    private File tempFile;

    /**
     * Absolute path of the cropped file. The upload compresses it, and success draws the header
     * image from it.
     */
    private String path = "";
    private int requestType = 1;
    /**
     * True from the moment a cropped file is saved until an upload success or failure broadcast
     * arrives. While true, new image picks are refused.
     */
    private boolean isUpUserHandimg = false;
    /**
     * First URL returned by the upload. It is sent as headimg when saving.
     */
    private String mUploadImageUrl = "";
    /**
     * Set after a successful server edit so the back button returns RESULT_OK. A failed edit
     * clears it.
     */
    private boolean mHasEditMessage;

    /**
     * Permission results gathered across callbacks until their number reaches
     * mRequestPermissionCount.
     */
    private List<Integer> mRequestPermissionResult = new ArrayList<>();
    private int mRequestPermissionCount;
    /**
     * Non-null while the upload service is bound. destroyConn clears it.
     */
    private ServiceConnection mServiceConn;
    /**
     * Height in cm, or 0 while unknown. The height picker uses it to preselect a row.
     */
    private int mHeight = 0;

    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    /**
     * Set by the picker or by parsing a stored birthday. saveVisitor requires it, not just the
     * birthday text.
     */
    private Date mBirthdayDate;

    @Override
    protected int setContentView() {
        return R.layout.activity_edit_user_message;
    }

    @Override
    protected boolean setTranslucentStatus() {
        return true;
    }

    @Override
    protected void initDataAndParams() {
        mSexRbs = new RadioButton[2];
        //可选出生年份：99 年前 ~ 6 年前
        int year_now = Integer.valueOf(TimeUtil.getUserDate("yyyy"));
        mTimePopupWindow = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        mTimePopupWindow.setCyclic(false);
        mTimePopupWindow.setOnTimeSelectListener(this);
        mTimePopupWindow.setRange(year_now - 99, year_now - 6);
        // Fallback picker date. initViewsAndEvent or bindData replaces it when a stored birthday
        // parses.
        Date  date = TimeUtil.strToDateLong("1996-06-06","yyyy-MM-dd");
        mTimePopupWindow.setTime(date);
        mHeightList = new ArrayList<String>();
        // Builds 211 entries, from 50 to 260 inclusive.
        for (int i = 50; i <= 260; i++) {
            mHeightList.add(String.valueOf(i));
        }
        Intent intent = getIntent();
        s_sub_id = (String) SPUtils.getParam("user_config", mContext, "s_sub_id","-2");
        UserDao userDao = new UserDao(this);
        // Looks up the local row by the stored id. The result may be null.
        mUser = userDao.find(String.valueOf(s_sub_id));
        if (intent != null) {
            // A missing extra means edit. Init leaves both flags false, so it behaves like edit
            // until the save succeeds.
            requestType = intent.getIntExtra("request_type", REQUEST_TYPE_EDIT);
            if (requestType == REQUEST_TYPE_ADD) {
                isAddUser = true;
                isVisitor = false;
            } else if (requestType == REQUEST_TYPE_VISITOR) {
                isVisitor = true;
                isAddUser = false;
            } else if ( requestType == REQUEST_TYPE_EDIT){
                isAddUser = false;
                isVisitor = false;
            }
        }
        // Overrides the intent: with no stored id, even an add request runs in visitor mode.
        if (s_sub_id.equals("-2")) {
            isVisitor = true;
            isAddUser = false;
        }

        boolean isNetWorkAvailable = NetWorkUtils.isNetworkConnected(mContext);
        // Fetches from the server only in edit and init modes; offline, the form keeps the local
        // values.
        getUserMessage(isNetWorkAvailable);
    }

    @Override
    protected void initViewsAndEvent() {

        ImageView mBackImgv = (ImageView) findViewById(R.id.imgv_top_bar_left_ic);
        mBackImgv.setOnClickListener(this);

        TextView mTopBarTitleTv = (TextView) findViewById(R.id.tv_title);
        if (!isAddUser) {
            mTopBarTitleTv.setText(R.string.edit_user_message);
        } else {
            mTopBarTitleTv.setText(R.string.add_user);
        }

        mUserHeadIconImgv = (ImageView) findViewById(R.id.imgv_user_hand_icon);
        mUserHeadIconImgv.setOnClickListener(this);

        for (int i = 0; i < mSexRbId.length; i++) {
            mSexRbs[i] = (RadioButton) findViewById(mSexRbId[i]);
            mSexRbs[i].setOnClickListener(this);
        }
        // Man is the default. A loaded local row or server profile replaces it.
        mSexRbs[0].setChecked(true);

        LinearLayout mBirthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
        mBirthdayLayout.setOnClickListener(this);
        mBirthdayTv = (TextView) findViewById(R.id.tv_birthday);

        LinearLayout mNikeNameLayout = (LinearLayout) findViewById(R.id.ll_nick_name);
        mNikeNameLayout.setOnClickListener(this);

        mHeightLayout = (LinearLayout) findViewById(R.id.ll_height);
        mHeightLayout.setOnClickListener(this);
        mHeightTv = (TextView) findViewById(R.id.tv_height);

        LinearLayout mGoalWeightLayout = (LinearLayout) findViewById(R.id.ll_goal_weight);
        mGoalWeightLayout.setOnClickListener(this);
        mGoalWeightTv = (TextView) findViewById(R.id.tv_goal_weight);

        mNameEt = (EditText) findViewById(R.id.et_user_nickanme);

        TextView mSaveEditTv = (TextView) findViewById(R.id.tv_save_edit);
        if (!isAddUser) {
            mSaveEditTv.setText(R.string.save_edit);
        } else {
            mSaveEditTv.setText(R.string.create_user);
        }
        mSaveEditTv.setOnClickListener(this);

        // Fills the form from the local row. A stored sex of "0" selects woman, and any other
        // value selects man.
        if (mUser != null && !isAddUser) {
            Glide.with(this).load(mUser.getHead_icon())
                    .transform(new GlideRoundTransform(this))
                    .placeholder(R.mipmap.ic_default_user_headic)
                    .error(R.mipmap.ic_default_user_headic)
                    .into(mUserHeadIconImgv);
            mNameEt.setText(mUser.getNickname());
            switchSexCheck(mUser.getSex().equals("0") ? mSexRbId[1] : mSexRbId[0]);
            mHeightTv.setText(mUser.getHeight());
            mGoalWeightTv.setText(mUser.getWeight());
            mBirthdayTv.setText(mUser.getBirthday());
            // A height or birthday that fails to parse is ignored, which leaves mHeight at 0 and
            // mBirthdayDate unchanged, so a visitor must then pick the birthday again.
            try {
                mHeight = Integer.parseInt(mUser.getHeight());
                mBirthdayDate = TimeUtil.strToDateLong(mUser.getBirthday(),"yyyy-MM-dd");
                mTimePopupWindow.setTime(mBirthdayDate);
            }catch (Exception e){}
            mUserHandIconUrl = mUser.getHead_icon();
        } else {
            mUserHeadIconImgv.setImageResource(R.mipmap.ic_default_user_headic);
        }

        findViewById(R.id.ll_district).setOnClickListener(this);
        mProvinceTv = (TextView) findViewById(R.id.tv_province);
        // Listens for upload success and failure broadcasts until onDestroy unregisters the
        // receiver.
        registerReceiver();
    }

    void onHeightOptionSelected(int options1, int option2, int options3, View v) {
        // Maps the picker index back to the list entry; for example, options1 125 gives "175",
        // which is stored as mHeight 175.
        mHeightTv.setText(mHeightList.get(options1));
        mHeight = Integer.parseInt(mHeightList.get(options1));
    }

    /**
     * The city comes from the chosen province's sublist, and the zip level is ignored. The label
     * shows province and city separated by four spaces.
     */
    void onDistrictOptionSelected(int option1, int option2, int option3, View v) {
        mIsSetDistrict = true;
        mProvince = mProvinceList.get(option1);
        mCity = mCityList.get(option1).get(option2);
        mProvinceTv.setText(mProvince + "    " + mCity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_top_bar_left_ic:
                // Reports RESULT_OK only if a server edit succeeded on this screen.
                if (mHasEditMessage) {
                    setResult(RESULT_OK);
                }
                // Visitors who leave go to the login screen before this activity finishes.
                if (requestType == REQUEST_TYPE_VISITOR) {
                    startActivity(new Intent(this, com.gardadex.bodyfatscale.activity.LoginActivity.class));
                }
                finish();
                break;
            case R.id.rb_man:
                switchSexCheck(v.getId());
                break;
            case R.id.rb_woman:
                switchSexCheck(v.getId());
                break;
            case R.id.ll_birthday:
                //时间选择器
                mTimePopupWindow.showAtLocation(mHeightLayout, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_height:
                showHeightPickerView();
                break;
            case R.id.ll_district:
                showDistrictView();
                break;
            case R.id.tv_save_edit:
                // Visitor mode takes precedence over the add and edit paths.
                if (isVisitor) {
                    saveVisitor();
                    return;
                }
                if (isAddUser) {
                    createUser();
                } else {
                    saveEditMessage();
                }
                break;
            case R.id.imgv_user_hand_icon:
                if (isVisitor) {
                    return;
                }
                // Picking a new image requires no upload in progress and a network connection. On
                // Android M and later, it also requires camera and storage permissions.
                if (isUpUserHandimg) {
                    ToastUtil.show(mContext, "头像正在上传");
                } else {
                    boolean isNetEnable = NetWorkUtils.isNetworkConnected(mContext);
                    if (isNetEnable) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkPermission();
                        } else {
                            setUserHandIcon();
                        }
                    } else {
                        ToastUtil.show(mContext, "当前无网络连接");
                    }
                }
                break;
        }
    }

    private void checkPermission() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Requests only the permissions not yet granted. If all are granted, it goes straight to
        // the source dialog.
        String[] needRequestPermissions = EPermissionUtil.checkSelfPermissionStrings(this, permissionList);

        if (needRequestPermissions != null && needRequestPermissions.length > 0) {
            // Stores the count so onRequestPermissionsResult acts only after every requested
            // result has arrived.
            mRequestPermissionCount = needRequestPermissions.length;
            mRequestPermissionResult.clear();
            ActivityCompat.requestPermissions(this, needRequestPermissions, REQUEST_PERMISSION_CODE);
        } else {
            setUserHandIcon();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    // A gallery pick returns a content URI, which is sent on to the square crop.
                    Uri uri = data.getData();
                    startActivityForResult(FileTools.cropSquareByPhoto(uri), COVER_REQUEST_CUT);
                    break;
                case COVER_REQUEST_CUT:
                    backFormCutImage(data);
                    break;
                case TAKING_PICTURE:
                    // The camera wrote to cover.jpg on external storage (see takePhoto). The same
                    // path is rebuilt here, kept for deletion in onDestroy, and cropped.
                    if (FileTools.hasSdcard()) {
                        tempFile = new File(Environment.getExternalStorageDirectory(), COVER_NAME);
                        startActivityForResult(FileTools.cropSquareByCamera(this, tempFile), COVER_REQUEST_CUT);
                    } else {
                        ToastUtil.show(mContext, "未找到存储卡，无法存储照片！");
                    }
                    break;
            }
        }
    }

    private void setUserHandIcon() {
        // The button tag holds an index into this list, and the text at that index decides between
        // gallery and camera.
        final List<String> selects = new ArrayList<String>();
        selects.add("相册");
        selects.add("相机");
        SelectDialog selectDialog = new SelectDialog.Builder(this)
                .setDataList(selects)
                .setButtonColor(ContextCompat.getColor(this, R.color.text_10))
                .setButtonSize(14)
                .setLastButtonSize(14)
                .setTitleText("请选择")
                .build();
        selectDialog.setButtonListener(new BaseNoticeWindow.OnButtonListener() {
            @Override
            public void onDismissListener(View view, int pop) {
            }
            @Override
            public void onDiscardListener(View view) {
            }
            @Override
            public void onSureListener(View view) {
                Integer realIndex = (Integer) view.getTag();
                if ("相册".equals(selects.get(realIndex))) {
                    choosePhoto();
                } else if ("相机".equals(selects.get(realIndex))) {
                    takePhoto();
                }
            }
        });
        selectDialog.show(mUserHeadIconImgv);
    }

    private void takePhoto() {
        // Stops early when no app handles ACTION_IMAGE_CAPTURE, because startActivityForResult
        // would have nothing to open.
        boolean hasCameraApp = ApkManageUtil.isIntentExisting(mContext, MediaStore.ACTION_IMAGE_CAPTURE);
        if (!hasCameraApp) {
            ToastUtil.show(mContext, "调用系统拍照出错，请重试！");
            return;
        }
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is set only when external storage is present, using the same cover.jpg path
        // that the TAKING_PICTURE branch reads.
        if (FileTools.hasSdcard()) {
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), COVER_NAME)));
        }
        startActivityForResult(openCameraIntent, TAKING_PICTURE);
    }

    private void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PICTURE);
    }

    private void backFormCutImage(Intent data) {
        // The crop returns the image as a bitmap in the "data" extra, not as a file.
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap == null) {
            ToastUtil.show(mContext, getString(R.string.img_cut_error));
            return;
        }
        // Removes the previous crop so that only the latest file remains on disk.
        if (croppedFile != null && croppedFile.exists()) {
            croppedFile.delete();
        }
        croppedFile = FileTools.saveBitmapToFile(bitmap);
        if (croppedFile != null) {
            this.path = croppedFile.getAbsolutePath();
            // Sets the busy flag before starting the service. LocalReceiver clears it when a
            // result arrives.
            isUpUserHandimg = true;
            startUploadImageService();
        }else {
            ToastUtil.show(mContext,"保存裁剪图片失败，请重试");
        }
    }

    private void switchSexCheck(int sex_id) {
        // Keeps exactly one button checked by setting every button explicitly.
        for (RadioButton rb : mSexRbs) {
            if (rb.getId() == sex_id) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
        }
    }

    private void showDistrictView() {
        int option1 = 0;
        int option2 = 0;
        // Loads the district data only on the first call, and computes the preselection only then.
        // For example, mProvince at index 3 and mCity at index 2 open the picker on 3 and 2. A
        // province that is not found leaves both indexes at 0.
        if (mDataLoader == null) {
            mDataLoader = new DistrictDataLoader(this);
            mProvinceList = mDataLoader.getmProvinceList();
            mCityList = mDataLoader.getmCityList();
            mZipList = mDataLoader.getmZipCodeList();

            if (mProvince != null && !mProvince.equals("")) {
                if (mProvinceList.contains(mProvince)) {
                    option1 = mProvinceList.indexOf(mProvince);
                    if (mCity != null && !mCity.equals("")) {
                        if (mCityList.get(option1).contains(mCity)) {
                            option2 = mCityList.get(option1).indexOf(mCity);
                        }
                    }
                }
            }
        }
        if (mDistrictOptionView == null) {
            // The builder gets its preselection only on the first build, and later calls reuse
            // this view with its own position.
            mDistrictOptionView = new OptionsPickerView.Builder(this, this::onDistrictOptionSelected)
                    .setSelectOptions(option1)
                    .setContentTextSize(DensityUtil.sp2px(this, 8))
                    .setSelectOptions(option1, option2, 0)
                    .build();
        }
        // Sets the two-level lists on every show. The zip level is never passed.
        mDistrictOptionView.setPicker(mProvinceList, mCityList);
        mDistrictOptionView.show();
    }

    private void showHeightPickerView() {
        // Builds a new picker on each call. The preselected row is mHeight - 50, or 110 (160 cm)
        // when the height is unknown; for example, 175 cm gives row 125.
        OptionsPickerView heightOptionView = new OptionsPickerView.Builder(this, this::onHeightOptionSelected)
                .setLabels("cm", "", "")
                .setSelectOptions(mHeight == 0 ? 110 : mHeight - 50)
                .setContentTextSize(DensityUtil.sp2px(this, 8))
                .build();
        heightOptionView.setPicker(mHeightList);
        heightOptionView.show();
    }

    private void createUser() {
        String headImgUrl = mUploadImageUrl;
        // Checks run in order: name, birthday, height (blank or "0"), then region. Goal weight is
        // not checked.
        if (mNameEt.getText().toString().trim().equals("")) {
            ToastUtil.show(mContext, "名字未设置!");
            return;
        }
        if(mBirthdayTv.getText().toString().trim().equals("")){
            ToastUtil.show(mContext, "出生日期未设置!");
            return;
        }
        if (mHeightTv.getText().toString().trim().equals("")||mHeightTv.getText().toString().equals("0")) {
            ToastUtil.show(mContext, "身高未设置！");
            return;
        }
        if (mProvinceTv.getText().toString().trim().equals("")) {
            ToastUtil.show(mContext, "地区未设置！");
            return;
        }
        final Map<String, String> params = new HashMap<>();
        boolean isMan = mSexRbs[0].isChecked();
        params.put("sex", String.valueOf(isMan ? 1 : 0));
        params.put("height", mHeightTv.getText().toString());
        params.put("weight", mGoalWeightTv.getText().toString());
        params.put("birthday", mBirthdayTv.getText().toString().trim());
        params.put("name", mNameEt.getText().toString());
        params.put("province",mProvince);
        params.put("city",mCity);
        // With no uploaded image, headimg is sent as a string of two single-quote characters.
        if(TextUtils.isEmpty(headImgUrl)){
            params.put("headimg", "''");
        }else {
            params.put("headimg", headImgUrl);
        }
        // Posts the new sub-account. The success path writes nothing to preferences or the local
        // database, and errors are shown through HttpFailResponse.
        RetrofitManager.getInstance(getApplicationContext()).getApiService(Api.class)
                .addUser(params)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new Consumer<UpdateUserInfo>() {
                    @Override
                    public void accept(UpdateUserInfo updateUserInfo) throws Exception {
                        createUserSuccess(params);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable,MyApplication.getInstance(),EditUserMessageActivity.this));
                    }
                });
    }

    /**
     * Closes the screen and shows a confirmation toast. The params are not used here.
     */
    private void createUserSuccess(Map<String, String> params){
        finish();
        ToastUtil.show(mContext, "创建子账号成功");
        finish();
    }

    private void saveVisitor(){
        if (mNameEt.getText().toString().trim().equals("")) {
            ToastUtil.show(mContext, "姓名为空了呢");
            return;
        }
        // mBirthdayDate must be set as well as the text.
        if ((mBirthdayTv.getText().toString().trim().equals(""))||(mBirthdayDate == null)) {
            ToastUtil.show(mContext, "请设置出生日期");
            return;
        }
        if (mHeightTv.getText().toString().trim().equals("")||mHeightTv.getText().toString().equals("0")) {
            ToastUtil.show(mContext, "身高未设置！");
            return;
        }

        Map<String, String> mParams = new HashMap<>();

        boolean isMan = mSexRbs[0].isChecked();
        mParams.put("sex", String.valueOf(isMan ? 1 : 0));
        mParams.put("height", mHeightTv.getText().toString().trim());
        mParams.put("weight", mGoalWeightTv.getText().toString().trim());
        mParams.put("birthday", mBirthdayTv.getText().toString().trim());
        mParams.put("name", mNameEt.getText().toString());
        // The stored id is passed along, and it is "-2" when no account was stored.
        mParams.put("s_sub_id", s_sub_id);

        // Writes only to preferences and the database; no server call is made.
        editDB(mParams);

        // Edit mode returns a result to the caller. Other modes open MainActivity first.
        if(requestType == REQUEST_TYPE_EDIT){
            setResult(RESULT_OK);
        }else {
            startActivity(new Intent(this,MainActivity.class));
        }
        finish();
    }

    private void saveEditMessage() {

        // Same checks as createUser, except that here the region is checked after headImgUrl is
        // prepared.
        if (mNameEt.getText().toString().trim().equals("")) {
            ToastUtil.show(mContext, "姓名为空了呢");
            return;
        }
        if (mBirthdayTv.getText().toString().trim().equals("")) {
            ToastUtil.show(mContext, "出生日期不能为空！");
            return;
        }
        if (mHeightTv.getText().toString().trim().equals("")||mHeightTv.getText().toString().equals("0")) {
            ToastUtil.show(mContext, "身高未设置！");
            return;
        }

        String headImgUrl = mUploadImageUrl;
        // Normalizes null or blank to "", so headimg is left out below and the server keeps its
        // current image.
        if (headImgUrl == null || headImgUrl.trim().equals("")) {
            headImgUrl = "";
        }
        if (mProvinceTv.getText().toString().trim().equals("")) {
            ToastUtil.show(mContext, "地区未设置");
            return;
        }
        final Map<String, String> params = new HashMap<>();
        boolean isMan = mSexRbs[0].isChecked();
        params.put("sex", String.valueOf(isMan ? 1 : 0));
        params.put("height", mHeightTv.getText().toString().trim());
        params.put("weight", mGoalWeightTv.getText().toString().trim());
        params.put("birthday", mBirthdayTv.getText().toString().trim());
        params.put("name", mNameEt.getText().toString().trim());
        params.put("province",mProvince);
        params.put("city",mCity);
        if (!headImgUrl.equals("")) {
            params.put("headimg", headImgUrl);
        }

        // Posts the edit. On success saveEditMessageSuccess mirrors the data locally; on failure
        // the back button will not report RESULT_OK.
        RetrofitManager.getInstance(getApplicationContext()).getApiService(Api.class)
                .changeUserInfo(params)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new Consumer<UpdateUserInfo>() {
                    @Override
                    public void accept(UpdateUserInfo updateUserInfo) throws Exception {
                        saveEditMessageSuccess(params);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mHasEditMessage = false;
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable,MyApplication.getInstance(),EditUserMessageActivity.this));
                    }
                });
    }

    private void getUserMessage(boolean isNetAvailable) {
        // Add and visitor modes have no server profile to load.
        if (isVisitor)return;
        if (isAddUser)return;
        if (isNetAvailable) {
            RetrofitManager.getInstance(getApplicationContext()).getApiService(Api.class)
                    .getUserInfo()
                    .compose(RxUtil.rxSchedulerHelper())
                    .subscribe(new Consumer<UserMessageInfo>() {
                        @Override
                        public void accept(UserMessageInfo userMessageInfo) throws Exception {
                            bindData(userMessageInfo.getData());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable,MyApplication.getInstance(),EditUserMessageActivity.this));
                        }
                    });
        }
    }

    private void saveEditMessageSuccess(Map<String,String> params){
        // editDB and the local row need s_sub_id, which is not part of the server request.
        params.put("s_sub_id",s_sub_id);
        editDB(params);
        ToastUtil.show(mContext, "信息已保存");
        mHasEditMessage = true;
        // Only init and edit modes reach this method, because add and visitor saves take other
        // paths.
        if (requestType == REQUEST_TYPE_INIT) {
            setResult(RESULT_OK);
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
        }
        if (requestType == REQUEST_TYPE_EDIT) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Writes age, sex, height and s_sub_id to preferences, then updates the loaded local User or
     * inserts a new one. Name, province and city are not stored locally. Age is computed from
     * the birthday text, which is also set where mBirthdayDate is not (a height that fails to
     * parse skips it on load).
     */
    private void editDB(Map<String,String> params){
        // Age is computed from the birthday string each time, so it follows a changed birthday.
        SPUtils.setParam("user_config", mContext, "age", String.valueOf(TimeUtil.getUserAgeByBirthDay(params.get("birthday"))));
        SPUtils.setParam("user_config", mContext, "sex", params.get("sex"));
        SPUtils.setParam("user_config", mContext, "height", params.get("height"));
        SPUtils.setParam("user_config", mContext, "s_sub_id", params.get("s_sub_id"));

        if (mUser != null) {
            //本地存在-更新本地即可
            mUser.setBirthday(params.get("birthday"));
            mUser.setWeight(params.get("weight"));
            mUser.setHeight(params.get("height"));
            mUser.setSex(String.valueOf(params.get("sex")));
            // The head icon is mUserHandIconUrl: the loaded local row's, or the newly uploaded
            // URL.
            mUser.setHead_icon(mUserHandIconUrl);
            // Keeps the row's id equal to the stored preference.
            mUser.setS_sub_id(String.valueOf(s_sub_id));
            SPUtils.setParam("user_config", mContext, "s_sub_id", String.valueOf(mUser.getS_sub_id()));
            UserDao userDao = new UserDao(mContext);
            userDao.update(mUser);
        } else {
            //本地不存在-新建
            mUser = new User();
            // A new row has no name or region, which matches the preference fields above.
            mUser.setBirthday(params.get("birthday"));
            mUser.setWeight(params.get("weight"));
            mUser.setHeight(params.get("height"));
            mUser.setSex(params.get("sex"));
            mUser.setHead_icon(mUserHandIconUrl);
            mUser.setS_sub_id(params.get("s_sub_id"));
            SPUtils.setParam("user_config", mContext, "s_sub_id", mUser.getS_sub_id());
            UserDao userDao = new UserDao(mContext);
            userDao.add(mUser);
        }
    }

    private void bindData(UserMessageInfo.DataBean data) {
        // A null payload leaves the local prefill from initViewsAndEvent in place.
        if(data == null ){
            ToastUtil.show(mContext,"数据为空");
            return;
        }
        mNameEt.setText(data.getName());
        mHeightTv.setText(data.getHeight());
        mGoalWeightTv.setText(data.getWeight());
        mBirthdayTv.setText(data.getBirthday());
        mProvinceTv.setText(data.getProvince() + "    " + data.getCity());
        mProvince = data.getProvince();
        mCity = data.getCity();
        // Server sex "1" selects man and any other value selects woman, the opposite default from
        // the local branch, which checks for "0".
        switchSexCheck(data.getSex().equals("1") ? mSexRbId[0] : mSexRbId[1]);

        // Draws the server image, scaled to 80 dp square and rounded. The default icon is shown on
        // error.
        Glide.with(this).load(data.getHeadimg())
                .transform(new GlideRoundTransform(this))
                .override(DensityUtil.dip2px(mContext, 80), DensityUtil.dip2px(mContext, 80))
                .crossFade()
                .error(R.mipmap.ic_default_user_headic)
                .into(mUserHeadIconImgv);
        // Same parsing as the local prefill, so a server birthday that parses also moves the
        // picker to that date.
        try {
            mHeight = Integer.parseInt(data.getHeight());
            mBirthdayDate = TimeUtil.strToDateLong(data.getBirthday(),"yyyy-MM-dd");
            mTimePopupWindow.setTime(mBirthdayDate);
        }catch (Exception e){}
    }

    private void changeHeadImg(String uri) {
        // Uses the application context and the local cropped file path, so the header shows the
        // cropped image rather than the uploaded URL.
        Glide.with(mContext.getApplicationContext()).load(uri)
                .transform(new GlideRoundTransform(mContext))
                .error(R.mipmap.ic_default_user_headic)
                .into(mUserHeadIconImgv);
        ToastUtil.show(mContext, "头像上传完成");
        // Clears the busy flag so another image can be picked.
        isUpUserHandimg = false;
    }

    private void startUploadImageService() {
        Intent startIntent = new Intent(this, UploadCloudService.class);
        // The service is started first because bindService is called with flags 0, which do not
        // create the service. The upload begins in onServiceConnected.
        startService(startIntent);
        try {
            mServiceConn = new UploadImageServiceConnection();
            bindService(startIntent, mServiceConn, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void destroyConn() {
        try {
            // Unbinds before stopping. If no binding exists, the exception is caught and printed.
            unbindService(mServiceConn);
            Intent stopIntent = new Intent(this, UploadCloudService.class);
            mServiceConn = null;
            stopService(stopIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the capture and crop files, ends any upload binding, and drops the broadcast
        // receiver.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        if (croppedFile != null && croppedFile.exists()) {
            croppedFile.delete();
        }
        if (mServiceConn != null) {
            destroyConn();
        }
        if (localReceiver != null) {
            localBroadcastManager.unregisterReceiver(localReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "onRequestPermissionsResult() permissionsCount:" + permissions.length);
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0) {
            // Results are appended, so several callbacks add up until their total equals the
            // number requested in checkPermission.
            for (int result : grantResults) {
                mRequestPermissionResult.add(result);
            }

            if (mRequestPermissionResult.size() == mRequestPermissionCount) {
                // The source dialog opens only when every requested permission was granted;
                // otherwise a toast directs the user to settings.
                if (EPermissionUtil.isAllPermissionGranted(mRequestPermissionResult)) {
                    setUserHandIcon();
                } else {
                    ToastUtil.show(mContext, "应用申请相机、读写SD卡等 权限拒绝 ，请在设置 > 权限设置 中允许");
                }
            }
        }
    }

    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Failure only clears the busy flag; the stored URLs keep their earlier values.
            if (action.equals(Config.BROADCAST_ACTION_FAILED)) {
                ToastUtil.show(context, "上传头像失败");
                isUpUserHandimg = false;
            } else if (action.equals(Config.BROADCAST_ACTION_SUCCESS)) {
                ArrayList<String> arrayList = intent.getStringArrayListExtra(Config.FILE_URL_LIST);
                // Only the first returned URL is kept. It goes to the server as headimg and to the
                // local record, while the header image is drawn from the local cropped file.
                mUploadImageUrl = arrayList.get(0);
                mUserHandIconUrl = mUploadImageUrl;
                changeHeadImg(path);
            }
            // Either outcome ends the upload by unbinding and stopping the service.
            if (mServiceConn != null) {
                destroyConn();
            }
        }
    }

    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registers for exactly the two upload result actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Config.BROADCAST_ACTION_SUCCESS);
        intentFilter.addAction(Config.BROADCAST_ACTION_FAILED);
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    private class UploadImageServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ToastUtil.show(EditUserMessageActivity.this, "开始上传头像");
            // The binder is cast to the service's own type, so the service must return an
            // UploadFileBinder.
            UploadCloudService.UploadFileBinder uploadFileBinder = (UploadCloudService.UploadFileBinder) iBinder;

            List<String> compressList = new ArrayList<>();
            compressList.add(path);

            List<String> pathList = new ArrayList<>();
            int count = compressList.size();
            for (int i = 0; i < count; i++) {
                String tempPath = compressList.get(i);
                int len = tempPath.length();
                // Inserts "compress" before the last four characters, which assumes a
                // four-character extension; for example, ".../a.jpg" becomes ".../acompress.jpg".
                String front = tempPath.substring(0, len - 4);
                String back = tempPath.substring(len - 4);
                String compressPath = front + "compress" + back;
                pathList.add(compressPath);
                ImageCompressUtil.compressImage(tempPath, compressPath);
            }

            // Uploads the compressed copy under the "headpic" tag, and the result comes back as a
            // local broadcast.
            uploadFileBinder.startUpload(pathList, "headpic");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    @Override
    public void onTimeSelect(Date date) {
        // Rejects dates after now and keeps the previous birthday.
        if (date.getTime() > new Date().getTime()) {
            ToastUtil.show(mContext, "请选择正确的出生日期！");
            return;
        }
        // Stores the date both as yyyy-MM-dd text for the form and as a Date, which saveVisitor
        // checks.
        String dateStr = TimeUtil.formatDateToString(date.getTime(), "yyyy-MM-dd");
        mBirthdayTv.setText(dateStr);
        mBirthdayDate = date;
    }
}
