/*
 * Popup ChoiceGroup without a label that keeps each item's value in a Vector at the same index;
 * append uses the label as the value, and getValue gives the selected item's value or an empty
 * string when nothing is selected.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

public final class ValueChoiceGroup extends ChoiceGroup implements NamedValue {
	private final Vector values = new Vector();
	private final String name;

	public ValueChoiceGroup(String name) {
		super(null, Choice.POPUP);
		this.name = name;
	}

	public final int append(String name, Image image) {
		return this.appendWithValue(name, image, name);
	}

	public final int appendWithValue(String name, Image image, String value) {
		this.values.addElement(value);
		return super.append(name, image);
	}

	public final String getValue() {
		int id = super.getSelectedIndex();
		if (id == -1) {
			return "";
		}
		return this.values.elementAt(id).toString();
	}

	public final String getName() {
		return this.name;
	}
}
