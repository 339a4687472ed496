/*
 * Shows a settings screen for the server addresses and a set of on/off switches, and writes the
 * user's edits back when they submit. onCreate inflates the layout. initLayout then fills each
 * field from static flags in HttpUtil and LogUtil and from the host/port pairs held by
 * SettingManager, and setListener attaches the submit and cancel handlers. On submit, the switch
 * texts become static flags (some are also handed to SettingIpUtils). The three address strings go
 * to SettingIpUtils, which returns a status code for each. Only when all three report 0 are the
 * parsed hosts and ports copied into SettingManager and the screen closed.
 */
package com.ralrovik.ums.aas.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

/**
 * Implements ActionHandlerListener so that a skin-change callback can reapply the backgrounds
 * while this screen is open.
 */
public class SettingIPActivity extends BaseActivity  implements ActionHandlerListener {
    private static final String TAG = "SettingIPActivity";

    private RelativeLayout settingSkinBackground;
    private EditText loginSignedt;//注册服务器IP
    private EditText loginAddressedt;//登录服务器IP
    private EditText loginHttpsTvEt;//Https
    private Button loginSettingBack;
    private Button loginSettingSuccbtn;
    private TextView titleTxt;
    /**
     * Each of these six fields shows a switch as the literal text "true" or "false"; submit reads
     * the text back and compares it as a string.
     */
    private EditText isTlsEt;
    private EditText isVerfEt;
    private EditText isSGAceEt;
    private EditText isDebugEt;
    private EditText isGzipEt;
    private EditText snsIsTttps;

    private SettingManager settingManager;//用来获得IP地址和端口
    private LinearLayout titleBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because Android rejects a window feature request
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);

        settingManager = SettingManager.getInstance();

        // initLayout must run first: setListener and setImage both use the views it looks up, and
        // those fields are null until then.
        initLayout();//初始化控件
        setListener();//添加按钮的监听事件

        setImage();//设置皮肤
    }

    /**
     * Called from onCreate and again from actionSuccess on CHANGE_SKIN, so it must only set
     * drawables on views that initLayout has already found.
     */
    public void setImage() {
        /**
         *
         * 标题背景
         */

        titleBackground.setBackgroundResource(R.drawable.relaxation_rcs_title);

        /**
         *
         * 主背景
         */
        settingSkinBackground.setBackgroundResource(R.drawable.login_bg);

        /*
        * 标题提交按钮背景*/
        loginSettingSuccbtn.setBackgroundResource(R.drawable.relaxation_title_right_button);
    }

    protected void initLayout() {

        titleBackground = (LinearLayout) this.findViewById(R.id.setting_ip);

        settingSkinBackground = (RelativeLayout) this.findViewById(R.id.setting_relatlayout);

        titleTxt = (TextView) this.findViewById(R.id.title_txt);

        loginSignedt = (EditText) this.findViewById(R.id.login_signedt);//注册地址

        loginAddressedt = (EditText) this.findViewById(R.id.login_addressedt);//登录地址

        loginHttpsTvEt = (EditText) this.findViewById(R.id.login_https_tv_et);

        loginSettingSuccbtn = (Button) this.findViewById(R.id.title_right_btn);//右边提交按钮
        loginSettingBack = (Button) this.findViewById(R.id.title_left_btn);//左边取消按钮
        loginSettingBack.setText(R.string.cancel);

        loginSettingSuccbtn.setVisibility(View.VISIBLE);
        loginSettingBack.setVisibility(View.VISIBLE);

        titleTxt.setText(getResources().getText(R.string.setting));

        isTlsEt = (EditText) this.findViewById(R.id.login_istls_et);
        snsIsTttps = (EditText) this.findViewById(R.id.login_sns_https_et);

        // Reflects the current static value rather than a stored preference, so the screen shows
        // what is in effect for this process.
        if (HttpUtil.isTLSNeed) {
            isTlsEt.setText("true");
        } else {
            isTlsEt.setText("false");
        }

        isVerfEt = (EditText) this.findViewById(R.id.login_isServerCertificate_et);

        if (HttpUtil.isServerCertificate) {
            isVerfEt.setText("true");
        } else {
            isVerfEt.setText("false");
        }

        isSGAceEt = (EditText) this.findViewById(R.id.login_isAccessSG_et);

        if (HttpUtil.isAccessSG) {
            isSGAceEt.setText("true");
        } else {
            isSGAceEt.setText("false");
        }

        isDebugEt = (EditText) this.findViewById(R.id.login_isdebug_et);

        if (LogUtil.DEBUG) {
            isDebugEt.setText("true");
        } else {
            isDebugEt.setText("false");
        }
        isGzipEt = (EditText) this.findViewById(R.id.login_isGzip_et);

        if (HttpUtil.isGZIP) {
            isGzipEt.setText("true");
        } else {
            isGzipEt.setText("false");
        }

        if (HttpUtil.snsIsHttps) {
            snsIsTttps.setText("true");
        } else {
            snsIsTttps.setText("false");
        }

        // Host and port are stored separately and are joined into a single "host:port" text for
        // editing.
        String ipAddress = settingManager.getAAS_IP();
        String ipPort = settingManager.getAAS_Port();
        String httpsIpAddress = settingManager.getAAS_IP_HTTPS();
        String httpsIpPort =  settingManager.getAAS_Port_HTTPS();//Https port

        // Java concatenation turns null into the text "null", so null or empty parts become ""
        // first. With no host and port "8080", the field shows ":8080" instead of "null:8080".
        if (StringUtil.isNullOrEmpty(ipAddress)) {
            ipAddress = "";
        }

        if (StringUtil.isNullOrEmpty(ipPort)) {
            ipPort = "";
        }

        if (StringUtil.isNullOrEmpty(httpsIpAddress)) {
            httpsIpAddress = "";
        }

        if (StringUtil.isNullOrEmpty(httpsIpPort)) {
            httpsIpPort = "";
        }


        String iprot = ipAddress + ":" + ipPort;
        String iprotHttps = httpsIpAddress + ":" + httpsIpPort;
        loginAddressedt.setText(iprot);
        // Puts the cursor at the end of the prefilled text so the user can append or delete from
        // there.
        loginAddressedt.setSelection(iprot.length());
        loginHttpsTvEt.setText(iprotHttps);
        loginHttpsTvEt.setSelection(iprotHttps.length());


        // The portal pair fills the registration field, and submit writes the registration field
        // back to these same portal settings.
        String updateAddress = settingManager.getPORTAL_IP();
        String updatePort = settingManager.getPORTAL_Port();
        if (StringUtil.isNullOrEmpty(updateAddress)) {
            updateAddress = "";
        }

        if (StringUtil.isNullOrEmpty(updatePort)) {
            updatePort = "";
        }

        String registerip = updateAddress + ":" + updatePort;
        loginSignedt.setText(registerip);
        loginSignedt.setSelection(registerip.length());
    }

    protected void setListener() {
        //添加提交事件的监听器
        loginSettingSuccbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All inputs are trimmed, so leading or trailing spaces never reach the
                // comparisons or SettingIpUtils.
                String signIpAndPort = loginSignedt.getText().toString().trim();
                String loginIpAndPort = loginAddressedt.getText().toString().trim();

                String loginIpAndPortHttps = loginHttpsTvEt.getText().toString().trim();

                String isTlsNeed = isTlsEt.getText().toString().trim();
                String isServerVer = isVerfEt.getText().toString().trim();

                String isSG = isSGAceEt.getText().toString().trim();

                String isDebug = isDebugEt.getText().toString().trim();

                String isGzip = isGzipEt.getText().toString().trim();

                String snsHttps = snsIsTttps.getText().toString().trim();
                // 所有开关参数都不能为空
                if (StringUtil.isNullOrEmpty(isTlsNeed)
                        || StringUtil.isNullOrEmpty(isServerVer)
                        || StringUtil.isNullOrEmpty(isSG) || StringUtil.isNullOrEmpty(isDebug) || StringUtil.isNullOrEmpty(isGzip) || StringUtil.isNullOrEmpty(snsHttps)) {
                    // If any switch field is blank, the handler returns silently: no toast is
                    // shown, and no flags or addresses change.
                    return;
                }

                // 设置是否是https访问,保存到 HttpUtil 和 SettingIpUtils 里面
                if (isTlsNeed.equals("true")) {
                    HttpUtil.isTLSNeed = true;
                    SettingIpUtils.getInstance(SettingIPActivity.this).setIsTls(isTlsNeed);
                } else {
                    HttpUtil.isTLSNeed = false;
                    SettingIpUtils.getInstance(SettingIPActivity.this).setIsTls(isTlsNeed);

                }

                // 设置是否校验https证书,保存到 HttpUtil 和 SettingIpUtils 里面
                if (!isServerVer.equalsIgnoreCase("false")) {
                    HttpUtil.isServerCertificate = true;
                    SettingIpUtils.getInstance(SettingIPActivity.this).setIsServerVer("true");
                } else {
                    HttpUtil.isServerCertificate = false;
                    SettingIpUtils.getInstance(SettingIPActivity.this).setIsServerVer(isServerVer);

                }

                // 设置是否用SG访问,保存到 HttpUtil 和 SettingIpUtils 里面
                if (isSG.equals("true")) {
                    HttpUtil.isAccessSG = true;
                    SettingIpUtils.getInstance(SettingIPActivity.this).setIsSg(isSG);
                } else {
                    HttpUtil.isAccessSG = false;
                    SettingIpUtils.getInstance(SettingIPActivity.this).setIsSg(isSG);

                }

                // 设置SNS协议是http还是https,保存到 HttpUtil 里面
                if (snsHttps.equals("true")) {
                    // SNS HTTPS, debug logging and gzip are only assigned to static fields here
                    // and are not passed to SettingIpUtils.
                    HttpUtil.snsIsHttps = true;
                } else {
                    HttpUtil.snsIsHttps = false;
                }

                // 设置日志是否打开,保存到 LogUtil  里面
                if (isDebug.equals("true")) {
                    LogUtil.DEBUG = true;
                } else {
                    LogUtil.DEBUG = false;
                }
                // 设置请求是否进行gzip压缩,保存到 HttpUtil  里面
                if (isGzip.equals("true")) {
                    HttpUtil.isGZIP = true;
                } else {
                    HttpUtil.isGZIP = false;
                }

                // All switches are applied before the address checks, so they take effect even
                // when the addresses are rejected and the screen stays open.
                LogUtil.i(TAG, "HttpUtil.isTLSNeed = " + HttpUtil.isTLSNeed + "  HttpUtil.isServerCertificate = "
                        + HttpUtil.isServerCertificate + "  HttpUtil.isAccessSG = " + HttpUtil.isAccessSG);


                // 判断输入的ip地址是否为空
                if (StringUtil.isNullOrEmpty(signIpAndPort)) {
                    // ip为空
                    Toast.makeText(SettingIPActivity.this, R.string.aas_ip_empty, Toast.LENGTH_SHORT).show();

                } else {

                    // All three setters run before any result is checked, so each address is
                    // handed to SettingIpUtils even if an earlier one has failed. The branches
                    // below treat -2 as a format error, -1 as a failure and 0 as success.
                    int signSuc = SettingIpUtils.getInstance(SettingIPActivity.this).setSignIpAddressAndPort(signIpAndPort);
                    int loginSuc = SettingIpUtils.getInstance(SettingIPActivity.this).setLoginIpAddressAndPort(loginIpAndPort);

                    int loginSucHttps = SettingIpUtils.getInstance(SettingIPActivity.this).setLoginIpAddressAndPortHttps(loginIpAndPortHttps);

                    // ip或者端口格式错误
                    if (loginSuc == -2 || signSuc == -2) {
                        // -2 is tested before -1, so if the login address returns -1 and the
                        // registration address returns -2, the format-error message is shown.
                        Toast.makeText(SettingIPActivity.this, R.string.aas_ip_format_error, Toast.LENGTH_SHORT).show();

                    } else if (loginSuc == -1 || signSuc == -1) {
                        // The HTTPS result is not tested for -2 or -1 here. Any nonzero HTTPS code
                        // fails the success test below and falls through to the generic failure
                        // toast.
                        Toast.makeText(SettingIPActivity.this, R.string.aas_ip_set_fail, Toast.LENGTH_SHORT).show();
                    } else if (loginSuc == 0 && signSuc == 0 && loginSucHttps == 0) {
                        // ip地址设置成功
                        settingManager.setAAS_IP(SettingIpUtils.getInstance(SettingIPActivity.this).getLoginIpAddress());
                        // The split host and port are read back from SettingIpUtils getters after
                        // its setters have parsed the "host:port" text, rather than being split
                        // here.
                        settingManager.setAAS_Port(SettingIpUtils.getInstance(SettingIPActivity.this).getLoginIpPort());

                        settingManager.setAAS_IP_HTTPS(SettingIpUtils.getInstance(SettingIPActivity.this).getLoginIpAddressHttps());
                        settingManager.setAAS_Port_HTTPS(SettingIpUtils.getInstance(SettingIPActivity.this).getLoginIpPortHttps());


                        LogUtil.v("enc", "https ip and port :"  + SettingIpUtils.getInstance(SettingIPActivity.this).getLoginIpAddressHttps() + SettingIpUtils.getInstance(SettingIPActivity.this).getLoginIpPortHttps());


                        // The registration field is saved as the portal address, which matches how
                        // initLayout built that field.
                        settingManager.setPORTAL_IP(SettingIpUtils.getInstance(SettingIPActivity.this).getSignIpAddress());
                        settingManager.setPORTAL_Port(SettingIpUtils.getInstance(SettingIPActivity.this).getSignIpPort());
                        Toast.makeText(SettingIPActivity.this, R.string.aas_ip_set_success, Toast.LENGTH_SHORT).show();
                        // Hides the keyboard before finish so that it does not remain on screen
                        // over the previous activity.
                        hideInputMethodManager();
                        finish();
                    } else {
                        // ip地址设置失败
                        Toast.makeText(SettingIPActivity.this, R.string.aas_ip_set_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Cancel closes the screen without touching any flag or address, because all changes are
        // applied only in the submit handler.
        loginSettingBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, as on successful submit.
                hideInputMethodManager();
                SettingIPActivity.this.finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    //关闭输入法
    public void hideInputMethodManager() {
        // Both lookups hide the soft keyboard for the window token of whichever view currently has
        // focus.
        InputMethodManager imSign = (InputMethodManager) loginSignedt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imSign.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        InputMethodManager imAdd = (InputMethodManager) loginAddressedt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imAdd.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void actionSuccess(ActionTypes action, String msg) {
        // Only CHANGE_SKIN is handled, by redrawing the three backgrounds; every other action type
        // is ignored.
        switch (action) {
            case CHANGE_SKIN:
                setImage();
                break;

            default:
                //Do nothing.
                break;
        }
    }


    /**
     * Failures reported through the listener are ignored, so a failed skin change leaves the
     * current backgrounds in place.
     */
    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
    }
}
