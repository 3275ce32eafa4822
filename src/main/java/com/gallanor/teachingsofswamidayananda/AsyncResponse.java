/*
 * Callback that reports whether an operation finished successfully.
 */
package com.gallanor.teachingsofswamidayananda;

public interface AsyncResponse {
	void processFinish(Boolean status);
}
