package com.gallanor.utils;

/**
 * Callback of ModuleClass.postRequest. Both methods run on an OkHttp worker thread:
 * onResponse with the whole response body, onFailure when the request could not be made.
 */
public interface LocationRequestListener {
	void onResponse(String json);

	void onFailure();
}
