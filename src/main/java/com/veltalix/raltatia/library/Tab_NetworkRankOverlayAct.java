/*
 * An Activity whose only work is showing the network_rank_overlay layout.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.os.Bundle;

import com.veltalix.raltatia.R;

public class Tab_NetworkRankOverlayAct extends Activity{
	@Override
	protected void onCreate (Bundle savedInstanceState){
	super.onCreate (savedInstanceState);
	setContentView(R.layout.network_rank_overlay);
	}
}
