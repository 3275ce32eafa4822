/*
 * Robolectric shadow of SearchManager that builds a SearchableInfo for an activity from its
 * "android.app.searchable" XML meta-data, as a device's search service does. getSearchableInfo
 * looks the activity up with its meta-data, loads that XML and hands it to SearchableInfo's static
 * factory. An activity that is missing or has no such meta-data gives null.
 */
package com.gallanor.host;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/**
 * Host setting: Robolectric's SearchManager has no searchables (getSearchableInfo gives null, so a SearchView never
 * submits). A device's search service reads the activity's "android.app.searchable" meta-data: so does this one.
 */
@Implements(SearchManager.class)
public class DeviceSearchManager extends ShadowSearchManager {

	@Implementation
	@Override
	protected SearchableInfo getSearchableInfo(ComponentName name) {
		Context context = RuntimeEnvironment.getApplication();
		try {
			// GET_META_DATA is needed so the returned ActivityInfo carries its meta-data; without
			// it loadXmlMetaData finds no entry and the method returns null.
			ActivityInfo info = context.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
			XmlPullParser xml = info.loadXmlMetaData(context.getPackageManager(), "android.app.searchable");
			if (xml == null)
				return null;
			// getActivityMetaData is not public API, so it is called by reflection, with each
			// parameter type given to pick the exact signature.
			return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
					ClassParameter.from(Context.class, context), ClassParameter.from(XmlPullParser.class, xml),
					ClassParameter.from(ComponentName.class, name));
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown component is treated like an activity with no searchable meta-data.
			return null;
		}
	}
}
