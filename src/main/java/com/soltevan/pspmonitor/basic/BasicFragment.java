/*
 * Abstract fragment base that passes each subclass and its newly created root view to
 * InjectUtils.inject right after the default onViewCreated handling.
 */
package com.soltevan.pspmonitor.basic;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.github.calneto.android.common.annotation.InjectUtils;

public abstract class BasicFragment extends Fragment
{
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		InjectUtils.inject(this, view);
	}
	
}
