/*
 * Shows the user's wallet: the balance, the real-name verification state and a pull-to-refresh
 * bill list. onCreate binds the views and requests wallet info, and the flipper shows the network
 * handle view while that request runs. On success it shows the content page, requests the bill
 * list and fills in the balance and the verification panel. Both requests go through inner helper
 * subclasses whose callbacks update the views. Returning with RESULT_OK from verification or
 * cash-out, or tapping retry, reloads the wallet from the start.
 */
package com.altavio.activitys.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.adapters.BillDetailsAdapter;
import com.altavio.components.NetworkHandleView;
import com.altavio.models.wallet.BillDetailModel;
import com.altavio.models.wallet.IDCardModel;
import com.altavio.models.wallet.WalletModel;
import com.altavio.utils.NumUtils;
import com.altavio.utils.httphelper.GetListHelper;
import com.altavio.utils.httphelper.GetModelHelper;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener, NetworkHandleView.OnRetryClickListener {

    // 详单列表信息
    @Bind(R.id.lv_detail)
    PullToRefreshListView detailListView;

    @Bind(R.id.tv_wallet_no_data)
    TextView noDataView;

    // 实名认证按钮
    @Bind(R.id.tv_auth)
    TextView authButton;

    @Bind(R.id.vf_wallet)
    ViewFlipper flipper;

    @Bind(R.id.network_handle_view_wallet)
    NetworkHandleView handleView;

    @Bind(R.id.tv_wallet_common_problem)
    TextView commonProblemView;

    @Bind(R.id.tv_get_now)
    TextView getNowView;

    @Bind(R.id.ll_no_auth)
    LinearLayout noAuthLayout;

    @Bind(R.id.tv_balance)
    TextView balanceView;

    /**
     * Both helpers are created on first use and reused for later requests.
     */
    private UserWalletAction walletAction;
    private UserBillListAction billListAction;
    private BillDetailsAdapter billAdapter;

    /**
     * Built from the logged-in user's key in loadWallet, which onCreate calls before any bill
     * request can run, and sent as the request body.
     */
    private String keyParams;

    /**
     * The verification and cash-out screens share this code, so onActivityResult reloads after
     * either one returns RESULT_OK.
     */
    private static final int REQUEST_CODE = 256;

    private String pageParams;

    /**
     * Last wallet returned by the server. It stays null until the first load succeeds and is
     * passed on to the verification and cash-out screens.
     */
    private WalletModel walletModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.bind(this);

        setTitleText(R.string.my_wallet);
        billAdapter = new BillDetailsAdapter();
        // The adapter goes on the inner ListView wrapped by the pull-to-refresh view, not on the
        // wrapper itself.
        ListView theTableView = detailListView.getRefreshableView();
        theTableView.setAdapter(billAdapter);

        initViews();
        loadWallet();
    }

    private void initViews() {
        getNowView.setOnClickListener(this);
        authButton.setOnClickListener(this);
        commonProblemView.setOnClickListener(this);

        detailListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 0 and pull-up moves on one page, and both then call
                // the same loader.
                pageNo = 0;
                loadBillList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo++;
                loadBillList();
            }
        });
    }

    /**
     * Only ID card status 1 shows the cash-out button. A null wallet, a null ID card or any other
     * status shows the verification panel instead.
     */
    private void updateWallet(WalletModel model) {
        if (model != null) {
            balanceView.setText(NumUtils.formatFloat(model.balance));

            if (model.idCardModel != null && model.idCardModel.status == 1) {
                showGetNowButton();
            } else {
                updateAuthStatus(model.idCardModel);
            }
        } else {
            updateAuthStatus((IDCardModel) null);
        }
    }

    /**
     * A null model means nothing has been submitted, so the button offers to verify now. Status -1
     * reads as failed, and any other status reads as pending.
     */
    private void updateAuthStatus(IDCardModel model) {
        noAuthLayout.setVisibility(View.VISIBLE);
        getNowView.setVisibility(View.GONE);

        if (model == null) {
            authButton.setText(getString(R.string.auth_right_now));
        } else {
            String buttonStr = model.status == -1 ? "认证失败" : "认证中";

            authButton.setText(buttonStr);
        }
    }

    /**
     * Reads the walletModel field, not the model given to updateWallet; onModelLoaded assigns the
     * field first, so the two match. A zero or negative balance disables the button and switches
     * its text colour.
     */
    private void showGetNowButton() {
        getNowView.setVisibility(View.VISIBLE);
        noAuthLayout.setVisibility(View.GONE);

        getNowView.setEnabled(walletModel.balance > 0);
        getNowView.setTextColor(getResources().getColor(walletModel.balance > 0 ? R.color.C1 : R.color.C13));
    }

    private void showContent() {
        // Child 0 is the content page and child 1 the loading or error view, and the child is
        // switched only when it differs.
        if (flipper.getDisplayedChild() != 0) {
            flipper.setDisplayedChild(0);
        }
        handleView.stopIconAnimation();
    }

    /**
     * Used both while loading and after a failure: onError passes false, which sets state 2
     * instead of 4.
     */
    private void showLoadingState(boolean isOnloading) {
        if (flipper.getDisplayedChild() != 1) {
            flipper.setDisplayedChild(1);
        }
        // 4: 加载中, 2: 加载失败
        handleView.setState(isOnloading ? 4 : 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wallet_common_problem:
                Intent toCommProblem = new Intent(this, LetoAgreementWebView.class);
                toCommProblem.putExtra("pointNum", 10);
                toCommProblem.putExtra("isUserPoint", true);
                startActivity(toCommProblem);
                break;
            case R.id.tv_auth:
                Intent intent = new Intent(this, RealNameAuthActivity.class);
                // The existing ID card record is sent only when one exists, so users who never
                // submitted get the screen without it.
                if (walletModel != null && walletModel.idCardModel != null) {
                    intent.putExtra("idCard_model", walletModel.idCardModel);
                }
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.tv_get_now:
                Intent toGet = new Intent(this, GetCashNewActivity.class);
                // Sends the current wallet, which is null if no load has succeeded yet.
                toGet.putExtra("wallet_model", walletModel);
                startActivityForResult(toGet, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * 获取钱包信息
     */
    private void loadWallet() {
        // Switches to the loading view first. UserWalletAction then shows either the content or
        // the failure state.
        showLoadingState(true);
        if (walletAction == null) walletAction = new UserWalletAction(this, WalletModel.class);
        if (keyParams == null) keyParams = "l_key=" + app.getUserModel().getKey();
        walletAction.postRequest("http://api.example:8082/wallet/walletService.jws?getWalletInfo", keyParams);
    }

    /**
     * 获取账单
     */
    final void loadBillList() {
        if (billListAction == null) {
            billListAction = new UserBillListAction(this, BillDetailModel.class);
        }
        if (pageParams == null) {
            pageParams = keyParams + "&page_size=" + pageSize + "&page_no=" + pageNo;
        }
        // The reply goes to UserBillListAction.
        billListAction.postRequest("http://api.example:8082/wallet/walletService.jws?billList", keyParams);
    }

    @Override
    public void onRetryClick() {
        loadWallet();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result leaves the shown wallet as it is.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            loadWallet();
        }
    }

    /**
     * 获取钱包信息action
     */
    class UserWalletAction extends GetModelHelper<WalletModel> {

        public UserWalletAction(Context context, Class<WalletModel> modelClass) {
            super(context, modelClass);
        }

        @Override
        public void onModelLoaded(WalletModel model, JSONObject source) {
            // walletModel is stored before updateWallet runs, so showGetNowButton reads the new
            // balance. The bill list is requested only after a wallet loads.
            showContent();
            walletModel = model;

            loadBillList();
            updateWallet(model);
        }

        @Override
        public void onError(String errorStr) {
            showLoadingState(false);
        }
    }

    /**
     * 账单列表 action
     */
    class UserBillListAction extends GetListHelper<BillDetailModel> {

        public UserBillListAction(Context context, Class<BillDetailModel> modelClass) {
            super(context, modelClass);
        }

        @Override
        public void onListLoaded(ArrayList<BillDetailModel> models, JSONObject source) {
            // Ends the refresh indicator in both callbacks before changing any view.
            detailListView.onRefreshComplete();

            // 没有账单
            if (models == null || models.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
                detailListView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                detailListView.setVisibility(View.VISIBLE);
                billAdapter.setItems(models);
            }

        }

        @Override
        public void onError(String s) {
            detailListView.onRefreshComplete();

            // Falls back to a fixed "failed to get bills" message when the server gives none, then
            // shows the no-data view as an empty list does.
            s = TextUtils.isEmpty(s) ? "获取账单失败" : s;
            T.showShortToast(MyWalletActivity.this, s);
            noDataView.setVisibility(View.VISIBLE);
            detailListView.setVisibility(View.GONE);
        }
    }
}
