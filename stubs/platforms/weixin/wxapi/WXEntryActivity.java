// Stand-in for the SDK's WeChat callback template: the tool rewrites the package line below.
package com.umeng.soexample.wxapi;

public class WXEntryActivity {
}
