/*
 * Declares getters and setters for the shared session, account and password. Every call may throw
 * RemoteException, which lets implementations live in another process.
 */
package com.jh.common.login;

import android.os.RemoteException;

/**
 * 应用间共享登录会话的服务
 */
public interface ISharedLoginService {

	String getSharedSession() throws RemoteException;

	String getAccount() throws RemoteException;

	String getPassword() throws RemoteException;

	void setSharedSession(String session, boolean broadcast) throws RemoteException;

	void setAccount(String account) throws RemoteException;

	void setPassword(String password) throws RemoteException;
}
