/*
 * Holds one TCP socket to a device and tracks whether it counts as connected. connect opens the
 * socket if needed, can send a text handshake and wait for a one-byte answer, and reports a result
 * code to the listener. The send and read methods then use that socket and return null whenever
 * isConnect is false. close resets the state so the next connect starts from scratch.
 */
package com.belnetia.dseelabsuperapp.core.socket;

import android.text.TextUtils;

import com.belnetia.dseelabsuperapp.activity.direct_connect.utils.StreamUtils;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {

	private static final String TAG = "SocketClient";

	private Socket mSocket;
	private boolean isConnect;
	private String mIpAddress;

	public String getIp() {
		return mIpAddress;
	}

	public void setIp(String ip) {
		mIpAddress = ip;
	}

	public boolean isConnect() {
		return isConnect;
	}

	/**
	 * Result codes passed to the listener are 0 on success, -1 when the socket cannot be opened or
	 * any I/O fails, and -2 when the handshake answer is not '1'. The listener is called from
	 * finally, so it must not be null. soTimeout bounds both the connect and each later blocking
	 * read.
	 */
	public boolean connect(String ip, String info, int socket_port, int soTimeout, OnSocketStatusListener listener) {
		int connect = -1;
		try {
			if (mSocket == null || mSocket.isClosed()) {
				mSocket = new Socket();
				InetSocketAddress socketAddress = new InetSocketAddress(ip, socket_port);
				mSocket.setKeepAlive(true);
				mSocket.setSoTimeout(soTimeout);
				mSocket.connect(socketAddress, soTimeout);

				isConnect = mSocket.isConnected();
				connect = isConnect ? 0 : -1;
			}
			if (!TextUtils.isEmpty(info)) {
				DataOutputStream out = new DataOutputStream(mSocket.getOutputStream());
				out.write(info.getBytes());
				out.flush();

				byte[] bytesConn = new byte[1];
				mSocket.getInputStream().read(bytesConn);
				// Only the character '1' marks an accepted handshake. Any other byte leaves the
				// client unconnected even though the socket is open.
				isConnect = bytesConn[0] == '1';
				connect = isConnect ? 0 : -2;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A socket that failed to connect or to shake hands is closed, so a retry opens a fresh one.
			close();
			connect = -1;
		}finally {
			listener.connectResult(connect);
		}

		return isConnect;
	}

	public void close() {
		try {
			if (mSocket != null) {
				// Shutdown runs only while connected, but the socket is always closed. The finally
				// block always clears the socket so the next connect opens a fresh one.
				if (isConnect) {
					mSocket.shutdownInput();
					mSocket.shutdownOutput();
				}
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mSocket = null;
			isConnect = false;
		}
	}


	public byte[] sendControl(byte[] byteCmd) throws Exception {
		if (!isConnect) return null;
		LogUtils.i(TAG, "send byte start: ---   " + new Gson().toJson(byteCmd));
		DataOutputStream out = new DataOutputStream(mSocket.getOutputStream());
		out.write(byteCmd);
		out.flush();

		byte[] reply = new byte[3];
		mSocket.getInputStream().read(reply);
		
		LogUtils.i(TAG, "send byte end: ---   " + new Gson().toJson(reply));
		return reply;
	}

	public byte[] read(int length) throws Exception {
		if (!isConnect) return null;
		byte[] reply = new byte[length];
		mSocket.getInputStream().read(reply);
		return reply;
	}

	public String readToString(int length) throws Exception {
		if (!isConnect) return null;
		byte[] streamAsByteArray = StreamUtils.readStreamAsByteArray(mSocket.getInputStream(), length);
		return new String(streamAsByteArray);
	}

	public byte[] readToBytes(int length) throws Exception {
		if (!isConnect) return null;
		return StreamUtils.readStreamAsByteArray(mSocket.getInputStream(), length);
	}

	/**
	 * Unlike the other methods, this does not check isConnect, so it needs an open socket from an
	 * earlier connect.
	 */
	public DataOutputStream getDataOutputStream() throws Exception {
		return new DataOutputStream(mSocket.getOutputStream());
	}

	public interface OnSocketStatusListener {
		void connectResult(int type);
	}

}
