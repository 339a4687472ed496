/*
 * Activity that shows the about layout and, when created, sends one two-step login request through
 * the AASManager singleton. It passes itself as the ActionHandlerListener together with an
 * ActionTypes tag, so results come back to actionSuccess or actionFailure labelled with that tag.
 * The other private helpers build login, multiple-auth flag, verify4Setting, getDyncPasswd and
 * trusted-list requests in the same way from fixed account values and the device ID from
 * RalroVikDroid.
 */
package com.ralrovik.ums;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.more.setting.model.TrustClientInfo;
import com.ralrovik.ums.utils.DecodeUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

public class InterfaceTestActivity extends Activity implements
        ActionHandlerListener {

    /**
     * Length of the random nonce that login() generates.
     */
    public static final int SIX = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_ralrovik);
        twoSetupLogin();
    }

    private void login() {
        String nonce = StringUtil.randomString(SIX);
        AASManager.getInstence().login("+70000000001", "123456", nonce, this,
                ActionTypes.LOGIN);
    }

    private void setAuthMultipleFlag() {
        AASManager.getInstence().setAuthMultipleFlag(this,
                ActionTypes.SET_AUTHMULTIPLEFLAG, "+70000000001", "1",
                RalroVikDroid.getTrustClientDeviceId());
    }

    private void getVerify4Setting() {
        // Same AASManager call as verify4Setting() below, but with flag "0" and null in place of
        // the code, the TrustClientInfo and the last argument.
        AASManager.getInstence().verify4Setting(this,
                ActionTypes.GET_VERIFY4SETTING, "+70000000002", "0", null,
                null, null);
    }

    private void verify4Setting() {
        String secInfo = "377006";
        // Describes this handset to the server: the Build model as description, the combined
        // IMEI/ANDROID_ID value from RalroVikDroid as ID, and a fixed display name.
        TrustClientInfo trustClientInfo = new TrustClientInfo();
        String model = android.os.Build.MODEL;
        trustClientInfo.setDeviceDesc(model);
        trustClientInfo.setDeviceId(RalroVikDroid.getTrustClientDeviceId());
        trustClientInfo.setDeviceName("MyAndroid");
        AASManager.getInstence().verify4Setting(this,
                ActionTypes.VERIFY4SETTING, "+70000000002", "1", secInfo,
                trustClientInfo, null);
    }

    private void twoSetupLogin() {
        String secInfo = "272011";
        String nonce = "CUTlmw";
        String aaaAsserId = "+70000000001";
        String aaapwd = "123456";
        // The SHA-256 digest of secInfo is placed between the account ID and the nonce, and that
        // whole string is hashed again. So the same account, code and nonce always give the same
        // clientInfo.
        String clientInfo = DecodeUtil.SHA256_Encode(aaaAsserId
                + DecodeUtil.SHA256_Encode(secInfo) + nonce);
        String aaasvtp = "2000000";
        String authtype = "4";
        String deviceID = RalroVikDroid.getTrustClientDeviceId();
        AASManager.getInstence().twoSetupLogin(aaaAsserId, aaapwd, nonce,
                secInfo, clientInfo, aaasvtp, authtype, deviceID, this,
                ActionTypes.TWO_SETUP_VERIFY);
    }

    private void getDyncPasswd() {
        // Unlike login(), this nonce is the current time in milliseconds written as decimal
        // digits, not a random string.
        String nonce = "" + System.currentTimeMillis();
        String op = "0";
        String aaasvtp = "5";
        String aaaAsserId = "+70000000001";
        String aaapwd = "123456";
        AASManager.getInstence().getDyncPasswd(this,
                ActionTypes.GET_DYNC_PASSWD, nonce, op, aaasvtp, aaaAsserId,
                aaapwd);
    }

    private void getTrustedList() {
        AASManager.getInstence().getTrustedList(this,
                ActionTypes.GET_TRUSTED_DEVICES, "+70000000003");
    }

    @Override
    public void actionSuccess(ActionHandlerListener.ActionTypes action, String msg) {

    }

    @Override
    public void actionFailure(ActionHandlerListener.ActionTypes action, ErrorTypes errorType,
            String errorMsg) {

    }
}
