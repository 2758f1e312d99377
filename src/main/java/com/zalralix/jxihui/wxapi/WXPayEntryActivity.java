package com.zalralix.jxihui.wxapi;

import com.ixrador.jxiaoxi.wxapi.EntryActivity;

/**
 * Adds nothing to EntryActivity, so all behaviour is inherited from it.
 */
public class WXPayEntryActivity  extends EntryActivity {
}
