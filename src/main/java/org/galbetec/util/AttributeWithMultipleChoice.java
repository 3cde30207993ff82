package org.galbetec.util;

/**
 * An attribute value chosen among a list, edited with a combo box. A chosen value outside the
 * list is kept as it is (getCurrentChoiceIndex then gives -1).
 */
public class AttributeWithMultipleChoice {

	private final Object[] choices;

	private String choice;

	/**
	 * @param choices the values offered, shown with their toString()
	 * @param choice the chosen value, null for none
	 */
	public AttributeWithMultipleChoice(Object[] choices, String choice) {
		this.choices = choices == null ? new Object[0] : choices;
		this.choice = choice;
	}

	public Object[] getChoicesArray() {
		return choices;
	}

	/**
	 * -1 when nothing is chosen.
	 */
	public int getCurrentChoiceIndex() {
		if (choice == null) {
			return -1;
		}
		for (int i = 0; i < choices.length; i++) {
			if (choices[i] != null && choice.equals(choices[i].toString())) {
				return i;
			}
		}
		return -1;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	public String getChoice() {
		return choice;
	}

	/**
	 * Compares the chosen values.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AttributeWithMultipleChoice)) {
			return false;
		}
		String otherChoice = ((AttributeWithMultipleChoice) other).choice;
		return choice == null ? otherChoice == null : choice.equals(otherChoice);
	}

	@Override
	public int hashCode() {
		return choice == null ? 0 : choice.hashCode();
	}

	/**
	 * The chosen value, "" for none.
	 */
	@Override
	public String toString() {
		return choice == null ? "" : choice;
	}
}
