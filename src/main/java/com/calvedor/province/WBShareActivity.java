package com.calvedor.province;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * @功能描述 : 回调
 */
public class WBShareActivity extends WBShareCallBackActivity {

}
