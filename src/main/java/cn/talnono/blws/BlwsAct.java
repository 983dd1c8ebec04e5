/*
 * Activity holding only two string fields, uid and vid, with no behavior.
 */
package cn.talnono.blws;

import android.app.Activity;

public class BlwsAct extends Activity 
{
	private String uid = "YOUR_USER_ID";
    private String vid = "9E09739981806F2E9C33DC5901307461";
}
