package com.solvoza.android.strikersoccer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Link to the other device of a Bluetooth match over an RFCOMM socket. One side listens (start),
 * the other connects; either way the link ends up in a ConnectedThread. Posts to the handler: 51
 * on every state change (state in arg1), 52 when connected (device name under "device_name"), 53 with
 * each received line without its "\n", 54 with the bytes written, 16 with a text when a link
 * fails or is lost, after which it listens again.
 */
public class BluetoothService {
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private static final String TAG = "STRIKER";
	private static final String NAME = "bt_match";
	// Both devices listen and connect on this service record.
	private static final UUID APP_UUID = UUID.fromString("6315410e-6edf-48af-a844-59442a0c0a58");

	private final BluetoothAdapter adapter;
	private final Handler handler;
	private int state = STATE_NONE;
	AcceptThread acceptThread;
	ConnectThread connectThread;
	ConnectedThread connectedThread;

	public BluetoothService(Context context, Handler handler) {
		adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
	}

	private synchronized void setState(int s) {
		state = s;
		handler.obtainMessage(51, s, -1).sendToTarget();
	}

	public synchronized int getState() {
		return state;
	}

	/** Drops any attempt or link and listens for the other device. */
	public synchronized void start() {
		cancelConnect();
		cancelConnected();
		if (acceptThread == null) {
			acceptThread = new AcceptThread();
			acceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** Connects to the device; the insecure kind of socket when secure is false. */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		cancelConnect();
		cancelConnected();
		setState(STATE_CONNECTING);
		connectThread = new ConnectThread(device, secure);
		connectThread.start();
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelConnect();
		cancelConnected();
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();
		setState(STATE_CONNECTED);
		Message msg = handler.obtainMessage(52);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public synchronized void stop() {
		cancelConnect();
		cancelConnected();
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		setState(STATE_NONE);
	}

	/** Sends the bytes if connected; does nothing otherwise. */
	public void write(byte[] out) {
		ConnectedThread t;
		synchronized (this) {
			if (state != STATE_CONNECTED)
				return;
			t = connectedThread;
		}
		t.write(out);
	}

	private void cancelConnect() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
	}

	private void cancelConnected() {
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	/** A failure counts only from the current thread; a cancelled one ends quietly. */
	private synchronized void failed(Thread from, String text) {
		if (from != connectThread && from != connectedThread)
			return;
		handler.obtainMessage(16, text).sendToTarget();
		start();
	}

	class AcceptThread extends Thread {
		BluetoothServerSocket serverSocket;

		AcceptThread() {
			try {
				serverSocket = adapter.listenUsingInsecureRfcommWithServiceRecord(NAME, APP_UUID);
			} catch (IOException e) {
				Log.e(TAG, "listen failed", e);
			}
		}

		@Override
		public void run() {
			if (serverSocket == null)
				return;
			BluetoothSocket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				return;
			}
			synchronized (BluetoothService.this) {
				if (this == acceptThread) {
					connected(socket, socket.getRemoteDevice());
					return;
				}
			}
			close(socket);
		}

		void cancel() {
			try {
				if (serverSocket != null)
					serverSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}

	class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private final boolean secure;
		volatile BluetoothSocket socket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			this.device = device;
			this.secure = secure;
		}

		@Override
		public void run() {
			// Discovery slows a connection down.
			adapter.cancelDiscovery();
			try {
				socket = secure ? device.createRfcommSocketToServiceRecord(APP_UUID)
						: device.createInsecureRfcommSocketToServiceRecord(APP_UUID);
				socket.connect();
			} catch (IOException e) {
				cancel();
				failed(this, "Unable to connect device");
				return;
			}
			synchronized (BluetoothService.this) {
				if (this == connectThread) {
					connectThread = null;
					connected(socket, device);
					return;
				}
			}
			cancel();
		}

		void cancel() {
			close(socket);
		}
	}

	class ConnectedThread extends Thread {
		final BluetoothSocket socket;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
		}

		/** Splits the stream into lines; one read can hold several lines or part of one. */
		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			try {
				InputStream in = socket.getInputStream();
				int n;
				while ((n = in.read(buffer)) >= 0) {
					for (int i = 0; i < n; i++) {
						if (buffer[i] == '\n') {
							handler.obtainMessage(53, new String(line.toByteArray())).sendToTarget();
							line.reset();
						} else {
							line.write(buffer[i]);
						}
					}
				}
			} catch (IOException e) {
				// the link is gone
			}
			failed(this, "Device connection was lost");
		}

		synchronized void write(byte[] bytes) {
			try {
				socket.getOutputStream().write(bytes);
				handler.obtainMessage(54, bytes).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			close(socket);
		}
	}

	private static void close(BluetoothSocket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}
}
