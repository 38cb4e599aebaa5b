/*
 * Base for a single Thrift call to KnockerService, run on its own thread. run() connects to one of
 * the account's access servers and calls the subclass's sendRequest up to twice. It then turns the
 * return code into listener or handler callbacks and closes the transport. connect starts from a
 * static preferred server index shared by all requests, or from a random one when none is known,
 * and tries the others in circular order. Subclasses fill _results inside sendRequest so that
 * onSuccess can pass it to the listener.
 */
package com.x.dauglas.atfirstsight.network;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.network.handlers.AFDefaultHandler;
import com.x.dauglas.atfirstsight.network.handlers.IReturnCodeHandler;
import com.x.dauglas.atfirstsight.thrift.KnockerService;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

public abstract class AFAbstractRequest implements Runnable {
	/**
	 * Called on the thread that runs run(); onSuccess receives _results, which is null when the
	 * subclass stored nothing.
	 */
	public interface OnResultListener {
		public void onSuccess(HashMap<String,Object> resultData);
		public void onFailure(ReturnCode ret);
	};
	protected OnResultListener _listener;
	
	public AFAbstractRequest(OnResultListener l) {
		_listener = l;
	}
	
	protected TFramedTransport _transport;
	protected KnockerService.Client _client;
	/**
	 * Shared by every request; -1 means no server is known to work, so the next connect picks a
	 * random start.
	 */
	static private int preferredAccessIndex = -1;
	protected boolean connect(){
		
		AFAccountData accountProxy = AFFacade.getAccountData();
		int total = accountProxy.getAccessServerCount();
		if(total==0) return false;
		// With 3 servers and a preferred index of 2, the loop tries offsets 2, 0, 1.
		int base = preferredAccessIndex==-1?(new Random()).nextInt(total):preferredAccessIndex;
		for(int i=0;i<accountProxy.getAccessServerCount();i++){
			int offset = (base+i)%total;
			BasicNameValuePair server = accountProxy.getAccessServer(offset);
			if(server==null) continue;
			int port = Integer.valueOf(server.getValue());
			String ip = server.getName();
			try {
				LogUtils.v("connecting "+ip+" "+port);
				TSocket transport = new TSocket(ip, port, _timeout);
				_transport = new TFramedTransport(transport);
				TBinaryProtocol protocol = new TBinaryProtocol(_transport);
				_client = new KnockerService.Client(protocol);
				_transport.open();
				LogUtils.v("connected "+ip+" ("+port+") success");
				// The next request will try this server first.
				preferredAccessIndex = offset;
				return true;
				
			} catch (TTransportException e) {
				LogUtils.e(e.getMessage(),e);
				// reset base and reroll
				if(preferredAccessIndex!=-1){
					preferredAccessIndex = -1;
					// Restart the loop from a new random base so that every server is still tried.
					base = (new Random()).nextInt(total);
					i = -1;
				}
			}
		}
		return false;
	}
	protected void disconnect(){
		// Only reached after connect returned true, so _transport is open here.
		_transport.close();
		LogUtils.v("disconnect server.");
	}
	protected abstract ReturnCode sendRequest();

	
	/**
	 * Filled by sendRequest; cleared by dispose under the same lock the callbacks use.
	 */
	protected HashMap<String,Object> _results = null;

	protected IReturnCodeHandler _defaultHandler = new AFDefaultHandler();
		
	/**
	 * Socket timeout in milliseconds, read when connect builds the TSocket, so setTimeout must
	 * come before run.
	 */
	protected int _timeout = 30000;
	protected void onSuccess() {
		synchronized (this) {
			if (_listener != null) _listener.onSuccess(_results);
		}
	}
	protected void onFail(ReturnCode ret) {
		synchronized (this) {
			if (_listener != null) _listener.onFailure(ret);
		}
	}
	/**
	 * Okay calls the listener's onSuccess and returns true. AuthFail and Banned go only to the
	 * handler, so the listener hears nothing for them. Every other code goes to onFail, and all of
	 * these return false.
	 */
	protected boolean handleReturnCode(ReturnCode ret) {
		switch (ret) {
			case Okay:
				onSuccess();
				return true;
			case AuthFail:
				if (_defaultHandler != null) _defaultHandler.onAuthFail();
				break;
			case Banned:
				if (_defaultHandler != null) _defaultHandler.onBanned();
				break;
			default:
				onFail(ret);
				break;
		}
		return false;
	}	
	
	public void setAuthListener(IReturnCodeHandler l){
		_defaultHandler = l;
	}
	
	public void setTimeout(int millisecond){
		_timeout = millisecond;
	}
       
	public void dispose(){
		synchronized (this) {
			_results = null;
		}
	}
	
	@Override
	public void run(){
		ReturnCode ret = ReturnCode.Fail;
		if(this.connect()){			
			// Retries only on Error or Fail, over the same connection: an Error followed by Okay
			// ends as Okay, and two Fails end as Fail.
			for(int r=0;r<2;r++){
				ret = sendRequest();
				if( (ret==ReturnCode.Error||ret==ReturnCode.Fail)==false)
					break;
			}
			handleReturnCode(ret);
			disconnect();
			return;
		}
		else{
			// No server accepted a connection, so the listener gets Fail.
			onFail(ret);
		}
	}

}
