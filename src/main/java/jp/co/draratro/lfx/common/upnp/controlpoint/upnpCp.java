/*
 * A UPnP control point: one background thread takes SSDP and description events from a bounded
 * queue and keeps a list of discovered root devices (nodes). For each node it fetches the device
 * description, then each service description, with at most one HTTP request in flight across all
 * nodes. A subclass receives found, lost and expired nodes and M-SEARCH start and end through
 * onChangeStatus. startDiscovery starts the loop and stopDiscovery ends it. The node list is
 * shared between the loop thread and public callers, and the methods that change it synchronize on
 * this instance.
 */
package jp.co.draratro.lfx.common.upnp.controlpoint;

import android.webkit.URLUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.lfx.common.upnp.upnpDevice;
import jp.co.draratro.lfx.common.upnp.upnpNode;
import jp.co.draratro.lfx.common.upnp.upnpService;

public abstract class upnpCp implements Runnable {

	public static final int STATUS_LOST_NODE = 0;
	public static final int STATUS_FIND_NODE = 1;
	public static final int STATUS_EXPIRE_NODE = 2;
	public static final int STATUS_MSEARCH_START = 3;
	public static final int STATUS_MSEARCH_END = 4;

	/**
	 * Run flag for the loop in run; it is set only by startDiscovery and cleared by stopDiscovery.
	 */
	private boolean doflg = false;
	private ArrayList<upnpNode> nodeList = null;
	private ArrayBlockingQueue<ssdpEvent> queue = null;
	private Thread cpMain = null;
	private upnpSsdp ssdp = null;
	private upnpMSearch msearch = null;

	private static final int EVENT_QUEUE_MAX = 10;
	private static final long POLL_TIMEOUT_NORMAL = 10;

	public upnpCp() {
		nodeList = new ArrayList<upnpNode>();
		// The queue is fair and holds at most EVENT_QUEUE_MAX pending events; enQueueEvent decides
		// whether a producer blocks or drops when it is full.
		queue = new ArrayBlockingQueue<ssdpEvent>(EVENT_QUEUE_MAX, true);
		ssdp = new upnpSsdp(this);
	}

	/**
	 * Called on the control point thread. st is a device UDN for node changes and an empty string
	 * for M-SEARCH start and end.
	 */
	public abstract void onChangeStatus(int status, String st);

	public void run() {

		boolean comEvent;
		long term = POLL_TIMEOUT_NORMAL;
		long lastExpire = System.nanoTime();

		// Queue and list are cleared on entry and exit, so no node or event from an earlier run
		// survives.
		if (null != queue) {
			queue.clear();
		}

		if (null != nodeList) {
			nodeList.clear();
		}

		if (null != ssdp) {
			ssdp.start();
		}

		while ((null != queue) && (true == doflg)) {

			try {

				// The timeout lets the expiry check below run every term seconds even when no
				// event arrives; the empty event posted by stopDiscovery wakes this call at once.
				ssdpEvent se = queue.poll(term, TimeUnit.SECONDS);

				// doflg is checked again after waking, so the wake-up event from stopDiscovery is
				// never dispatched.
				if (true == doflg) {

					if (null != se) {

						comEvent = false;

						// 0: byebye, 1: alive, 2: m-search, 3: device description, 4: service description
						switch (se.notifyType) {
						case 0:
						case 1:
							comEvent = onNotify(se);
							break;
						case 2:
							comEvent = onMSearch(se);
							break;
						case 3:
							comEvent = onDevice(se);
							break;
						case 4:
							comEvent = onService(se);
							break;
						}

						if (true == comEvent) {
							onChangeStatus(STATUS_FIND_NODE, se.uuid);
						}
					}

					// Once at least term seconds have passed since the last decrement, every
					// node's remaining lifetime is reduced by the whole seconds elapsed, whether
					// or not events keep arriving.
					long elapsed = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - lastExpire);
					// Only whole seconds are charged, and the remainder carries over: after 12.7 s
					// elapsed is 12, lastExpire moves 12 s forward and the 0.7 s counts toward the
					// next check.
					if (elapsed >= term) {
						lastExpire += TimeUnit.SECONDS.toNanos(elapsed);
						checkNodeExpire(elapsed);
					}
				}

				// Runs after every poll, so a waiting node gets its next request within about one
				// poll timeout.
				nextDiscription();

			} catch (Exception e) {

			}
		}

		if (null != ssdp) {
			ssdp.stop();
		}

		if (null != queue) {
			queue.clear();
		}

		if (null != nodeList) {
			nodeList.clear();
		}
	}

	public void enQueueEvent(ssdpEvent se) {
		if (null != queue) {
			// Description replies wait for room while the loop is running, so a pending
			// request is never lost. Other events are non-blocking: with EVENT_QUEUE_MAX
			// pending events they are silently dropped.
			if (((se.notifyType == 3) || (se.notifyType == 4)) && (true == doflg)) {
				try {
					queue.put(se);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that put cleared, so the calling thread can
					// still see it.
					Thread.currentThread().interrupt();
				}
			} else {
				queue.offer(se);
			}
		}
	}

	public synchronized void startDiscovery() {

		if ((null != queue) && (false == doflg)) {

			queue.clear();
			doflg = true;

			if (null == cpMain) {
				cpMain = new Thread(this, "control point");

				if (null != cpMain) {
					// The loop thread runs one priority level below its creator's default, or at
					// MIN_PRIORITY if that is already the default.
					int pri = cpMain.getPriority();
					if (cpMain.getPriority() != Thread.MIN_PRIORITY) {
						pri--;
					}
					cpMain.setPriority(pri);
					cpMain.start();
				}
			} else {
				if (false == cpMain.isAlive()) {
					cpMain.start();
				}
			}
		}
	}

	public void stopDiscovery() {

		boolean joinFlg = false;

		synchronized (this) {
			if ((null != queue) && (true == doflg)) {

				doflg = false;

				// An empty event wakes the loop from its poll, so it sees doflg is false without
				// waiting out the poll timeout.
				ssdpEvent dummy = new ssdpEvent();

				queue.offer(dummy);

				joinFlg = true;
			}
		}

		if ((true == joinFlg) && (null != cpMain)) {

			if (true == cpMain.isAlive()) {
				doflg = false;

				Thread.yield();

				try {
					// Waits at most two seconds; cpMain is cleared either way, so the next
					// startDiscovery creates a new thread.
					cpMain.join(2 * 1000);
				} catch (Exception e) {
				}
			}

			cpMain = null;
		}
	}

	/**
	 * Returns the seconds in a "max-age=N" value, e.g. "max-age=1800" gives 1800. Any other
	 * directive, text around the '=' or a number that fails to parse gives 0.
	 */
	private long getCacheMax(String cache_control) {

		long ret = 0;

		if (cache_control.length() > 0) {

			String field[] = cache_control.split("=", 2);

			if (field.length == 2) {

				if (field[0].equals("max-age")) {
					try {
						ret = Long.parseLong(field[1]);
					} catch (Exception e) {

					}
				}
			}
		}

		return ret;
	}

	private upnpNode createNewNode(ssdpEvent event) {

		upnpNode newnode = null;

		long expire = getCacheMax(event.cache_control);
		if (expire > 0) {

			if (true == URLUtil.isHttpUrl(event.location)) {

				try {
					URL url = new URL(event.location);

					newnode = new upnpNode();
					newnode.location = event.location;
					newnode.baseURL = url.getProtocol() + "://"
							+ url.getAuthority();
					newnode.expire = expire;

					newnode.rootDev.UDN = event.uuid;
				} catch (Exception e) {
				}
			}
		}

		return newnode;
	}

	// description status: 0 failed, 1 request running, 2 waiting, 3 complete
	private void updateDescriptionComplete(upnpNode node) {

		if (null != node) {

			int status = node.getDescriptionStatus();
			if ((status != 3)
					&& (status != 0)) {

				boolean isComplete = node.getDD;

				if (true == isComplete) {

					upnpDevice dev = node.rootDev;

					int serNums = dev.serviceList.size();
					for (int i = 0; i < serNums; i++) {

						upnpService ser = dev.serviceList.get(i);

						if (false == ser.getSD) {
							isComplete = false;
							break;
						}
					}
				}

				if ((true == isComplete) && (node.embedDevList.size() > 0)) {

					int devNums = node.embedDevList.size();
					for (int i = 0; i < devNums; i++) {

						upnpDevice dev = node.embedDevList.get(i);

						int serNums = dev.serviceList.size();
						for (int j = 0; j < serNums; j++) {

							upnpService ser = dev.serviceList.get(j);

							if (false == ser.getSD) {
								isComplete = false;
								break;
							}
						}

						if (false == isComplete) {
							break;
						}
					}

				}

				if (true == isComplete) {
					node.setDescriptionStatus(3);
				}
			}
		}
	}

	private void aliveUpdate(upnpNode node, ssdpEvent event) {
		// A header that does not parse sets the lifetime to 0, so the next expiry check removes
		// the node.
		node.expire = getCacheMax(event.cache_control);
	}

	private void byebyeUpdate(upnpNode node, ssdpEvent event) {

		if (event.upnpType == 0) {

			// LOST is reported only for nodes that were complete, matching the FIND that went out
			// when they became complete.
			if (node.getDescriptionStatus() == 3) {
				onChangeStatus(STATUS_LOST_NODE, node.rootDev.UDN);
			}

			nodeList.remove(node);
		}
	}

	private synchronized boolean onNotify(ssdpEvent event) {

		boolean ret = false;

		if (null == nodeList) {
			return ret;
		} else if (0 == event.uuid.length()) {
			return ret;
		}

		upnpNode regnode = getNode(event.uuid);
		if (null != regnode) {

			int before = regnode.getDescriptionStatus();

			switch (event.notifyType) {
			case 1:
				aliveUpdate(regnode, event);
				break;
			case 0:
				byebyeUpdate(regnode, event);
				break;
			}

			if ((before != 3)
					&& (regnode.getDescriptionStatus() == 3)) {

				ret = true;
			}
		} else {

			// An unknown UDN creates a node only from an alive with upnpType 0; a byebye for an
			// unknown device is ignored.
			if ((event.upnpType == 0)
					&& (event.notifyType == 1)) {

				upnpNode newnode = createNewNode(event);
				if (null != newnode) {
					nodeList.add(newnode);
				}
			}
		}

		return ret;
	}

	private synchronized boolean onMSearch(ssdpEvent event) {

		boolean ret = false;

		// upnpType 2 is a search response that may add a node; 1 and 3 only mark the start and end
		// of a search. This method always returns false, so FIND is reported later, when
		// descriptions complete.
		if (event.upnpType == 2) {

			if (null != nodeList) {

				if ((0 != event.uuid.length())
						&& (0 != event.location.length())) {

					if (null == getNode(event.uuid)) {

						upnpNode newnode = createNewNode(event);
						if (null != newnode) {
							nodeList.add(newnode);
						}
					}
				}
			}

		} else if (event.upnpType == 1) {
			onChangeStatus(STATUS_MSEARCH_START, "");
		} else if (event.upnpType == 3) {
			onChangeStatus(STATUS_MSEARCH_END, "");
		}

		return ret;
	}

	private synchronized boolean onDevice(ssdpEvent event) {

		boolean ret = false;

		upnpNode node = getNode(event.uuid);
		if (null != node) {

			int status = node.getDescriptionStatus();
			if ((status != 3)
					&& (status != 0)) {

				// An empty description marks the node failed (0). The status checks here and in
				// nextDiscription then exclude it from further requests until clearNodeFaild
				// removes it.
				if (event.deviceDescription.length() == 0) {

					node.setDescriptionStatus(0);
				} else {

					upnpDDParser dd = new upnpDDParser(node, event);

					dd.parse();

					updateDescriptionComplete(node);

					if (node.getDescriptionStatus() == 3) {
						ret = true;
					} else if (node.getDescriptionStatus() == 1) {
						node.setDescriptionStatus(2);
					}
				}
			}
		}

		return ret;
	}

	private synchronized boolean onService(ssdpEvent event) {

		boolean ret = false;

		// event.uuid may name the root or an embedded device; the description status is kept on
		// the owning root node.
		upnpDevice dev = getDevice(event.uuid);
		if (null != dev) {

			int status = dev.nodeOwner.getDescriptionStatus();
			if ((status != 3)
					&& (status != 0)) {

				if (event.serviceDescription.length() == 0) {

					dev.nodeOwner
							.setDescriptionStatus(0);
				} else {

					upnpSDParser sd = new upnpSDParser(dev, event);

					sd.parse();

					updateDescriptionComplete(dev.nodeOwner);

					if (dev.nodeOwner.getDescriptionStatus() == 3) {
						ret = true;
					} else if (dev.nodeOwner.getDescriptionStatus() == 1) {
						dev.nodeOwner
								.setDescriptionStatus(2);
					}
				}
			}

		}

		return ret;
	}

	private synchronized void checkNodeExpire(long decSec) {

		if ((null != nodeList) && (nodeList.size() > 0)) {

			// The index moves on only when no node was removed, since remove shifts the next node
			// into slot i.
			for (int i = 0; i < nodeList.size();) {

				upnpNode node = nodeList.get(i);

				// Each node's lifetime counts down by the seconds charged in run; at 0 or below
				// the node is removed, with EXPIRE reported only if it was complete.
				node.expire -= decSec;

				if (node.expire <= 0) {

					if (node.getDescriptionStatus() == 3) {
						onChangeStatus(STATUS_EXPIRE_NODE, node.rootDev.UDN);
					}

					nodeList.remove(i);

				} else {
					i++;
				}
			}
		}
	}

	private synchronized void nextDiscription() {
		if (null != nodeList) {

			int listNums = nodeList.size();
			for (int i = 0; i < listNums; i++) {
				upnpNode node = nodeList.get(i);
				// Any node with a request running (1) blocks new requests, which keeps at most one
				// description request in flight.
				if (node.getDescriptionStatus() == 1) {
					return;
				}
			}

			upnpNode foundNode = null;
			for (int i = 0; i < listNums; i++) {
				upnpNode node = nodeList.get(i);
				if (node.getDescriptionStatus() == 2) {
					foundNode = node;
					break;
				}
			}

			if (null != foundNode) {

				// The device description comes first, fetched from the announced location; service
				// URLs are built from baseURL plus the SCPDURL parsed out of it.
				if (false == foundNode.getDD) {

					foundNode.setDescriptionStatus(1);

					new upnpHttpRequest(this, 3,
							foundNode.location, foundNode.rootDev.UDN, "").start();
				} else {

					upnpDevice dev = foundNode.rootDev;

					int serNums = dev.serviceList.size();
					for (int i = 0; i < serNums; i++) {
						upnpService ser = dev.serviceList.get(i);
						if (false == ser.getSD) {

							foundNode.setDescriptionStatus(1);

							// Only the first service still missing its description is requested,
							// with the root device's services before those of embedded devices;
							// the reply moves the node back to 2, and the next call picks the
							// following service.
							new upnpHttpRequest(this, 4,
									foundNode.baseURL + ser.SCPDURL, dev.UDN,
									ser.SCPDURL).start();

							return;
						}
					}

					int devNums = foundNode.embedDevList.size();
					for (int j = 0; j < devNums; j++) {

						dev = foundNode.embedDevList.get(j);

						serNums = dev.serviceList.size();
						for (int i = 0; i < serNums; i++) {
							upnpService ser = dev.serviceList.get(i);
							if (false == ser.getSD) {

								foundNode.setDescriptionStatus(1);

								new upnpHttpRequest(this,
										4, foundNode.baseURL
												+ ser.SCPDURL, dev.UDN,
										ser.SCPDURL).start();

								return;
							}
						}
					}
				}
			}
		}
	}

	public void addUrnFilter(String urn) {
		if (null != ssdp) {
			ssdp.addUrnFilter(urn);
		}
	}

	public upnpNode getNode(String uuid) {

		upnpNode ret = null;

		if ((0 != uuid.length()) && (null != nodeList)) {

			int nodeNums = nodeList.size();
			for (int i = 0; i < nodeNums; i++) {

				upnpNode tmp = nodeList.get(i);

				// Returns the first node whose root UDN matches exactly; an empty uuid returns
				// null without searching.
				if (tmp.rootDev.UDN.equals(uuid)) {
					ret = tmp;
					break;
				}
			}
		}

		return ret;
	}

	public upnpDevice getDevice(String uuid) {

		upnpDevice ret = null;

		if ((0 != uuid.length()) && (null != nodeList)) {

			int nodeNums = nodeList.size();
			for (int i = 0; i < nodeNums; i++) {

				upnpNode node = nodeList.get(i);

				// Each node's root device is checked before its embedded devices, and the first
				// match ends the search.
				if ((null != node.rootDev)
						&& node.rootDev.UDN.equals(uuid)) {
					ret = node.rootDev;
					break;
				}

				if (null != node.embedDevList) {

					int devNums = node.embedDevList.size();
					for (int j = 0; j < devNums; j++) {

						upnpDevice dev = node.embedDevList.get(j);
						if (dev.UDN.equals(uuid)) {
							ret = dev;
							break;
						}
					}

					if (null != ret) {
						break;
					}
				}
			}
		}

		return ret;
	}

	public upnpService getService(String uuid, String serviceType) {

		upnpService ret = null;

		upnpDevice dev = getDevice(uuid);
		if (null != dev) {

			int serSize = dev.serviceList.size();
			for (int k = 0; k < serSize; k++) {

				upnpService ser = dev.serviceList.get(k);

				// The service type must match exactly, and the first match in the device's list
				// wins.
				if (ser.serviceType.equals(serviceType)) {
					ret = ser;
					break;
				}
			}
		}

		return ret;
	}

	public synchronized void clearNodeFaild() {

		if ((null != nodeList) && (nodeList.size() > 0)) {

			for (int i = 0; i < nodeList.size();) {

				upnpNode node = nodeList.get(i);

				// Removing failed nodes lets a later alive or search response for the same UDN
				// create a fresh node and try again.
				if (node.getDescriptionStatus() == 0) {
					nodeList.remove(i);
				} else {
					i++;
				}
			}
		}
	}

	public synchronized void clearNodeAll() {
		if (null != nodeList) {
			nodeList.clear();
		}
	}

	public synchronized void sendMSearch(String st, int timeout) {

		// Only one search runs at a time; a new call stops the current one before starting its
		// own.
		if (null != msearch) {
			msearch.stopMSearch();
			msearch = null;
		}

		msearch = new upnpMSearch(this, st, timeout);

		if (null != msearch) {
			msearch.start();
		}
	}

	public synchronized void stopMSearch() {
		if (null != msearch) {
			msearch.stopMSearch();
			msearch = null;
		}
	}
}
