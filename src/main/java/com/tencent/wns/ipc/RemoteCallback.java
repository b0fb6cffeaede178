/*
 * Adapters that turn the raw Bundle from a remote call into a typed result for each kind of
 * operation. Each subclass casts the input RemoteData to its own args type, wraps the Bundle in
 * the matching result class, and calls one abstract finish method. On timeout, each builds an
 * empty result, sets code 528 and calls the same finish method, so subclasses handle timeouts and
 * replies in one place. onRemoteCallback returns true for every adapter except TransferCallback,
 * which returns false for a TLV result that reports more to follow.
 */
package com.tencent.wns.ipc;

import android.os.Bundle;

import com.tencent.wns.ipc.RemoteData.AuthArgs;
import com.tencent.wns.ipc.RemoteData.AuthResult;
import com.tencent.wns.ipc.RemoteData.LoginArgs;
import com.tencent.wns.ipc.RemoteData.LoginResult;
import com.tencent.wns.ipc.RemoteData.LogoutArgs;
import com.tencent.wns.ipc.RemoteData.LogoutResult;
import com.tencent.wns.ipc.RemoteData.RegArgs;
import com.tencent.wns.ipc.RemoteData.RegResult;
import com.tencent.wns.ipc.RemoteData.StatePassArgs;
import com.tencent.wns.ipc.RemoteData.StatePassResult;
import com.tencent.wns.ipc.RemoteData.TransferArgs;
import com.tencent.wns.ipc.RemoteData.TransferResult;

public class RemoteCallback
{

	/**
	 * isFinished returns true unless a subclass overrides it.
	 */
	public static abstract class LocalCallback 
	{
		public abstract boolean onRemoteCallback(RemoteData input, Bundle result);

		public boolean isFinished() {
			return true;
		}

		public abstract void onTimeout(RemoteData input);
	}

	public static abstract class AuthCallback extends LocalCallback 
	{
		@Override
		public boolean onRemoteCallback(RemoteData input, Bundle bundle) 
		{
			// The cast throws ClassCastException if a different RemoteData subtype is passed in.
			onAuthFinished((AuthArgs) input, new AuthResult(bundle));
			return true;
		}

		@Override
		public void onTimeout(RemoteData data)
		{
			AuthResult result = new AuthResult();
			// Every timeout path here uses 528; login, logout, state-pass and auth set it as the
			// result code.
			result.setResultCode(528);
			onAuthFinished((AuthArgs) data, result);
		}

		public abstract void onAuthFinished(AuthArgs input, AuthResult authResult);
	}

	public static abstract class LoginCallback extends LocalCallback 
	{

		@Override
		public boolean onRemoteCallback(RemoteData input, Bundle result) 
		{
			onLoginFinished((LoginArgs) input, 
					          new LoginResult(result));
			return true;
		}

		public abstract void onLoginFinished(LoginArgs input, LoginResult result);

		@Override
		public void onTimeout(RemoteData input) 
		{
			LoginResult result = new LoginResult();
			result.setResultCode(528);
			onLoginFinished((LoginArgs) input, result);
		}
	}

	public static abstract class LogoutCallback extends LocalCallback 
	{

		@Override
		public boolean onRemoteCallback(RemoteData input, Bundle result) 
		{
			onLogoutFinished((LogoutArgs) input, new LogoutResult(result));
			return true;
		}

		public abstract void onLogoutFinished(LogoutArgs input, LogoutResult result);

		@Override
		public void onTimeout(RemoteData input) 
		{
			LogoutResult result = new LogoutResult();
			result.setResultCode(528);
			onLogoutFinished((LogoutArgs) input, result);
		}
	}

	public static abstract class TransferCallback extends LocalCallback 
	{

		@Override
		public boolean onRemoteCallback(RemoteData input, Bundle result) 
		{
			TransferResult transferResult = new TransferResult(result);
			onTransferFinished((TransferArgs) input, transferResult);
			// Example: a TLV result with hasNext set returns false; a TLV result without it, or
			// any non-TLV result, returns true.
			return !transferResult.isTlv() || !transferResult.isHasNext();
		}

		@Override
		public void onTimeout(RemoteData input)
		{
			TransferResult result = new TransferResult();
			// Transfer results carry the timeout as their WNS code rather than a result code.
			result.setWnsCode(528);
			onTransferFinished((TransferArgs) input, result);
		}

		public abstract void onTransferFinished(TransferArgs input, TransferResult result);
	}

	public static abstract class StatePassCallback extends LocalCallback
	{

		@Override
		public boolean onRemoteCallback(RemoteData input, Bundle result)
		{
			onStatePassFinished((StatePassArgs) input, new StatePassResult(result));
			return true;
		}

		public abstract void onStatePassFinished(StatePassArgs input, StatePassResult result);

		@Override
		public void onTimeout(RemoteData input) 
		{
			StatePassResult result = new StatePassResult();
			result.setResultCode(528);
			onStatePassFinished((StatePassArgs) input, result);
		}
	}

	public static abstract class RegCallback extends LocalCallback 
	{

		@Override
		public boolean onRemoteCallback(RemoteData input, Bundle result) 
		{
			onRegisterFinished((RegArgs) input, new RegResult(result));
			return true;
		}

		public abstract void onRegisterFinished(RegArgs input, RegResult result);

		@Override
		public void onTimeout(RemoteData input) 
		{
			RegResult result = new RegResult();
			// Registration results record the timeout through setHasError instead of a result
			// code.
			result.setHasError(528);
			onRegisterFinished((RegArgs) input, result);
		}
	}
}
