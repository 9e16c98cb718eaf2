// Stand-in for the SDK's Yixin callback template: the tool rewrites the package line below.
package com.umeng.soexample.yxapi;

public class YXEntryActivity {
}
