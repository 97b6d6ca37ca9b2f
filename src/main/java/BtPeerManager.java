import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;

public final class BtPeerManager
{
	public static Vector discoveredUrls = null;

	private static final int MAX_PEERS = 4;
	public static Vector connections = new Vector();

	private static int readyMask;
	private static Object maskLock = new Object();

	public static L2CAPConnectionNotifier notifier = null;
	public static volatile boolean host;

	private static final PeerSlot[] peers = new PeerSlot[MAX_PEERS];
	private static final byte[] sendBuffer = new byte[256];

	public static boolean joined;

	private static BtDiscoverer discovery;
	private static Thread joinThread = null;
	private static Thread probeThread = null;

	public static int probeResult;
	public static String replyAddress;
	
	private static int peerCount;
	
	public static volatile boolean stopped;

	public static synchronized int maxPeers()
	{
		return MAX_PEERS;
	}

	public static int getPeerCount()
	{
		return peerCount;
	}

	public static void resetPeers(boolean fullReset)
	{
		synchronized(peers)
		{
			if(fullReset) peerCount = 0;
			readyMask = 0;
			for(int i = 0; i < MAX_PEERS; ++i)
			{
				if(peers[i] == null)
					peers[i] = new PeerSlot();
				else
					peers[i].reset(fullReset);
			}
		}
		SharedSlot.resetValues(MAX_PEERS);
	}

	private static void setPeerInfo(int index, int localId, int remoteId, String name)
	{
		getPeer(index).set(localId, remoteId, name);
	}
	
	private static int readPeer(int connId, int offset, byte[] buffer)
	{
		return peerById(connId).read(offset, buffer);
	}

	public static PeerSlot[] getPeers()
	{
		return peers;
	}

	public static PeerSlot getPeer(int index)
	{
		return peers[index];
	}

	public static void addPeer(PeerSlot peer)
	{
		synchronized(peers)
		{
			peers[peerCount++] = peer;
		}
	}

	private static PeerSlot peerById(int connId)
	{
		PeerSlot peer = null;
		synchronized(peers)
		{
			int index = indexOfPeer(connId);
			if(index >= 0)
				peer = peers[index];
		}
		return peer;
	}
	
	private static int indexOfPeer(int connId)
	{
		synchronized(peers)
		{
			for(int i = 1; i < peerCount; ++i)
			{
				if(peers[i].connId == connId)
					return i;
			}
		}
		return -1;
	}

	private static void removePeer(int index)
	{
		synchronized(peers)
		{
			int size = peerCount - 1;
			if(index < size)
			{
				PeerSlot removed = peers[index];
				System.arraycopy(peers, index + 1, peers, index, size - index);
				peers[size] = removed;
			}
			--peerCount;
		}
	}

	private static void removePeerById(int connId)
	{
		synchronized(peers)
		{
			int index = indexOfPeer(connId);
			if(index >= 0) removePeer(index);
		}
	}

	private static PeerSlot getNextPeer(int index)
	{
		return peers[index + 1];
	}

	public static void setLocalInfo(int localId, int remoteId, String name)
	{
		setPeerInfo(0, localId, remoteId, name);
	}

	public static boolean allPeersReady()
	{
		synchronized(peers)
		{
			if(peerCount > 1)
			{
				for(int i = 1; i < peerCount; ++i)
				{
					if(!peers[i].isReady()) return false;
				}
				return true;
			}
			return false;
		}
	}

	public static synchronized boolean hasConnections()
	{
		return !connections.isEmpty();
	}

	public static boolean isHost()
	{
		return host;
	}

	public static void setHost(boolean value)
	{
		host = value;
	}

	private static void flushMask(boolean newMessage)
	{
		synchronized(maskLock)
		{
		}
	}

	// Used by host. Starts discovery of service-enabled devices and after discovery is finished,
	// probes the ones that provided the same service
	public static void startDiscovery(int localId, int remoteId)
	{
		// Make sure that it's quiet in here...
		joined = false;
		stopped = false;

		// Reset the peer slots...
		resetPeers(true);
		setLocalInfo(localId, remoteId, Preferences.getPlayerName());

		// Start...
		discovery = new BtDiscoverer("934f4f462cf40f5a4c2ba794148eabcb", "btl2cap")
		{
			public void onDiscoveryFinished(Vector discoveredUrls)
			{
				System.out.println("Total number of discovered URLs with service: " + discoveredUrls.size());
				onDiscoveryComplete(discoveredUrls);
			}
		};

		discovery.startDeviceDiscovery();
	}

	// Called by the above once service discover is complete
	public static void onDiscoveryComplete(Vector urls)
	{
		discovery = null;
		discoveredUrls = urls;
		probeServices();
	}

	// This method will probe all service URLs that were found, and report
	// the devices that reply to the HELLO message

	private static void probeServices()
	{
		probeThread = new Thread()
		{
			public void run()
			{
				int peerId = 0;
				synchronized(this)
				{
					for(int i = 0; i < discoveredUrls.size() && peerId < 16; ++i)
					{
						String url = (String)discoveredUrls.elementAt(i);
						System.out.println("Probing: " + url);
						BluetoothLink conn;
						if((conn = openConnection(i, url)) != null)
						{
							// Send hello and wait for reply
							System.out.println("Send HELLO to client...");
							sendHello(conn, GameMidlet.playerId, Preferences.getPlayerName());
							System.out.println("Waiting for reply from client...");
							do
							{
								probeResult = -1;
								try{ wait(5000); }catch(InterruptedException e){}
							}
							while(probeResult >= 0 && probeResult < i);
							if(probeResult == -1)
							{
								System.out.println("Probing failed: " + url);
							}
							else if(probeResult == i)
							{
								System.out.println("Probing successful: " + url);

								// Now that we know we may be able to use this url, add it...
								GameMidlet.addServer(replyAddress + "@" + url);
								++peerId;
							}
							// In any case, we close the connection now...
							conn.close();
						}
						else
						{
							System.out.println("Can't connect to: " + url);
						}
					}
				}
				
				// Return result to GameMidlet
				GameMidlet.onProbeDone(peerId);
			}
		};
		probeThread.start();
	}

	// Join the server(s) with the given address(es)
	public static void connectToPeers(String[] urls, int count)
	{
		System.out.println("Open client connections...");
		synchronized(connections)
		{
			peerCount = 1;
			for(int i = 0; i < count; ++i)
			{
				int apos = urls[i].indexOf('@');
				BluetoothLink conn;
				if((conn = openConnection(peerCount - 1, urls[i].substring(apos + 1))) != null)
				{
					connections.addElement(conn);

					// Fill the peer slot with the name and the connection's channel
					PeerSlot peer = getPeer(peerCount);
					peer.set(-1, -1, urls[i].substring(0, apos));
					peer.connId = conn.channelId;

					++peerCount;
				}
			}
		}
		GameMidlet.onPeerCountChanged(connections.size());
	}

	// Fully dis-connect from all peers...
	public static void disconnectAll()
	{
		// Close all connections
		synchronized(connections)
		{
			for(int i = 0; i < connections.size(); ++i)
				getConnection(i).closeAsync();
			connections.removeAllElements();
		}

		// Stop receiver...
		stopReceiver();

		System.out.println("All connections closed.");
	}

	// Open a connection to one of the devices that respond to our service provider
	public static BluetoothLink openConnection(int peerId, String url)
	{
		boolean success = false;
		L2CAPConnection conn = null;
		try
		{
			conn = (L2CAPConnection)Connector.open(url);
			success = true;
		}
		catch(IOException e){}
		
		if(!success)
		{
			// Probably not the right service provider, try next one...
			if(conn != null)
			{
				try
				{
					conn.close();
				}
				catch(IOException e){}
			}
			return null;
		}
		else
		{
			return wrapConnection(peerId, conn);
		}
	}

	// Wrap an opened connection in a BluetoothLink
	public static BluetoothLink wrapConnection(int channelId, L2CAPConnection handle)
	{
		// Ensure that we have a receiver running
		if(!receiving) startAccepting();

		BluetoothLink conn = new BluetoothLink(channelId, handle)
		{
			public void onMessage(int channelId, byte[] message, int length)
			{
				byte[] msg = new byte[length + 1];
				msg[0] = (byte)channelId;
				System.arraycopy(message, 0, msg, 1, length);
				inbox.addElement(msg);
				synchronized(inbox)
				{
					inbox.notifyAll();
				}
			}

			public void onClosed(int channelId)
			{
				onIoError(channelId);
			}
		};

		return conn;
	}

	// Message receiver thing
	public static volatile boolean receiving = false;
	public static Thread receiveThread = null;
	public static Vector inbox = new Vector();

	private static void startAccepting()
	{
		receiveThread = new Thread()
		{
			public void run()
			{
				while(receiving)
				{
					synchronized(inbox)
					{
						if(inbox.size() == 0)
						{
							try
							{
								inbox.wait();
							}
							catch(InterruptedException e){}
						}
					}
					while(receiving && inbox.size() > 0)
					{
						byte[] msg = (byte[])inbox.elementAt(0);
						handleMessage(msg);
						inbox.removeElementAt(0);
					}
				}

				inbox.removeAllElements();
			}
		};
		receiving = true;
		receiveThread.start();
	}

	// Stop the receiver thread...
	private static void stopReceiver()
	{
		if(receiving)
		{
			receiving = false;
			synchronized(inbox)
			{
				inbox.notifyAll();
			}
		}
	}

	private static BluetoothLink getConnection(int ord)
	{
		synchronized(connections)
		{
			if(ord < 0 || ord >= connections.size())
				return null;
			else
				return (BluetoothLink)connections.elementAt(ord);
		}
	}

	private static BluetoothLink findConnectionById(int channelId)
	{
		BluetoothLink conn = null;
		synchronized(connections)
		{
			int size = connections.size();
			if(size > 0)
			{
				// First try getConnection cuz it's fast and most likely to succeed...
				conn = getConnection(channelId);
				if(conn == null || conn.channelId != channelId)
				{
					// ...else try scanning for connId
					for(int i = 0; i < size; ++i)
					{
						if((conn = getConnection(i)).channelId == channelId)
							break;
						conn = null;
					}
				}
			}
		}
		return conn;
	}
	
	private static void closeConnection(int ord)
	{
		synchronized(connections)
		{
			BluetoothLink conn = getConnection(ord);
			if(conn.running)
			{
				conn.closeAsync();
			}
			connections.removeElementAt(ord);
		}
	}
	
	private static void closeConnectionById(int channelId)
	{
		synchronized(connections)
		{
			int size = connections.size();

			for(int i = 0; i < size; ++i)
			{
				if(getConnection(i).channelId == channelId)
				{
					closeConnection(i);
					break;
				}
			}
		}
	}
	
	public synchronized static void onIoError(int channelId)
	{
		int peerId = indexOfPeer(channelId);
		System.out.println(Preferences.getPlayerName() + ": I/O error occurred on: " + (peerId >= 0 ? getPeer(peerId).name : "none"));
		if(isHost() && hasConnections())
		{
			// Mark this connection as non-ready by removing it from the ready mask
			synchronized(maskLock)
			{
				readyMask &= ~(1 << channelId);
			}
			
			// Game state 3: drop the player and close its connection
			if(GameMidlet.getState() == 3)
			{
				peerId = indexOfPeer(channelId);
				GameMidlet.removePlayer(peerId);
				SharedSlot.setSharedValue(peerId - 1, 16);
				findConnectionById(channelId).closeAsync();
			}
			else
			{
				// It's a host lobby...
				// Let's remove this connection from the list and keeps we waiting...
				closeConnectionById(channelId);

				// After removal, is there anything else left to connect to?
				if(connections.size() <= 0)
				{
					GameMidlet.showAlert("_srchf");
				}
				else
				{
					// Otherwise, continue waiting for remaining clients
					removePeerById(channelId);
					refreshPeerList();
				
					// Game state 5: resend the game data and start once everyone is ready
					if(GameMidlet.getState() == 5)
					{
						sendGameData();
	
						if(allPeersReady())
						{
							System.out.println("All peers are ready, start game...");
							GameMidlet.startGame(peers, peerCount, 0);
						}
					}
				}
			}
		}
		else if(joined)
		{
			GameMidlet.onJoinError();
		}
	}

	public static void pruneConnections()
	{
		// Remove closed connections...
		synchronized(connections)
		{
			int i = 0;
			while(i < connections.size())
			{
				BluetoothLink conn = getConnection(i);
				if(!conn.running)
				{
					closeConnection(i);
					removePeerById(conn.channelId);
				}
				else
				{
					++i;
				}
			}
		}
		
		// Remove pending entries without a connection
		synchronized(peers)
		{
			for(int i = peerCount - 1; i >= (connections.size() + 1); --i)
			{
				PeerSlot inf = getPeer(i);
				if(inf.connId < 0) removePeer(i);
			}
		}
	}

	public static void refreshPeerList()
	{
		GameMidlet.updateLobby(peers, peerCount);
	}

	// Client listens for an invite from a host
	public static void listenForInvite()
	{
		joined = false;
		stopped = false;

		resetPeers(true);

		joinThread = new Thread()
		{
			public synchronized void run()
			{
				// Listen and wait
				boolean success = false;

				try
				{
					// Make sure we can be found
					LocalDevice localDevice = LocalDevice.getLocalDevice();
					localDevice.setDiscoverable(DiscoveryAgent.GIAC);
	
					if(notifier == null)
					{
						notifier = (L2CAPConnectionNotifier)Connector.open("btl2cap://localhost:934f4f462cf40f5a4c2ba794148eabcb;ReceiveMTU=256;TransmitMTU=256");
					}

					L2CAPConnection conn = null;

					// Find server...
					while(!success && !stopped)
					{
						try
						{
							// Wait for a host to connect...
							System.out.println("Waiting for server...");
	
							conn = notifier.acceptAndOpen();
							success = true;
						}
						catch(IOException e)
						{
							System.out.println("acceptAndOpen() exception: " + e);
							stopped = true;
						}
	
						if(success)
						{
							// Success, client is connected to the host!
							connections.addElement(wrapConnection(0, conn));
	
							// Wait until we are notified by a message or an error
							System.out.println("Connected to server, waiting for messages...");

							try{ wait(); }catch(InterruptedException e) {}

							System.out.println("Join confirmed: " + joined);

							if(!joined)
							{
								disconnectAll();
								success = false;
							}
						}
						else
						{
							if(conn != null)
							{
								try
								{
									conn.close();
								}
								catch(IOException e){}
							}
						}
					}
				}
				catch(BluetoothStateException e)
				{
					System.out.println("LocalDevice operation exception: " + e);
					e.printStackTrace();
				}
				catch(IOException e)
				{
					System.out.println("L2CAPConnectionNotifier open exception: " + e);
					e.printStackTrace();
				}

				if(!stopped) GameMidlet.onJoinFailed(success);

				System.out.println("Exiting join thread...");
			};
		};
		joinThread.start();
	}

	public static void closeAll()
	{
		System.out.println("Disconnecting...");
		
		stopped = true;

		if(isHost())
		{
			if(discovery != null)
			{
				discovery.cancelDiscovery();
				discovery = null;
			}
			disconnectAll();
		}
		else
		{
			// Stop client
			if(notifier != null)
			{
				try
				{
					notifier.close();
				}
				catch(IOException e)
				{
					System.out.println("Notifier closing exception: " + e);
				}
				notifier = null;
			}

			// Close connections
			if(joined)
			{
				disconnectAll();
			}
			else
			{
				// Stop the join thread
				synchronized(joinThread)
				{
					try
					{
						joinThread.notifyAll();
						joinThread.join();
					}
					catch(InterruptedException e){}
				}
			}
		}
	}

	public static int writeString(int offset, byte[] buffer, String s)
	{
		int size = s.length();
		buffer[offset++] = (byte)size;
		for(int i = 0; i < size; ++i)
			buffer[offset++] = (byte)s.charAt(i);
		return offset;
	}

	public static String readString(int offset, byte[] buffer)
	{
		int size = buffer[offset++];
		StringBuffer s = new StringBuffer();
		for(int i = 0; i < size; ++i)
			s.append((char)buffer[offset++]);
		return s.toString();
	}

	public synchronized static void handleMessage(byte[] buffer)
	{
		int offset = 0;
		int channelId = buffer[offset++];
		int msgId = buffer[offset++];
		
		switch(msgId)
		{
			// Handshaking
			case 0:		// hello
				handleHello(offset, buffer);
				break;
			case 1:		// hello reply
				handleHelloReply(channelId, offset, buffer);
				break;
			case 5:		// invite
				handleInvite(offset, buffer);
				break;
			
			// Lobby
			case 3:		// game data
				handleGameData(offset, buffer);
				break;
			case 2:		// peer info
				handlePeerUpdate(channelId, offset, buffer);
				break;
			case 6:		// ready
				handleRemoteReady(channelId, offset, buffer);
				break;
			case 8:		// status
				handleNameChange(channelId, offset, buffer);
				break;
			case 9:		// game start
				handleGameStart(offset);
				break;
				
			// Ingame
			case 4:		// sync
				handleSyncData(offset, buffer);
				break;
			case 7:		// ready check, optionally followed by a ready message
				if((offset = markPeerReady(channelId, offset)) < buffer.length)
				{
					if(buffer[offset++] == 6)
						handleRemoteReady(channelId, offset, buffer);
				}
				break;
			case 10:	// game end
				handleGameEnd(offset);
				break;
				
			default:
				System.out.println("Unknown message ID: " + msgId);
				break;
		}
	}

	private static int handleHello(int offset, byte[] buffer)
	{
		String peerName = readString(++offset, buffer);
		System.out.println("Received HELLO message from " + peerName + ", sending reply...");

		sendHelloReply();

		synchronized(joinThread)
		{
			joinThread.notifyAll();
		}

		return offset + peerName.length() + 1;
	}

	private static int handleInvite(int offset, byte[] buffer)
	{
		int remoteId = buffer[offset++];
		String name = readString(offset, buffer);
		System.out.println("Received game invite message from: " + name);
		GameMidlet.onInvite(remoteId);
		synchronized(joinThread)
		{
			joined = true;
			joinThread.notifyAll();
		}
		return offset + name.length() + 1;
	}

	private static int handleHelloReply(int channelId, int offset, byte[] buffer)
	{
		String peerName = readString(offset, buffer);
		System.out.println("Received HELLO reply message from: " + peerName);
		synchronized(probeThread)
		{
			probeResult = channelId;
			replyAddress = peerName;
			probeThread.notifyAll();
		}
		return offset + peerName.length() + 1;
	}

	private static int handlePeerUpdate(int channelId, int offset, byte[] buffer)
	{
		offset = readPeer(channelId, offset, buffer);
		GameMidlet.updateLobby(channelId, getNextPeer(channelId));
		return offset;
	}

	private static int handleRemoteReady(int channelId, int offset, byte[] buffer)
	{
		int input = buffer[offset++] & 0xFF;
		int peerId = indexOfPeer(channelId) - 1;
		if(getConnection(peerId).running)
			SharedSlot.setSharedValue(peerId, input);
		return offset;
	}
	
	private static int handleGameData(int offset, byte[] buffer)
	{
		// Get peer slots
		int count = buffer[offset++];
		if(count < 0 || count > MAX_PEERS)
		{
			System.out.println("Invalid number of peers in game data: " + count);
			return offset;
		}
		peerCount = count;
		int localIndex = buffer[offset++];
		for(int i = 0; i < peerCount; ++i)
			offset = getPeer(i).read(offset, buffer);
		System.out.println("Received game data message, numPeers: " + peerCount);

		// Are all peers ready now?
		if(allPeersReady())
		{
			System.out.println("All peers are ready, starting game...");
			GameMidlet.startJoinedGame(peers, peerCount, localIndex);
		}
		else
		{
			GameMidlet.updateLobby(peers, peerCount);
		}
		
		return offset;
	}
	
	private static int handleSyncData(int offset, byte[] buffer)
	{
		// Game data
		if(GameState.getState() == 2)
		{
			offset = GameState.readState(offset, buffer);

			flushMask(false);

			synchronized(GameMidlet.gameLock)
			{
				GameMidlet.gameLock.notifyAll();
			}
		}
		return offset;
	}

	private static int handleGameStart(int offset)
	{
		if(hasConnections() && !isHost())
			GameMidlet.onGameStart();
		return offset;
	}

	private static int handleGameEnd(int offset)
	{
		if(hasConnections() && !isHost())
				GameMidlet.onGameEnd();
		return offset;
	}
	
	private static int markPeerReady(int channelId, int offset)
	{
		// Mark client as "ready", called by the receiver thread!
		if(GameState.getState() == 1)
		{
			synchronized(maskLock)
			{
				readyMask |= (1 << channelId);
			}
		}
		return offset;
	}
	
	private static int handleNameChange(int channelId, int offset, byte[] buffer)
	{
		int peerId = buffer[offset++];
		String name = readString(offset, buffer);

		if(isHost())
		{
			// Status update from a client...
			if(peerId < 0)
			{
				peerId = indexOfPeer(channelId);
				GameMidlet.setPlayerName(peerId, name);
				getPeer(peerId).name = name;
			}
		}
		else
		{
			// Status update from another peer or the host...
			if(peerId >= 0)
			{
				GameMidlet.setPlayerName(peerId, name);
				getPeer(peerId).name = name;
			}
		}
		return offset + name.length() + 1;
	}

	// Send common messages...
	private static void sendToConnected(byte[] message, int length)
	{
		// Send to all connected...
		synchronized(connections)
		{
			for(int i = 0; i < connections.size(); ++i)
			{
				BluetoothLink conn = getConnection(i);
				if(conn.running)
					conn.send(message, length);
			}
		}
	}
	
	private static void sendToAll(byte[] message, int length)
	{
		// Send to all connected...
		synchronized(connections)
		{
			for(int i = 0; i < connections.size(); ++i)
			{
				BluetoothLink conn = getConnection(i);
				if(conn.running)
					conn.sendAndWait(message, length);
			}
		}
	}

	// Host sends keyword to client, expects some kind of name in response.
	// This is to validate that the peer is a running instance of the game.
	public static void sendHello(BluetoothLink con, int localId, String name)
	{
		synchronized(sendBuffer)
		{
			int offset = 0;
			sendBuffer[offset++] = 0;
			sendBuffer[offset++] = (byte)localId;
			offset = writeString(offset, sendBuffer, name);
			con.send(sendBuffer, offset);
		}
	}
	
	private static void sendHelloReply()
	{
		// Send reply to any connected peer...
		synchronized(sendBuffer)
		{
			int offset = 0;
			sendBuffer[offset++] = 1;
			offset = writeString(offset, sendBuffer, Preferences.getPlayerName());
			sendToAll(sendBuffer, offset);
		}
	}

	public static void sendPeerSlot(int localId, int remoteId)
	{
		// Send peer update to all connected peers
		synchronized(sendBuffer)
		{
			int offset = 0;
			sendBuffer[offset++] = 2;
			sendBuffer[offset++] = (byte)localId;
			sendBuffer[offset++] = (byte)remoteId;
			offset = writeString(offset, sendBuffer, Preferences.getPlayerName());
			sendToConnected(sendBuffer, offset);
		}
	}

	// A joined phone's ready check to its host, followed by a ready message with its input...
	public static void sendReadyCheck()
	{
		flushMask(true);
		synchronized(sendBuffer)
		{
			sendBuffer[0] = 7;
			sendBuffer[1] = 6;
			sendBuffer[2] = (byte)GameState.getStateCode();
			sendToConnected(sendBuffer, 3);
		}
	}

	public static void sendInvite(int channelId, String name)
	{
		// Send invite packet to all connected peers
		synchronized(sendBuffer)
		{
			int offset = 0;
			sendBuffer[offset++] = 5;
			sendBuffer[offset++] = (byte)channelId;
			offset = writeString(offset, sendBuffer, name);
			sendToConnected(sendBuffer, offset);
		}
	}

	public static void sendGameData()
	{
		synchronized(sendBuffer)
		{
			int offset = 0;
			sendBuffer[offset++] = 3;
			sendBuffer[offset++] = (byte)peerCount;
			offset++;	// destination ID, filled in per connection
			for(int i = 0; i < peerCount; ++i)
				offset = getPeer(i).write(offset, sendBuffer);
			
			synchronized(connections)
			{
				// Write the connId as destination ID...
				for(int i = 0; i < connections.size(); ++i)
				{
					sendBuffer[2] = (byte)(i + 1);
					getConnection(i).send(sendBuffer, offset);
				}
			}
		}
	}

	// This is send all pending player inputs that were received during a cycle
	public static void sendPendingUpdates()
	{
		synchronized(sendBuffer)
		{
			// Write all game data ONCE
			int offset = 0;
			sendBuffer[offset++] = 4;
			offset = GameState.writeStates(offset, sendBuffer);

			// For all active connections (and those marked ready)
			synchronized(connections)
			{
				for(int i = 0; i < connections.size(); ++i)
				{
					synchronized(maskLock)
					{
						int connId = getNextPeer(i).connId;
						int flag = (1 << connId);
						if((readyMask & flag) != 0)
						{
							// Write destination ID (connection index)
							readyMask &= ~flag;
							int length = GameState.writeStateAt(i + 1, offset, sendBuffer);
							
							// Send to that peer
							findConnectionById(connId).send(sendBuffer, length);
						}
					}
				}
			}
		}
	}

	public static void sendStatus(int peerId, String name)
	{
		synchronized(sendBuffer)
		{
			int offset = 0;
			sendBuffer[offset++] = 8;
			sendBuffer[offset++] = (byte)(peerId < 0 ? (isHost() ? 0 : -1) : peerId);
			offset = writeString(offset, sendBuffer, name);
			sendToConnected(sendBuffer, offset);
		}
	}

	public static void sendGameStart()
	{
		synchronized(sendBuffer)
		{
			sendBuffer[0] = 9;
			sendToConnected(sendBuffer, 1);
		}
	}

	public static void sendGameEnd()
	{
		synchronized(sendBuffer)
		{
			sendBuffer[0] = 10;
			sendToConnected(sendBuffer, 1);
		}
	}
}

final class PeerSlot
{
	public int localId = -1;
	public int remoteId = -1;
	public String name = null;

	public int connId = -1;

	public void set(int localId, int remoteId, String name)
	{
		assign(localId, remoteId);
		this.name = name;
	}

	private void assign(int localId, int remoteId)
	{
		this.localId = localId;
		this.remoteId = remoteId;
	}
	
	public void reset(boolean fullReset)
	{
		if(fullReset)
			set(-1, -1, null);
		else
			assign(-1, -1);
	}

	public boolean isReady()
	{
		return (localId != -1 && remoteId != -1);
	}

	public int write(int offset, byte[] buffer)
	{
		buffer[offset++] = (byte)localId;
		buffer[offset++] = (byte)remoteId;
		return BtPeerManager.writeString(offset, buffer, name);
	}

	public int read(int offset, byte[] buffer)
	{
		localId = buffer[offset++];
		remoteId = buffer[offset++];
		name = BtPeerManager.readString(offset, buffer);
		return offset + name.length() + 1;
	}
}
