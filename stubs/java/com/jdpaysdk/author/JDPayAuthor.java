// Stand-in for the JD Pay SDK (not served by any registry): a billing service that is not rebuilt.
package com.jdpaysdk.author;

import android.app.Activity;

/** Starting a JD payment does nothing here: the order stays unpaid. */
public class JDPayAuthor {

    public void author(Activity activity, String orderId, String merchant, String appId, String signData, String extraInfo) {
    }
}
