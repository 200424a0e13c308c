/*
 * Activity that shows the tab_test layout and attaches a BoostClickListener, given this activity,
 * to its boost button.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.veltalix.raltatia.R;

public class Tab_Test extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_test);
		((Button)findViewById(R.id.boost)).setOnClickListener(new BoostClickListener(this));
	}
	
}
