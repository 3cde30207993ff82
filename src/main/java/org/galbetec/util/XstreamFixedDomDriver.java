package org.galbetec.util;

import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * DOM driver that forces no encoding, so XML read from a stream is decoded as its prolog says and
 * not with the platform charset.
 */
public class XstreamFixedDomDriver extends DomDriver {

	public XstreamFixedDomDriver() {
		super();
	}
}
