/*
 * Shows the settings screen built from R.xml.parameters and keeps each entry's summary line in
 * step with its stored value. onCreate fills the summaries from Utils.getSettings and registers
 * this activity as the change listener of every preference. onPreferenceChange then checks or
 * reformats each new value before Android saves it. It also clears cached login data when the user
 * name changes, and starts or stops NotifierService when notifications are switched on or off.
 */
package com.RendaRia.main;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.inputmethod.EditorInfo;

/**
 * Форма настроек
 */
public class SettingsFrm extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated before findPreference is called; otherwise
        // findPreference finds nothing and the calls below fail with a NullPointerException.
        addPreferencesFromResource(R.xml.parameters);
        //селектор для ListView
        getListView().setSelector(R.drawable.selector);

        //server
        EditTextPreference server = (EditTextPreference) findPreference("server");
        // When no server is stored, the default host is shown and also written with setText, which
        // saves it, so later reads find a value.
        if (Utils.getSettings(this, "server") != null) {
            server.setSummary(Utils.getSettings(this, "server"));
        } else {
            server.setSummary("rendaria.info");
            server.setText("rendaria.info");
        }
        server.setOnPreferenceChangeListener(this);

        //user
        EditTextPreference user = (EditTextPreference) findPreference("user");
        if (Utils.getSettings(this, "user") != null) {
            user.setSummary(Utils.getSettings(this, "user"));
        }
        user.setOnPreferenceChangeListener(this);

        //password
        EditTextPreference password = (EditTextPreference) findPreference("password");
        if (Utils.getSettings(this, "password") != null) {
            // The stored password is never shown; the fixed mask only signals that one exists.
            password.setSummary("**********");
        }
        // This input type makes the edit field hide the characters as they are typed.
        password.getEditText().setInputType(EditorInfo.TYPE_CLASS_TEXT |
                EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        password.setOnPreferenceChangeListener(this);

        //limits for news
        ListPreference newsLimit = (ListPreference) findPreference("news_limit");
        // A stored limit of "0" keeps the summary from the XML here, while onPreferenceChange
        // shows "Все" (all) for the same value.
        if (Utils.getSettings(this, "news_limit") != null &&
                !Utils.getSettings(this, "news_limit").equals("0")) {
            newsLimit.setSummary(Utils.getSettings(this, "news_limit"));
        }
        newsLimit.setOnPreferenceChangeListener(this);

        //limits for orders
        ListPreference ordersLimit = (ListPreference) findPreference("orders_limit");
        if (Utils.getSettings(this, "orders_limit") != null &&
                !Utils.getSettings(this, "orders_limit").equals("0")) {
            ordersLimit.setSummary(Utils.getSettings(this, "orders_limit"));
        }
        ordersLimit.setOnPreferenceChangeListener(this);

        //limits for comments
        ListPreference commentsLimit = (ListPreference) findPreference("comments_limit");
        if (Utils.getSettings(this, "comments_limit") != null &&
                !Utils.getSettings(this, "comments_limit").equals("0")) {
            commentsLimit.setSummary(Utils.getSettings(this, "comments_limit"));
        }
        commentsLimit.setOnPreferenceChangeListener(this);

        //truncate text
        CheckBoxPreference textLimit = (CheckBoxPreference) findPreference("text_limit");
        textLimit.setOnPreferenceChangeListener(this);

        //notifications of news and orders
        CheckBoxPreference notify = (CheckBoxPreference) findPreference("notify");
        notify.setOnPreferenceChangeListener(this);

        //using google viewer
        CheckBoxPreference useGDocs = (CheckBoxPreference) findPreference("use_gdrive");
        useGDocs.setOnPreferenceChangeListener(this);

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // res stays true, so any key not handled below is accepted and saved.
        boolean res = true;
        if (preference.getKey().equals("server")) {
            //saving server
            if (!Utils.checkServerName((String) newValue)) {
                // Returning false rejects the value: Android does not save it, and the previous
                // server name stays.
                Utils.createMessage(SettingsFrm.this,
                        "В имени сервера не следует указывать спецсимволы!").show();
                return false;
            } else {    //saving
                preference.setSummary((CharSequence) newValue);
                return true;
            }
        } else if (preference.getKey().equals("user")) {
            //saving user
            if (!((String) newValue).equals("")) {
                preference.setSummary((CharSequence) newValue);
                //clear luser, luserid and cookie
                Utils.setSettings(this, "luser", "");
                Utils.setSettings(this, "luserid", "");
                Utils.setSettings(this, "cookie", "");
            } else {    //empty
                // An empty name is still accepted and saved; only the summary falls back to the
                // "Имя пользователя" label.
                preference.setSummary("Имя пользователя");
            }
            return true;
        } else if (preference.getKey().equals("password")) {
            //changing password
            if (!((String) newValue).equals("")) {
                preference.setSummary("**********");
            } else {
                preference.setSummary("Пароль пользователя");
            }
            return true;

        } else if (preference.getKey().equals("news_limit")) {
            // For "0" the summary shows "Все" (all) instead of the bare number; any other value is
            // shown as it is.
            if (((String) newValue).equals("0")) {
                preference.setSummary("Все");
            } else {
                preference.setSummary((CharSequence) newValue);
            }
            return true;
        } else if (preference.getKey().equals("orders_limit")) {
            if (((String) newValue).equals("0")) {
                preference.setSummary("Все");
            } else {
                preference.setSummary((CharSequence) newValue);
            }
            return true;
        } else if (preference.getKey().equals("comments_limit")) {
            if (((String) newValue).equals("0")) {
                preference.setSummary("Все");
            } else {
                preference.setSummary((CharSequence) newValue);
            }
            return true;
        } else if (preference.getKey().equals("text_limit")) {
            // For checkbox preferences newValue is a Boolean. Turning truncation on shows a hint
            // that tapping a cut-off text reveals it in full.
            if ((Boolean) newValue) {
                Utils.createMessage(SettingsFrm.this,
                        "Если текст обрезан, то увидеть его полный вариант можно нажав на него...").show();
            }
            return true;
        } else if (preference.getKey().equals("notify")) {
            if ((Boolean) newValue) {
                // The service starts or stops as soon as the box is toggled, before Android saves
                // the new value, which happens only after this method returns true.
                startService(new Intent(this, NotifierService.class));
            } else {
                stopService(new Intent(this, NotifierService.class));
            }
            return true;
        }
        return res;
    }
}
