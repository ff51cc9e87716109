/*
 * Builds the search settings screen, where every change is saved to SearchSettings as soon as it
 * is made. Two checkboxes are filled from stored values in onViewCreated and written back in
 * onCheckedChanged, which also sets Launcher.mShouldReloadSearch. The engine and provider rows
 * open multi-choice dialogs: getItems reads the first ticks and showActionDialog saves each tick,
 * and both build keys as prefix + "enable-" + name. The exclude-apps row opens HideAppsFragment,
 * and its reset row clears the exclusions after a confirm dialog.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.search.provider.SearchProvider;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.SearchSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFragment extends BaseSettingFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * A RESULT_OK reply with this request code opens the hidden-apps screen, the same as tapping
	 * the exclude row.
	 */
	private static final int REQUEST_VERIFY_LOCK = 18;

	/**
	 * The order must match R.array.search_engines, because the dialog's checked index picks the
	 * name used in the preference key.
	 */
	public static List<String> searchEngines = Arrays.asList(
			"CMM Search", "Bing", "DuckDuckGo", "Google",
			"Qwant", "StartPage", "Wikipedia", "Yahoo",
			"PlayStore"
	);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			getActivity().setTitle(R.string.setting_title_search);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.lin_search_search_name).setOnClickListener(this);
		view.findViewById(R.id.lin_search_search_provider).setOnClickListener(this);
		view.findViewById(R.id.lin_search_showhistory_excludeapps).setOnClickListener(this);
		view.findViewById(R.id.lin_search_showhistory_excludeapps_reset).setOnClickListener(this);
		view.findViewById(R.id.lin_search_showhistory_keyboard).setOnClickListener(this);
		view.findViewById(R.id.lin_search_showhistory_keyboardfix).setOnClickListener(this);
		// setCheck fills the boxes without firing onCheckedChanged, so showing the stored values
		// does not save them again.
		setCheck(R.id.cb_search_keyboard,SearchSettings.get().displayKeyboardOnStart());
		setCheck(R.id.cb_search_keyboardfix,SearchSettings.get().isEnabledKeyboardWorkaround());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()){
			case R.id.cb_search_keyboard:
				SearchSettings.get().setDisplayKeyboardOnStart(isChecked);
				break;
			case R.id.cb_search_keyboardfix:
				SearchSettings.get().setIsEnabledKeyboardWorkaround(isChecked);
				break;
			// Unknown ids return early, so only a real setting change raises the reload flag.
			default:
				return;
		}
		Launcher.mShouldReloadSearch = true;
	}

	public void showFragment(){
		if(getActivity()!=null) {
			// The fragment is added over this one and put on the back stack, so Back returns here.
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.content_settings, HideAppsFragment.getInstance(true), "tag_hideapps")
					.addToBackStack("tag_search")
					.commit();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.lin_search_showhistory_excludeapps) {
			showFragment();
		} else if (view.getId() == R.id.lin_search_showhistory_excludeapps_reset) {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.reset_excluded_apps_name)
					.setMessage(R.string.reset_excluded_apps_warn)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SearchSettings.get().excludeAppInSearch(getActivity(), new ArrayList<>());
						}
					})
					.setNegativeButton(android.R.string.cancel, null).create().show();
		} else if (view.getId() == R.id.lin_search_search_name) {
			LinearLayout linearLayout = (LinearLayout) view;
			showActionDialog(linearLayout,R.array.search_engines,"search", searchEngines,
					getItems(searchEngines,false,"search"));
		} else if (view.getId() == R.id.lin_search_search_provider) {
			LinearLayout linearLayout = (LinearLayout) view;
			// Providers use an empty prefix, so their keys are plain "enable-<name>" and they
			// default to true.
			showActionDialog(linearLayout,R.array.search_providers,"",
					DataHandler.PROVIDER_NAMES,
					getItems(DataHandler.PROVIDER_NAMES,true,""));
		} else if (view instanceof LinearLayout) {
			// Rows holding a checkbox as second child toggle it on click
			LinearLayout linearLayout = (LinearLayout) view;
			int count = linearLayout.getChildCount();
			if(count==2){
				View check = linearLayout.getChildAt(1);
				// toggle() goes through the listener that setCheck attached, so onCheckedChanged
				// saves the change as if the box had been tapped.
				if(check instanceof CheckBox){
					((CheckBox) check).toggle();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_VERIFY_LOCK && Activity.RESULT_OK == resultCode){
			showFragment();
		}
	}

	/**
	 * With an empty prefix, a missing key falls back to def; otherwise it falls back to whether
	 * SearchProvider._defaultsEnabled lists the name. For example, prefix "search" and "Bing" read
	 * "searchenable-Bing", which is false when nothing is stored unless Bing is in that default
	 * set.
	 */
	public boolean[] getItems(List<String> list,boolean def,String prefix) {
		boolean[] items = new boolean[list.size()];
		int pos = 0;
		SharedPreferences preferences = SearchSettings.get().getDefaultPreferences();
		for (String key : list) {
			items[pos] = preferences.getBoolean(prefix+"enable-"+key, prefix.isEmpty()?
					def:SearchProvider._defaultsEnabled.contains(key));
			pos++;
		}
		return items;
	}

	public void setCheck(int resId, boolean isChecked) {
		CheckBox v = (CheckBox)getView().findViewById(resId);
		// The listener is removed while the state is set and then put back, so this change is
		// neither saved nor flagged for reload.
		v.setOnCheckedChangeListener(null);
		v.setChecked(isChecked);
		v.setOnCheckedChangeListener(this);
	}

	private void showActionDialog(LinearLayout linearLayout, int resid, String prefix,
								  List<String> list,boolean[] items) {
		SharedPreferences.Editor preferences = SearchSettings.get().getDefaultPreferencesEditor();
		// Each tick is saved at once with commit(). The which index picks the name from list, so
		// list must follow the order of the resid array. The OK button only closes the dialog.
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.title_gesture_action)
				.setMultiChoiceItems(resid, items, (dialog, which, isChecked) ->
						preferences.putBoolean(prefix+"enable-"+list.get(which), isChecked)
								.commit())
				.setNegativeButton(android.R.string.ok, null)
				.create()
				.show();
	}

}
