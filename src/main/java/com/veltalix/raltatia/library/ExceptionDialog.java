/*
 * Activity that only displays the exception_dialog layout and adds no behaviour of its own.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.os.Bundle;

import com.veltalix.raltatia.R;

public class ExceptionDialog extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exception_dialog);
		
	}

}
