package com.callafen.wegrow.utils;

import org.androidannotations.annotations.sharedpreferences.DefaultFloat;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * dataVersion and lastLang (the country the data was loaded for) are saved once a download is
 * complete; locationsUuid holds the planner's place codes, each followed by a comma.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface Preferences {
    @DefaultFloat(0)
    float dataVersion();

    @DefaultString("")
    String lastLang();

    @DefaultString("")
    String locationsUuid();
}
