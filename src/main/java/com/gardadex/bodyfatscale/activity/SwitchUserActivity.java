/*
 * Family-member switcher: loads the account's user list from the server into a ListView, marks the
 * member whose sub id matches the stored current id, and lets the user switch to, delete or add
 * members. Every change is followed by getUserData, which refills the same list and redraws the
 * adapter. A successful switch writes the member's sex, sub id, height and age into the
 * "user_config" preferences and, on back, reports RESULT_OK to the caller. The first list entry is
 * treated as the main account: it never shows a delete icon, and new members can be added only
 * while it is current.
 */
package com.gardadex.bodyfatscale.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.adapter.abslistview.CommonAdapter;
import com.gardadex.bodyfatscale.adapter.abslistview.ViewHolder;
import com.gardadex.bodyfatscale.bean.ResponseInfo;
import com.gardadex.bodyfatscale.bean.UpdateUserInfo;
import com.gardadex.bodyfatscale.bean.UserListInfo;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.response.HttpFailResponse;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.bodyfatscale.widget.GlideRoundTransform;
import com.gardadex.common.Logger;
import com.gardadex.common.Utils.SPUtils;
import com.gardadex.common.Utils.TimeUtil;
import com.gardadex.common.Utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

public class SwitchUserActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BodyFat.SwitchUserActivity";
    private ListView mListView;
    /**
     * Passed to the adapter in initViewsAndEvent; getUserData clears and refills this same object
     * instead of assigning a new list, then notifies the adapter.
     */
    private List<UserListInfo.DataBean> mUserList;
    /**
     * Sub id of the current member, read from preferences and updated after a successful switch;
     * row rendering and the add check compare against it.
     */
    private String s_sub_id = "";
    /**
     * Set after a successful switch and cleared when a switch fails; onBackPressed turns it into
     * RESULT_OK.
     */
    private boolean mHasChangeUser = false;


    @Override
    protected int setContentView() {
        return R.layout.activity_switch_user;
    }

    @Override
    protected void initDataAndParams() {
        // "-2" is returned when nothing is stored, and it is compared with the row sub ids like
        // any other value.
        s_sub_id = (String) SPUtils.getParam("user_config", mContext,
                "s_sub_id", "-2");
        mUserList = new ArrayList<>();

        getUserData();
    }

    /**
     * 获取家庭成员
     */
    private void getUserData() {
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .getUserList()
                .compose(RxUtil.<UserListInfo>rxSchedulerHelper())
                .subscribe(new Consumer<UserListInfo>() {
                    @Override
                    public void accept(UserListInfo info) throws Exception {
                        // The server list replaces the whole contents, so deleted members
                        // disappear and new ones appear on each reload.
                        mUserList.clear();
                        mUserList.addAll(info.getList());
                        ((CommonAdapter) mListView.getAdapter()).notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), SwitchUserActivity.this));
                    }
                });

    }

    @Override
    protected void initViewsAndEvent() {
        findViewById(R.id.imgv_top_bar_left_ic).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("切换用户");
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setAdapter(new CommonAdapter<UserListInfo.DataBean>(mContext,
                R.layout.item_layout_user, mUserList) {

            @Override
            protected void convert(ViewHolder holder, UserListInfo.DataBean entry, int position) {
                Glide.with(mContext)
                        .load(entry.getHeadimg())
                        .placeholder(R.mipmap.ic_default_user_headic)
                        .error(R.mipmap.ic_default_user_headic)
                        .transform(new GlideRoundTransform(mContext))
                        .into((ImageView) holder.getView(R.id.imgv_user_hand_icon));

                // Row 0 is labelled as the main account and never shows the delete icon; other
                // rows show the member's name with both icons.
                if (position == 0) {
                    holder.setText(R.id.tv_account_type, "主账号");
                    holder.getView(R.id.imgv_switch_user).setVisibility(View.VISIBLE);
                    holder.getView(R.id.imgv_delete_user).setVisibility(View.GONE);
                } else {
                    holder.setText(R.id.tv_account_type, entry.getName());
                    holder.getView(R.id.imgv_switch_user).setVisibility(View.VISIBLE);
                    holder.getView(R.id.imgv_delete_user).setVisibility(View.VISIBLE);
                }

                // The current member's row then hides both icons and shows the tv_is_master
                // marker, overriding the branch above, so the current member cannot be switched to
                // or deleted.
                if (s_sub_id.equals(entry.getSub_id())) {
                    holder.getView(R.id.imgv_switch_user).setVisibility(View.GONE);
                    holder.getView(R.id.imgv_delete_user).setVisibility(View.GONE);
                    holder.getView(R.id.tv_is_master).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_is_master).setVisibility(View.GONE);
                }
                // Positions are written on every bind because list rows are recycled; onClick
                // reads them back to find the member in mUserList.
                holder.getView(R.id.imgv_switch_user).setTag(position);
                holder.getView(R.id.imgv_delete_user).setTag(position);

            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                super.onViewHolderCreated(holder, itemView);

                // Listeners are attached once per created holder; the activity's onClick tells
                // rows apart by the position tag.
                holder.getView(R.id.imgv_switch_user).setOnClickListener(SwitchUserActivity.this);
                holder.getView(R.id.imgv_delete_user).setOnClickListener(SwitchUserActivity.this);

            }

        });

        ((TextView) findViewById(R.id.tv_add_user)).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 matches the add-member launch, and the list is reloaded whatever the
        // result code.
        if (requestCode == 2) {//添加用户
            getUserData();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only if the last switch attempt succeeded; otherwise the default result
        // is left.
        if (mHasChangeUser) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_user:
                // Does nothing until the list is loaded with the main account at index 0. Members
                // can be added only while that account is current.
                if (mUserList.isEmpty()) {
                    return;
                }
                // Index 0 is the main account, so adding is refused unless it is the current
                // member.
                if (!s_sub_id.equals(mUserList.get(0).getSub_id())) {
                    ToastUtil.show(this, "请在主账号状态下添加子账号");
                    return;
                }
                Intent intent = new Intent(SwitchUserActivity.this, EditUserMessageActivity.class);
                //跳转到编辑用户信息页
                intent.putExtra("request_type", EditUserMessageActivity.REQUEST_TYPE_ADD);
                startActivityForResult(intent, 2);
                break;
            case R.id.imgv_switch_user:
                // The tag holds the row position written in convert.
                switchUser((Integer) v.getTag());
                break;
            case R.id.imgv_delete_user:
                deleteUser((Integer) v.getTag());
                break;
            case R.id.imgv_top_bar_left_ic:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 删除用户
     */
    private void deleteUser(int position) {
        // Deletion is by the row's sub id; success shows a toast and reloads, failure only shows
        // the error.
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .deleteUser(mUserList.get(position).getSub_id())
                .compose(RxUtil.<ResponseInfo>rxSchedulerHelper())
                .subscribe(new Consumer<ResponseInfo>() {
                    @Override
                    public void accept(ResponseInfo info) throws Exception {
                        deleteUserSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), SwitchUserActivity.this));
                    }
                });
    }

    /**
     * 删除用户成功
     */
    private void deleteUserSuccess() {
        ToastUtil.show(mContext, "删除完成");
        getUserData();
    }

    /**
     * 切换用户
     */
    private void switchUser(final int position) {
        // position is final because the success callback reads the member from mUserList with it
        // after the server confirms the switch.
        RetrofitManager.getInstance(getApplicationContext())
                .getApiService(Api.class)
                .switchUser(mUserList.get(position).getSub_id())
                .compose(RxUtil.<UpdateUserInfo>rxSchedulerHelper())
                .subscribe(new Consumer<UpdateUserInfo>() {
                    @Override
                    public void accept(UpdateUserInfo updateUserInfo) throws Exception {
                        switchUserSuccess(position);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mHasChangeUser = false;
                        showError(HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), SwitchUserActivity.this));
                    }
                });

    }

    /**
     * 切换用户成功
     */
    private void switchUserSuccess(int position) {
        mHasChangeUser = true;
        //更新本地信息
        String sex = mUserList.get(position).getSex();
        String subId = mUserList.get(position).getSub_id();
        String height = mUserList.get(position).getHeight();
        String age = String.valueOf(TimeUtil.getUserAgeByBirthDay(mUserList.get(position).getBirthday()));
        SPUtils.setParam("user_config", mContext,
                "sex", sex);
        SPUtils.setParam("user_config", mContext,
                "s_sub_id", subId);
        SPUtils.setParam("user_config", mContext,
                "height", height);
        SPUtils.setParam("user_config", mContext,
                "age", age);
        Logger.d(TAG, "sex=" + sex + "---------s_sub_id=" + subId +"---------height=" + height + "--------age=" + age);

        // Updating s_sub_id before reloading moves the current-member marker and the hidden icons
        // to the new row.
        s_sub_id = mUserList.get(position).getSub_id();
        getUserData();

    }

}
