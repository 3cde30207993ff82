package org.galbetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.StreamException;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.DomReader;

/**
 * DOM driver that forces no encoding, so XML read from a stream is decoded as its prolog says
 * (UTF-8 without one) and not with the platform charset. XML written to a stream is UTF-8, so it
 * reads back the same way.
 */
public class XstreamFixedDomDriver extends DomDriver {

	public XstreamFixedDomDriver() {
		super(null);
	}

	@Override
	public HierarchicalStreamReader createReader(InputStream in) {
		try {
			// no encoding on the source: the parser reads the prolog
			Document document = createDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(in));
			return new DomReader(document, getNameCoder());
		} catch (ParserConfigurationException e) {
			throw new StreamException(e);
		} catch (SAXException e) {
			throw new StreamException(e);
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}

	@Override
	public HierarchicalStreamWriter createWriter(OutputStream out) {
		return createWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}
}
