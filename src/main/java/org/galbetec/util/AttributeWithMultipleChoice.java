package org.galbetec.util;

/**
 * An attribute value chosen among a list, edited with a combo box.
 */
public class AttributeWithMultipleChoice {

	public Object[] getChoicesArray() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * -1 when nothing is chosen.
	 */
	public int getCurrentChoiceIndex() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public void setChoice(String choice) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	public String getChoice() {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Compares the chosen values.
	 */
	@Override
	public boolean equals(Object other) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
