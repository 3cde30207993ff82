package org.galbetec.util.java;

import java.util.ArrayList;

/**
 * A list of strings.
 */
public class StringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;
}
