/*
 * Finds Bluetooth devices and then their services for one UUID, and collects connection URLs. A
 * single discovery thread drives a state machine: it starts an inquiry, then runs one service
 * search per kept device. The DiscoveryListener callbacks update state and notify the thread. That
 * thread then starts the next step, or leaves its loop and reports the URLs through
 * onDiscoveryFinished. cancelDiscovery sets state to -1, which suppresses that report.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public abstract class BtDiscoverer implements DiscoveryListener {

	public DiscoveryAgent agent;
	private String uuid;
	private String protocolPrefix;

	private int searchId;
	private int nextDeviceIndex;
	public Vector devices;
	public Vector serviceUrls;

	private Thread discoveryThread;

	/**
	 * 0 idle, 1 inquiry running, 2 service searches running, 3 all devices searched, -1 cancelled
	 * or failed.
	 */
	public volatile int state;

	public BtDiscoverer(String uuid, String protocolPrefix) {
		this.agent = null;
		this.devices = new Vector();
		this.serviceUrls = new Vector();
		this.discoveryThread = null;
		this.uuid = uuid;
		this.protocolPrefix = protocolPrefix;
		this.state = 0;
	}

	public final synchronized void startDeviceDiscovery() {
		discoveryThread = new Thread() {
			public final void run() {
				try {
					devices.removeAllElements();
					// Here this is the discovery Thread itself, the same monitor the callbacks and
					// cancelDiscovery notify on discoveryThread.
					synchronized (this) {
						agent = LocalDevice.getLocalDevice()
								.getDiscoveryAgent();
						state = 1;
						agent.startInquiry(DiscoveryAgent.GIAC, BtDiscoverer.this);
						while (state == 1 || state == 2) {
							try {
								wait();
							} catch (InterruptedException e) {
							}
							// Still 1 after a wake means the inquiry completed normally, so the
							// service searches begin; 2 means one search finished, so the next
							// device follows.
							if (state == 1) {
								startServiceDiscovery();
							} else if (state == 2) {
								searchNextDevice();
							}
						}
					}
				} catch (BluetoothStateException e) {
					System.out.println("BTDiscoverer.startDevicesDiscovery() exception: " + e);
					e.printStackTrace();
				}
				// Cancelled or failed runs end without calling onDiscoveryFinished.
				if (state != -1) {
					onDiscoveryFinished(serviceUrls);
				}
				state = 0;
				System.out.println("Discovery thread exit...");
			}
		};
		discoveryThread.start();
	}

	public final synchronized void cancelDiscovery() {
		if (state != 0) {
			if (agent != null) {
				// The state before cancelling decides whether an inquiry or a service search is
				// aborted.
				int prev = state;
				state = -1;
				if (prev == 1) {
					agent.cancelInquiry(this);
				} else if (searchId >= 0) {
					agent.cancelServiceSearch(searchId);
				}
				synchronized (discoveryThread) {
					discoveryThread.notifyAll();
				}
			}
			else {
				// With no agent yet, nothing runs in the Bluetooth stack, so only the state is
				// reset.
				state = 0;
			}
		}
	}

	public final void startServiceDiscovery() {
		System.out.println("Starting services discovery...");
		state = 2;
		nextDeviceIndex = 0;
		serviceUrls.removeAllElements();
		searchNextDevice();
	}

	public final void searchNextDevice() {
		RemoteDevice dev;

		// -1 marks that no search is running, so cancelDiscovery skips cancelServiceSearch.
		searchId = -1;
		if (nextDeviceIndex < devices.size()) {
			dev = (RemoteDevice)devices.elementAt(nextDeviceIndex++);
			System.out.println("Start service discovery on: " + dev.getBluetoothAddress());
			try {
				UUID[] service = {new UUID(uuid, false)};

				searchId = agent.searchServices(null, service, dev, this);
				System.out.println("Services discovery started, ID: " + searchId);
			} catch (BluetoothStateException e) {
				searchId = -1;
				System.out.println("BTDiscoverer.startServicesDiscovery() exception: " + e);
				e.printStackTrace();
				// No callback follows a search that did not start, so the next device is tried now.
				searchNextDevice();
			}
		} else {
			// Leaves the discovery thread's loop after the last device.
			state = 3;
		}
	}

	// Builds the URL from the protocol descriptor list when the record provides none.
	private String buildConnectionUrl(ServiceRecord record) {
		final String suffix = ";authenticate=false;encrypt=false;master=false";
		StringBuffer url = new StringBuffer(20 + protocolPrefix.length() + suffix.length());

		url.append(protocolPrefix);
		url.append("://");
		url.append(record.getHostDevice().getBluetoothAddress());
		url.append(":");

		// Takes the first protocol in the list and its second parameter. The first parameter is
		// skipped.
		DataElement descriptorList = record.getAttributeValue(0x0004);
		Enumeration protocols;
		Enumeration params;
		DataElement element;

		protocols = (Enumeration)descriptorList.getValue();
		element = (DataElement)protocols.nextElement();
		params = (Enumeration)element.getValue();
		params.nextElement();
		element = (DataElement)params.nextElement();
		// Example: a parameter of 4097 is written as 1001.
		url.append(Long.toString(element.getLong(), 16));

		url.append(suffix);

		return url.toString();
	}

	public abstract void onDiscoveryFinished(Vector connectionUrls);

	// implement DiscoveryListener
	public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
		System.out.println("Discovered device: " + device.getBluetoothAddress()
				+ ", device class: " + deviceClass.getMajorDeviceClass());

		int major = deviceClass.getMajorDeviceClass();

		// Only devices whose major class equals 512 are searched for services.
		if (major == 512) {
			devices.addElement(device);
		}
	}

	// implement DiscoveryListener
	public void inquiryCompleted(int discType) {
		System.out.println("Inquiry completed, code: " + discType + " discovered devices: " + devices.size());
		// An inquiry that ended any other way clears the devices and, through state -1, ends the
		// run.
		if (discType != DiscoveryListener.INQUIRY_COMPLETED) {
			state = -1;
			devices.removeAllElements();
		}
		synchronized (discoveryThread) {
			discoveryThread.notifyAll();
		}
	}

	// implement DiscoveryListener
	public void servicesDiscovered(int transId, ServiceRecord[] records) {
		System.out.println("Service discovered...");

		String url;
		int i;

		for (i = 0; i < records.length; i++) {
			// The 0 argument asks for a URL without authentication or encryption.
			if ((url = records[i].getConnectionURL(0, false)) == null) {
				url = buildConnectionUrl(records[i]);
			}
			// Both MTUs are set to 256, the size of BluetoothLink's frame buffers.
			url += ";ReceiveMTU=256;TransmitMTU=256";
			System.out.println("Discovered service URL: " + url);
			// Keeps only URLs with the expected protocol and skips duplicates from several
			// records.
			if (url.startsWith(protocolPrefix) && serviceUrls.indexOf(url) < 0) {
				serviceUrls.addElement(url);
			}
		}
	}

	// implement DiscoveryListener
	public void serviceSearchCompleted(int transId, int respCode) {
		System.out.println("Services discovery completed, ID: " + transId + ", response code: " + respCode);
		// A terminated search, for example after cancelDiscovery, clears both lists so no partial
		// result remains.
		if (respCode == DiscoveryListener.SERVICE_SEARCH_TERMINATED) {
			System.out.println("Services search terninated.");
			state = -1;
			devices.removeAllElements();
			serviceUrls.removeAllElements();
		}
		synchronized (discoveryThread) {
			discoveryThread.notifyAll();
		}
	}
}
