/*
 * Base activity that hides the title bar; the no-title request must come before super.onCreate.
 */
package net.pelrolix.arfgbind;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class UnityPlayerActivity extends Activity {

 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		super.onCreate(savedInstanceState);
 	}
    
}
