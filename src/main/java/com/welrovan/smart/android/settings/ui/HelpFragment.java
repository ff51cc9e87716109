/*
 * Help settings screen with four rows: language choice, an FAQ page and checkboxes for analytics
 * and crash reporting. The checkbox values are saved in AppSettings and mirrored into static flags
 * on LauncherApplication, which onViewCreated reloads from settings before the boxes are filled.
 * Language changes go through LanguageSetting, set Launcher.mShouldRestart and recreate the
 * activity. getCurrentLanguage produces the row's label by finding the saved code's position in
 * languages_locale and using it to index languages.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.wizard.CustomToast;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;

import java.util.Locale;

public class HelpFragment extends BaseSettingFragment implements View.OnClickListener{

    /**
     * Kept as fields so that row clicks in onClick can toggle them.
     */
    private CheckBox mCbAnalytics,mCbCrash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) return;
        getActivity().setTitle(R.string.setting_title_help);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.lin_faq).setOnClickListener(this);
        view.findViewById(R.id.lin_analytics).setOnClickListener(this);
        view.findViewById(R.id.lin_send_report).setOnClickListener(this);
        view.findViewById(R.id.lin_lang).setOnClickListener(this);

        // The static flags are refreshed from settings each time the view is created, so the
        // checkboxes below start from the saved values.
        LauncherApplication.LAUNCHER_SEND_STATS=AppSettings.get().getAnalytics();
        LauncherApplication.LAUNCHER_SEND_CRASH=AppSettings.get().getCrash();

        if (getActivity() == null) return;

        ((TextView)view.findViewById(R.id.txt_setting_language)).setText(getCurrentLanguage(getActivity()));
        mCbAnalytics=view.findViewById(R.id.cb__analytics);
        mCbCrash=view.findViewById(R.id.cb__send_report);

        // Listeners are cleared before setChecked so that restoring state neither writes back nor
        // sets the restart flag.
        mCbAnalytics.setOnCheckedChangeListener(null);
        mCbCrash.setOnCheckedChangeListener(null);

        mCbAnalytics.setChecked(LauncherApplication.LAUNCHER_SEND_STATS);
        mCbCrash.setChecked(LauncherApplication.LAUNCHER_SEND_CRASH);

        mCbAnalytics.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A restart is requested only when analytics goes from off to on; this reads the
            // static flag before it is updated two lines below. Turning analytics off, or changing
            // crash reporting, requests none.
            if(!LauncherApplication.LAUNCHER_SEND_STATS && isChecked){
                Launcher.mShouldRestart =true;
            }
            AppSettings.get().setAnalytics(isChecked);
            LauncherApplication.LAUNCHER_SEND_STATS=isChecked;
        });

        mCbCrash.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.get().setCrash(isChecked);
            LauncherApplication.LAUNCHER_SEND_CRASH=isChecked;
        });
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lin_lang) {
            if (getActivity() == null) return;
            Locale current = LanguageSetting.getLanguage(getActivity().getApplicationContext());
            String[] local = getActivity().getResources().getStringArray(R.array.languages_locale);
            // Finds the saved code's position in languages_locale. Example: a match at position 2
            // selects entry 2; no match leaves index equal to the array length, which selects 0;
            // no saved locale also selects 0.
            int selectedItem = 0;
            if (current != null) {
                String defaultLang = current.getLanguage();
                int index = 0;
                for (String lang : local) {
                    if (lang.equals(defaultLang)) {
                        break;
                    }
                    index++;
                }
                selectedItem = index >= local.length ? 0 : index;
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_choose_language)
                    .setSingleChoiceItems(R.array.languages, selectedItem, (dialog, which) -> {
                        // Entry 0 is the system default: the saved language is cleared, so the
                        // app follows the system's.
                        if (which == 0) {
                            LanguageSetting.clear(getActivity());
                            Launcher.mShouldRestart=true;
                            getActivity().recreate();
                            return;
                        }
                        // The chosen position indexes languages_locale directly, so the languages
                        // and languages_locale arrays must line up entry by entry.
                        String lang = local[which];
                        LanguageSetting.setLanguage(getActivity(), new Locale(lang));
                        dialog.dismiss();
                        Launcher.mShouldRestart=true;
                        getActivity().recreate();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create().show();
        } else if (view.getId() == R.id.lin_faq) {
            // The FAQ needs a network; without one a toast is shown and no page opens.
            if (!RequestServiceImpl.isNetworkAvailable(getActivity())) {
                new CustomToast.Builder(getActivity())
                        .setMessage(R.string.no_internet)
                        .setBottom()
                        .show();
                return;
            }
            Utilities.markReadLayoutIcon(getActivity());
            getActivity().startActivity(new Intent(getActivity(), WebActivity.class).putExtra("action_",3));
        }else if (view.getId() == R.id.lin_analytics) {
            // Row clicks toggle the checkbox, which runs its listener and saves the new value.
            mCbAnalytics.toggle();
        }else if (view.getId() == R.id.lin_send_report) {
            mCbCrash.toggle();
        }
    }

    /**
     * Returns the label for the saved locale, or the literal "System Default" when no locale is
     * saved. If the code is not found and the resulting index is not below the length of
     * languages, entry 0 is used.
     */
    static String getCurrentLanguage(Activity context) {
        String[] languages = context.getResources().getStringArray(R.array.languages);
        String def = "System Default";
        Locale current = LanguageSetting.getLanguage(context.getApplicationContext());
        if (current != null) {
            String[] languagesLocale = context.getResources().getStringArray(R.array.languages_locale);
            String defaultLang = current.getLanguage();
            int selectedItem = 0;
            int index = 0;
            for (String lang : languagesLocale) {
                if (lang.equals(defaultLang)) {
                    break;
                }
                index++;
            }
            if (index < languages.length) {
                selectedItem = index;
            }
            def = languages[selectedItem];
        }
        return def;
    }
}
