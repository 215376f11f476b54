package com.gartavia.models;

import android.app.Activity;

/**
 * 按名称读取资源
 */
public class JuHeResModel {

    public static JuHeResModel model;

    public static JuHeResModel instance() {
        if (model == null) {
            model = new JuHeResModel();
        }
        return model;
    }

    /**
     * The string resource of that name in the app's package.
     */
    public String getString(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        return activity.getString(id);
    }
}
