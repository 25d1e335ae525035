/*
 * Defines the integer result codes used by the pay classes and turns any code into readable
 * "code:text". Codes 0 to 8 index one slash-separated table, and codes at or below -1000 index a
 * second table by their distance below -1000; anything else gets a generic fallback.
 */
package com.dalvoza.game980xsdk.googlepay;

public class GooglePayMessages {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_UNKNOWN = 2;

    // Helper error codes
    public static final int ERROR_HELPER_NULL = -1000;                   // IabHelper对象为空
    public static final int ERROR_INIT_FAILED = -1001;                   // IabHelper初始化失败
    public static final int ERROR_ASYNC_IN_PROGRESS = -1002;             // 其他IabHelper异步操作正在进行中
    public static final int ERROR_PAY_INITIALIZING = -1003;              // 支付SDK初始化中


    public static String describeResponse(int response) {
        // Entry i describes billing code i and repeats its own code as a prefix, e.g. 7 maps to
        // "7:Item Already Owned".
        String[] billingHelperResponse = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        // The trailing slash leaves an empty last piece, which String.split drops, so five entries
        // remain, for -1000 through -1004.
        String[] iabHelperResponeDesc = ("-1000:IABHELPER NULL 未初始化,或者正在初始化，请稍后再试/-1001:IABHELPER 初始化失败,谷歌账号未登录、或者手机没有谷歌服务框架/-1002:谷歌SDK还有其他进行异步购买操作/-1003:支付SDK正在初始化/-1004:Purchase signature verification failed/").split("/");
        if (response <= ERROR_HELPER_NULL) {
            // The distance below -1000 is the index, e.g. -1002 gives index 2, the "-1002:..."
            // entry, while -1005 gives 5, past the end, and gets the fallback text.
            int index = ERROR_HELPER_NULL - response;
            if (index >= 0 && index < iabHelperResponeDesc.length)
                return iabHelperResponeDesc[index];
            else {
                return String.valueOf(response) + ":Unknown IAB Helper Error";
            }
        } else {
            // Codes from -999 to -1 and codes above 8 fall through to the generic text, e.g. -5
            // becomes "-5:Unknown".
            if (response >= 0 && response < billingHelperResponse.length) {
                return billingHelperResponse[response];
            } else {
                return String.valueOf(response) + ":Unknown";
            }
        }
    }
}
