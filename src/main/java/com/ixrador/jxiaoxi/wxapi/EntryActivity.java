/*
 * Passes the launching intent to a WeChat SDK API built with the app id from resources, with this
 * activity as the handler, then finishes.
 */
package com.ixrador.jxiaoxi.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ixrador.jxiaoxi.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's callback screen: hands its intent to the WeChat SDK and closes.
 */
public class EntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), false).handleIntent(getIntent(), this);
        // Finishing right away keeps this screen from showing between WeChat and the app.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
