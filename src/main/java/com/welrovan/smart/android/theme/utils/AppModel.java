/*
 * Holds an application's name, package and version number. They are either read from a JSON
 * object, where a missing or mistyped key throws JSONException, or set to fixed built-in values by
 * the no-argument constructor.
 */
package com.welrovan.smart.android.theme.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModel {

    private final String name;
    private final String packageName;
    private final int version;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    public AppModel(JSONObject obj) throws JSONException {
        name = obj.getString("name");
        packageName = obj.getString("packageName");
        version = obj.getInt("version");
    }
    public AppModel() {
        name = "CMM Launcher";
        packageName = "com.welrovan.smart.android";
        version = 22;
    }
}
