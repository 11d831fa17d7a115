/*
 * Walks every network interface and each of its addresses in order and returns the first one that
 * is IPv4 and not loopback, as dotted text.
 */
package cn.norbedor.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network helpers.
 */
public class NetUtil {

	/**
	 * The device's first IPv4 address that is not loopback, or null.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// IPv6 and loopback addresses are skipped, so a device that has only those
					// gets null.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// A failure while listing interfaces is logged and the method falls through to null.
			L.w(NetUtil.class + " getLocalIpAddress: " + e);
		}
		return null;
	}

}
