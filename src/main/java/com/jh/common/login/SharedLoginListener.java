/*
 * Callback reporting whether a shared login succeeded and the session it produced.
 */
package com.jh.common.login;

public interface SharedLoginListener {

	void onSharedLoginComplete(boolean success, String session);
}
