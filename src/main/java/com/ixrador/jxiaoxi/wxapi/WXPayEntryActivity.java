/*
 * Declares no members; all of its behaviour comes from EntryActivity.
 */
package com.ixrador.jxiaoxi.wxapi;

public class WXPayEntryActivity extends EntryActivity {
}
